<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="raltevan.front.taglib.saymessage.LSayMessage" %>
<%@ taglib prefix="l" uri="/WEB-INF/tld/devon.tld" %>
<%-- The message tags (mvn jetty:run, then /message/sample.jsp): spec "default" reads
     WEB-INF/devon/message/*.properties, spec "db" the table of WEB-INF/devon/sql/message.sql.
     A command sets the say-message with LSayMessage.setMessageCode(code, args); here the page does. --%>
<% LSayMessage.setMessageCode(request, response, "MSG_HELLO", new String[] { "devon" }); %>
<html>
<head><title>Messages</title></head>
<body>
<p><l:message code="MSG_SAVED"><l:messageArg value="3"/><l:messageArg value="orders"/></l:message></p>
<p><l:message>MSG_CONTACT</l:message></p>
<p><l:message spec="db" code="MSG_FAILED"><l:messageArg value="orders"/></l:message></p>
<l:sayMessage/>
</body>
</html>
