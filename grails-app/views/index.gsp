<html>
<head><meta name="layout" content="main"/><title>Resource Marketplace</title></head>
<body>
<h1>Welcome to the Resource Marketplace</h1>
<ul>
<li><a href="${createLink(controller: 'home', action: 'display')}">Search the partner sites</a></li>
<li><a href="${createLink(controller: 'listings', action: 'display')}">Listings</a></li>
<li><a href="${createLink(uri: '/admin.gsp')}">Administration</a></li>
</ul>
<% def lastSearch = cookie.get(name: 'lastSearch') %><% if (lastSearch) { %><p class="lastSearch">Last search: ${lastSearch}</p><% } %>
</body>
</html>
