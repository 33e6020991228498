<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" deferredSyntaxAllowedAsLiteral="true" %>
<%@ page import="devon.core.collection.LData, devon.core.collection.LMultiData, raltevan.front.paging.LPageConstants" %>
<%@ taglib prefix="l" uri="/WEB-INF/tld/devon.tld" %>
<%-- The older page tags (mvn jetty:run, then /taglib/page.jsp) over the result of a page DAO of
     raltevan.persistent.paging.dao (LAbstractPageStatement.getPageIndexLMultiData): the rows of
     the page under PAGE_RESULT, the first row, row count and sizes under PAGE_INDEX. This page
     makes such a result for rows 11 to 15 of 23, or none with ?empty=true. --%>
<%
	LMultiData rows = new LMultiData("LPAGE_RESULT");
	LData index = new LData("PAGE_INDEX");
	index.setInt(LPageConstants.ROWS, 0);
	if (request.getParameter("empty") == null) {
		for (int i = 11; i <= 15; i++) {
			rows.addString("ID", String.valueOf(i));
			rows.addString("NAME", "user" + i);
		}
		index.setInt(LPageConstants.ROWS, 23);
	}
	index.setInt(LPageConstants.TARGET_ROW, 11);
	index.setInt(LPageConstants.NUMBER_OF_ROWS_OF_PAGE, 5);
	index.setInt(LPageConstants.NUMBER_OF_PAGES_OF_INDEX, 10);
	index.setString(LPageConstants.PAGE_SPEC, LPageConstants.DEFAULT);
	LMultiData result = new LMultiData("RESULT_INDEX");
	result.add(LPageConstants.PAGE_RESULT, rows);
	result.addLData(LPageConstants.PAGE_INDEX, index);
	request.setAttribute("pageResult", result);
%>
<html>
<head><title>Page tags</title></head>
<body>
<l:page value="pageResult">
<l:pageNavigation value="showJavaScript"/>
<form method="get" action="page.jsp">
<l:pageAddHiddenParam/>
<table>
<tr><th><l:pageSort title="Id" column="ID"/></th><th><l:pageSort title="Name" column="NAME"/></th></tr>
<l:pageRepeator message="Nobody"><tr><td>#{ID}</td><td>#{NAME}</td></tr>
</l:pageRepeator></table>
</form>
<l:pageData var="rows"/>
<p id="data"><%= request.getAttribute("rows") == null ? "none" : ((LMultiData) request.getAttribute("rows")).getDataCount() + " rows" %></p>
<p id="numbers">page <l:pageNavigation value="getCurrentPage"/>, row <l:pageNavigation value="getCurrentRow"/>, <l:pageNavigation value="getPages"/> pages, <l:pageNavigation value="getRows"/> rows</p>
<p id="moves"><l:pageNavigation value="showMoveFirstPage"/> <l:pageNavigation value="showMoveBeforeIndex"/> <l:pageNavigation value="showMoveBeforePage"/> <l:pageNavigation value="showIndex"/> <l:pageNavigation value="showMoveNextPage"/> <l:pageNavigation value="showMoveNextIndex"/> <l:pageNavigation value="showMoveEndPage"/></p>
<p id="select"><l:pageNavigation value="showSelectIndex"/></p>
<p id="hidden"><l:pageNavigation value="showHiddenParam"/></p>
</l:page>
</body>
</html>
