<% /* Generic scaffolded list page of the Grails stand-in. */ %>
<% def shown = domainClass.persistentProperties.findAll { !it.oneToMany }.take(6) %>
<html>
<head><meta name="layout" content="main"/><title>${domainClass.name} List</title></head>
<body>
<div class="nav"><a href="${createLink(action: 'create')}">New ${domainClass.name}</a></div>
<h1>${domainClass.name} List</h1>
<table>
<tr><th>Id</th><% shown.each { p -> %><th>${p.name}</th><% } %></tr>
<% records.each { record -> %><tr><td><a href="${createLink(action: 'show', id: record.id)}">${record.id}</a></td><% shown.each { p -> %><td>${scaffold.text(record[p.name])}</td><% } %></tr>
<% } %></table>
<div class="paginateButtons"><% if (offset > 0) { %><a href="${createLink(action: 'list', params: [offset: Math.max(0, offset - max), max: max])}">Previous</a> <% } %><% if (offset + max < total) { %><a href="${createLink(action: 'list', params: [offset: offset + max, max: max])}">Next</a><% } %></div>
</body>
</html>
