<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="l" uri="/WEB-INF/tld/devon.tld" %>
<html>
<body>
<form method="post" action="tokenSave.do"><l:savedToken/><input type="text" name="name" /></form>
</body>
</html>
