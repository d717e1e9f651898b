<html>
<head><title>Message</title></head>
<body>
<ul>
<% params.findAll { !(it.key in ['controller', 'action']) }.each { name, value -> %><li>${name.encodeAsHTML()}=${(value instanceof String[] ? value.join(', ') : value).encodeAsHTML()}</li>
<% } %></ul>
</body>
</html>
