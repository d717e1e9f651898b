<html>
<head><meta name="layout" content="main"/><title>Administration</title></head>
<body>
<h1>Administration</h1>
<ul>
<li><a href="${createLink(controller: 'systemMenu')}">System Menus</a></li>
<li><a href="${createLink(controller: 'partner')}">Partners</a></li>
<li><a href="${createLink(controller: 'partnerAction')}">Partner Actions</a></li>
<li><a href="${createLink(controller: 'systemConfiguration')}">System Configuration</a></li>
<li><a href="${createLink(controller: 'systemNetworkSetting')}">Network Settings</a></li>
</ul>
</body>
</html>
