<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="raltevan.front.taglib.saymessage.LSayMessage" %>
<%@ taglib prefix="l" uri="/WEB-INF/tld/devon.tld" %>
<% LSayMessage.setMessageCode(request, response, "MSG_HELLO", new String[] { "devon" }); %>
<p id="code"><l:message code="MSG_SAVED"><l:messageArg value="3"/><l:messageArg value="orders"/></l:message></p>
<p id="body"><l:message>MSG_CONTACT</l:message></p>
<l:sayMessage/>
