<% /* Generic scaffolded create and edit form of the Grails stand-in. */ %>
<html>
<head><meta name="layout" content="main"/><title>${formAction == 'save' ? 'Create' : 'Edit'} ${domainClass.name}</title></head>
<body>
<div class="nav"><a href="${createLink(action: 'list')}">${domainClass.name} List</a></div>
<h1>${formAction == 'save' ? 'Create' : 'Edit'} ${domainClass.name}</h1>
<% if (record.hasErrors()) { %><div class="errors"><ul><% record.errors.each { %><li>${it.encodeAsHTML()}</li><% } %></ul></div><% } %>
<form action="${createLink(action: formAction, id: record.id)}" method="post">
<table>
<% domainClass.persistentProperties.findAll { !it.oneToMany }.each { p -> %><tr><td><label for="${p.name}">${p.name}</label></td><td>${scaffold.input(record, p)}</td></tr>
<% } %></table>
<input type="submit" value="${formAction == 'save' ? 'Create' : 'Update'}"/>
</form>
</body>
</html>
