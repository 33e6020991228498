<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="l" uri="/WEB-INF/tld/devon.tld" %>
<%-- l:escape with its declared attribute escape --%>
<p id="escape"><l:escape escape="true"><b>bold</b></l:escape></p>
