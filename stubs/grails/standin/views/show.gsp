<% /* Generic scaffolded show page of the Grails stand-in. */ %>
<html>
<head><meta name="layout" content="main"/><title>Show ${domainClass.name}</title></head>
<body>
<div class="nav"><a href="${createLink(action: 'list')}">${domainClass.name} List</a> <a href="${createLink(action: 'create')}">New ${domainClass.name}</a></div>
<h1>Show ${domainClass.name}</h1>
<table>
<tr><td>Id</td><td>${record.id}</td></tr>
<% domainClass.persistentProperties.each { p -> %><tr><td>${p.name}</td><td>${scaffold.text(record[p.name])}</td></tr>
<% } %></table>
<form action="${createLink(action: 'edit', id: record.id)}" method="get"><input type="submit" value="Edit"/></form>
<form action="${createLink(action: 'delete', id: record.id)}" method="post"><input type="submit" value="Delete"/></form>
</body>
</html>
