<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="devon.core.collection.LData, devon.core.collection.LMultiData" %>
<%-- rows of /sample/list.do (LSimpleCommand: resultList) --%>
<html>
<head><title>Items</title></head>
<body>
<table id="items">
<tr><th>id</th><th>name</th><th>qty</th><th>price</th></tr>
<%
	LMultiData rows = (LMultiData) request.getAttribute("resultList");
	for (int i = 0; rows != null && i < rows.getDataCount(); i++) {
		LData row = rows.getLData(i);
%>
<tr><td><%= row.getString("id") %></td><td><%= row.getString("name") %></td><td><%= row.getString("qty") %></td><td><%= row.getString("price") %></td></tr>
<%
	}
%>
</table>
</body>
</html>
