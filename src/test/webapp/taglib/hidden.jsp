<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="devon.core.collection.LData" %>
<%@ taglib prefix="l" uri="/WEB-INF/tld/devon.tld" %>
<%-- Hidden fields of a request LData outside a paging tag, and the script without its parent --%>
<%
	LData search = new LData("search");
	search.setString("name", "<kim>");
	search.setInt("devonTargetRow", 11);
	request.setAttribute("search", search);
%>
<div id="all"><l:pagingAddHiddenParam value="search"/></div>
<div id="some"><l:pagingAddHiddenParam value="search" includes="name"/></div>
