<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" deferredSyntaxAllowedAsLiteral="true" %>
<%@ page import="devon.core.collection.LMultiData" %>
<%@ taglib prefix="l" uri="/WEB-INF/tld/devon.tld" %>
<%-- The repeater, formatting and option tags (mvn jetty:run, then /taglib/render.jsp). --%>
<%
	LMultiData codes = new LMultiData("codes");
	String[][] rows = { { "A", "Apple" }, { "B", "Banana & Co" }, { "C", "Cherry" } };
	for (String[] row : rows) {
		codes.addString("code", row[0]);
		codes.addString("value", row[1]);
	}
	request.setAttribute("codes", codes);
	request.setAttribute("nothing", new LMultiData("nothing"));
%>
<html>
<head><title>Rendering tags</title></head>
<body>
<ul id="repeater"><l:repeater value="codes"><li>#{code}: #{value}</li></l:repeater></ul>
<ul id="empty"><l:repeater value="nothing" message="No fruit"><li>#{code}</li></l:repeater></ul>
<p id="decimal"><l:decimal format="#,##0.00"> 1234567.5 </l:decimal></p>
<p id="mask"><l:mask mask="######-#######">8001011234567</l:mask></p>
<p id="phone"><l:maskPhone>0212345678</l:maskPhone></p>
<p id="n2br"><l:n2br>one
two</l:n2br></p>
<p id="won"><l:won>12345</l:won></p>
<p id="kanji"><l:won kanji="true">12345</l:won></p>
<p id="escape"><l:escape><b>bold</b></l:escape></p>
<p id="db2html"><l:db2html>a <b>
c</l:db2html></p>
<select id="combo"><l:comboList value="${codes}" selectedCode="B"/></select>
<select id="nested"><l:comboList value="${codes}"><l:comboListSelectedCode>C</l:comboListSelectedCode></l:comboList></select>
</body>
</html>
