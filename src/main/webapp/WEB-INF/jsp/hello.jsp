<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>Hello</title></head>
<body>
<p>Hello from the front controller.</p>
<p>${greeting}</p>
</body>
</html>
