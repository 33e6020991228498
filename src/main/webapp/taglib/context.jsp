<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="devon.core.collection.LData, raltevan.front.channel.context.LActionContext" %>
<%@ taglib prefix="l" uri="/WEB-INF/tld/devon.tld" %>
<%-- The data-view, locale, path and stop-watch tags (mvn jetty:run, then /taglib/context.jsp).
     A command's LActionContext attributes are shown by dataView; this page sets one itself. --%>
<%
	LData user = new LData("user");
	user.setString("NAME", "<devon>");
	user.setInt("AGE", 7);
	LActionContext.setAttribute("user", user);
%>
<html>
<head><title>Context tags</title></head>
<body>
<l:historialWatch command="tick">page start</l:historialWatch>
<div id="view"><l:dataView name="user"/></div>
<div id="missing">[<l:dataView name="nobody"/>]</div>
<% LActionContext.removeAttribute("user"); %>
<p id="path"><l:webPath kind="images">logo.png</l:webPath></p>
<p id="root"><l:webPath>css/site.css</l:webPath></p>
<p id="ko"><l:localeMatcher language="ko" country="KR">/taglib/hello.html</l:localeMatcher></p>
<p id="en"><l:localeMatcher language="en">/taglib/hello.html</l:localeMatcher></p>
<l:historialWatch command="tick">tags done</l:historialWatch>
<pre id="watch"><l:historialWatch command="print"/></pre>
</body>
</html>
