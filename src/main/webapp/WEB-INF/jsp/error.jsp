<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>Error</title></head>
<body>
<p>The request could not be completed (error ${requestScope['devon.header.parameter'].errorCode}).</p>
</body>
</html>
