<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- message of an update action of navigation/sample.xml (LSimpleCommand: resultMessage) --%>
<html>
<head><title>Result</title></head>
<body>
<p id="message">${resultMessage}</p>
</body>
</html>
