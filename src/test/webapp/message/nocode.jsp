<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="l" uri="/WEB-INF/tld/devon.tld" %>
<p>[<l:sayMessage/>]</p>
