<html>
<head><meta name="layout" content="main"/><title>Search</title></head>
<body>
<form action="${createLink(action: 'display')}" method="get">
<% partners.each { partner -> %><label><input type="checkbox" name="selectedPartners" value="${partner.name.encodeAsHTML()}"${partner.name in selectedPartners ? ' checked' : ''}/> ${partner.name.encodeAsHTML()}</label>
<% } %><input type="text" name="search_text" value="${search_term?.encodeAsHTML() ?: ''}"/>
<input type="submit" value="Search"/>
</form>
<% if (!selectedPartners) { %><p class="noPartner">No partner was selected.</p><% } %>
<% if (result) { %><p><a href="${createLink(action: 'feed', params: params)}">This search as a feed</a></p>
<ul class="results">
<% result.entries.each { entry -> %><li><a href="${entry.link?.encodeAsHTML()}">${entry.title?.encodeAsHTML()}</a>
<div>${entry.description?.value?.encodeAsHTML() ?: ''}</div>
<ul><% entry.foreignMarkup.each { element -> %><li>${element.name}: <% if (element.text.startsWith('http')) { %><a href="${element.text.encodeAsHTML()}">${element.text.encodeAsHTML()}</a><% } else { %>${element.text.encodeAsHTML()}<% } %></li><% } %></ul>
</li>
<% } %></ul><% } %>
</body>
</html>
