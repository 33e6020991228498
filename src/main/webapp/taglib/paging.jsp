<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" deferredSyntaxAllowedAsLiteral="true" %>
<%@ page import="devon.core.collection.LData, devon.core.collection.LMultiData, raltevan.service.paging.util.LPagingUtility" %>
<%@ taglib prefix="l" uri="/WEB-INF/tld/devon.tld" %>
<%-- The paging tags (mvn jetty:run, then /taglib/paging.jsp). A command puts an LPagingData in a
     request attribute: LCommonDao.executeQueryForPage gives one from the database, and
     LPagingUtility.getPagingMultiData cuts one out of rows it has, as this page does with 25 rows.
     The request's devonTargetRow, devonRowSize, devonPageSize and devonOrderBy pick the page;
     the links submit the form with the hidden fields of pagingAddHiddenParam. --%>
<%
	LMultiData users = new LMultiData("users");
	for (int i = 1; i <= 25; i++) {
		users.addString("ID", String.valueOf(i));
		users.addString("NAME", "user" + i);
	}
	LData input = new LData("input");
	for (String name : new String[] { "devonTargetRow", "devonRowSize", "devonPageSize", "devonOrderBy" }) {
		if (request.getParameter(name) != null) {
			input.setString(name, request.getParameter(name));
		}
	}
	request.setAttribute("users", LPagingUtility.getPagingMultiData(input, users));
%>
<html>
<head><title>Paging</title></head>
<body>
<l:pagingOut value="showJavaScript"/>
<l:paging value="users">
<form method="get" action="paging.jsp">
<l:pagingAddHiddenParam/>
<table>
<tr><th><l:pagingSort title="Id" column="ID"/></th><th><l:pagingSort title="Name" column="NAME"/></th></tr>
<l:repeater><tr><td>#{ID}</td><td>#{NAME}</td></tr>
</l:repeater></table>
</form>
<p id="numbers">page <l:pagingOut value="getCurrentPage"/>, row <l:pagingOut value="getCurrentRow"/>, <l:pagingOut value="getRows"/> rows a page, <l:pagingOut value="getPages"/> pages an index</p>
<p id="count"><l:pagingOut value="showCountFrame"/></p>
<p id="moves"><l:pagingOut value="showMoveFirstPage"/> <l:pagingOut value="showMoveBeforeIndex"/> <l:pagingOut value="showMoveBeforePage"/> <l:pagingOut value="showIndex"/> <l:pagingOut value="showMoveNextPage"/> <l:pagingOut value="showMoveNextIndex"/> <l:pagingOut value="showMoveEndPage"/></p>
<p id="frame"><l:pagingOut value="showIndexFrame"/></p>
<p id="select"><l:pagingOut value="showSelectIndex"/></p>
</l:paging>
</body>
</html>
