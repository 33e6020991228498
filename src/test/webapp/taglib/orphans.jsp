<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="l" uri="/WEB-INF/tld/devon.tld" %>
<%-- A paging tag named by ?tag= outside its parent tag --%>
<% String tag = request.getParameter("tag"); %>
<% if ("pagingOut".equals(tag)) { %><l:pagingOut value="showIndex"/><% } %>
<% if ("pagingSort".equals(tag)) { %><l:pagingSort title="Name" column="NAME"/><% } %>
<% if ("pagingAddHiddenParam".equals(tag)) { %><l:pagingAddHiddenParam value="nothing"/><% } %>
