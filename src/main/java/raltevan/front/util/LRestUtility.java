/*
 * Helpers for REST-style routing. They cut the context path and matrix parameters off a request
 * URI, take its first path segment as the navigation spec, look up whether that navigation is
 * configured as REST, and match a request path against URI templates to choose a template and
 * extract its path variables. Query and matrix strings are split into LMultiData with URL-decoded
 * keys and values. The remaining helpers read the request body, test content types and add or
 * remove an HTTP method suffix on a URI.
 */
package raltevan.front.util;

import devon.core.collection.LMultiData;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.exception.LRuntimeException;
import devon.core.util.LNullUtils;
import devon.core.util.LUrlDecoder;
import devon.core.util.file.LFileUtil;

import raltevan.front.channel.context.LActionContext;
import raltevan.front.channel.handler.LReturnHandlerUtil;
import raltevan.front.channel.model.LUriTemplateModel;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class LRestUtility {

    public static String getNavigationSpec(String contextPath, String uri) {
        // Expects the URI to start with the context path; for context /app and URI
        // /app/board/list, the remainder /board/list gives the spec board.
        String temp = uri.substring(contextPath.length());
        return getNavigationSpec(temp);
    }

    public static String getNavigationSpec(String action) {
        String result = "";
        // The spec is the text between the leading slash and the next slash: /board/list gives
        // board, while /board and / give an empty string because no second slash follows.
        if (action.length() > 1) {
            int secondIndex = action.indexOf("/", 1);

            if (secondIndex > 0) {
                result = action.substring(1, secondIndex);
            }

        }

        return result;
    }

    public static String getRealRequestPath(String contextPath, String uri) {
        uri = removeMatrixParam(uri);
        // Without a dot, the spec segment is added to the prefix being removed, so /app/board/list
        // yields /list; otherwise LFileUtil.getWithoutExtension is applied and only the context
        // path is cut, so the spec segment remains.
        if (uri.indexOf(".") == -1) {
            contextPath = new StringBuilder(contextPath).append("/").append(LRestUtility.getNavigationSpec(contextPath, uri))
                    .toString();
        } else {
            uri = LFileUtil.getWithoutExtension(uri);
        }

        uri = uri.substring(contextPath.length());
        return uri;
    }

    public static String getAction(String contextPath, String uri) {
        return removeMatrixParam(uri.substring(contextPath.length()));
    }

    public static String parseRequestType(String uri) {
        String action = LRestUtility.getAction(LActionContext.getHttpServletRequest().getContextPath(), uri);
        String navigationSpec = LRestUtility.getNavigationSpec(action);
        String navigationType = null;

        try {
            navigationType = LConfiguration.getInstance().get(
                    new StringBuilder("/devon/framework/front/navigation<").append(navigationSpec).append(">/type")
                            .toString());
        } catch (DevonException e) {
            throw new LRuntimeException(e);
        }

        // Any configured type other than REST, ignoring case, maps to default.
        if ("REST".equals(navigationType.toUpperCase())) {
            navigationType = "rest";
        } else {
            navigationType = "default";
        }

        return navigationType;
    }

    public static String getRequestType() {
        String navigationType = (String) LActionContext.get("raltevan.LActionContext.NavigationType");

        // An absent or empty type in the action context counts as default.
        if (LNullUtils.isNone(navigationType)) {
            navigationType = "default";
        }

        return navigationType;
    }

    @SuppressWarnings("unchecked")
    public static Object[] getUriTemplate(String requestPath, Map<Integer, List<LUriTemplateModel>> uriTemplateMap,
            String method, String spec) throws DevonException {
        // Templates are grouped by how many pieces the path splits into on slashes, so only
        // templates of the same depth are tried; /board/7 splits into three pieces, the first one
        // empty. A path with no group fails at once.
        List<LUriTemplateModel> uriList = uriTemplateMap.get(requestPath.split("/").length);

        if (uriList == null) {
            LExceptionPitcher.throwDevonException("FRM_NAV_038", new String[] { requestPath, method },
                    LRestUtility.class, "getUriTemplate(String requestPath, List<String> uriTemplateList)");
        }

        Object[] result = new Object[2];
        LMultiData pathParam = new LMultiData();
        Pattern templatePattern = Pattern.compile("\\{([^/]+)\\}");
        String resultTemplate = null;

        int length = uriList.size();

        for (int inx = 0; inx < length; inx++) {
            LUriTemplateModel model = uriList.get(inx);
            String uriTemplate = model.getUriTemplate();
            Matcher templateMatcher = templatePattern.matcher(uriTemplate);

            if (templateMatcher.find()) {
                List<String> variableList = new ArrayList<String>();
                StringBuffer sb = new StringBuffer();

                // Each placeholder becomes a group that captures one path segment, and the
                // variable names are kept in order; /board/{id} becomes /board/([^/]+) with the
                // names [id].
                do {
                    variableList.add(templateMatcher.group(1));
                    templateMatcher.appendReplacement(sb, "([^/]+)");
                } while (templateMatcher.find());

                templateMatcher.appendTail(sb);

                Pattern variablePattern = Pattern.compile(sb.toString());
                Matcher variableMatcher = variablePattern.matcher(requestPath);

                if (variableMatcher.matches()) {
                    List<String> methodList = model.getMethodList();

                    // A path match whose method is not listed does not stop the loop, so a later
                    // template of the same depth that lists the method can still win.
                    if (methodList.contains(method)) {
                        String encodingType = LReturnHandlerUtil.getEncodingType(spec);

                        int varLength = variableMatcher.groupCount();

                        // Group jnx+1 pairs with the jnx-th name, and both are URL-decoded in the
                        // spec's encoding; /board/7 matched against /board/{id} adds id=7.
                        for (int jnx = 0; jnx < varLength; jnx++) {
                            pathParam.addString(LUrlDecoder.decode(variableList.get(jnx), encodingType), LUrlDecoder
                                    .decode(variableMatcher.group(jnx + 1), encodingType));
                        }

                        resultTemplate = uriTemplate;
                        break;
                    }
                }
            } else {
                if (uriTemplate.equals(requestPath)) {
                    if (model.getMethodList().contains(method)) {
                        resultTemplate = uriTemplate;
                        break;
                    }
                }
            }
        }

        // Reached when no template both matched the path and allowed the method; on success, index
        // 0 holds the template and index 1 the path variables.
        if (resultTemplate == null) {
            LExceptionPitcher.throwDevonException("FRM_NAV_038", new String[] { requestPath, method },
                    LRestUtility.class, "getUriTemplate(String requestPath, List<String> uriTemplateList)");
        }

        result[0] = resultTemplate;
        result[1] = pathParam;

        return result;
    }

    public static String removeMatrixParam(String uri) {
        if (LNullUtils.isNone(uri)) {
            return "";
        }

        // Everything from the first semicolon on is dropped; null or empty input gives an empty
        // string.
        int index = uri.indexOf(";");
        String result = null;

        if (index < 0) {
            result = uri;
        } else {
            result = uri.substring(0, index);
        }

        return result;
    }

    public static LMultiData extractMatrixParam(String url) {
        LMultiData result = new LMultiData();

        if (!LNullUtils.isNone(url)) {
            if (url.indexOf(";") >= 0) {
                // The substring keeps the leading semicolon, so splitting it yields an empty first
                // piece, which makeParamMap skips because it has no equals sign.
                String temp = url.substring(url.indexOf(";"));
                result = makeParamMap(temp, ";");
            } else {
                return result;
            }
        } else {
            return result;
        }

        return result;
    }

    public static LMultiData extractQueryParam(String queryString) {
        return makeParamMap(queryString, "&");
    }

    private static LMultiData makeParamMap(String values, String delimeter) {
        LMultiData result = new LMultiData();

        if (LNullUtils.isNone(values)) {
            return result;
        }

        String encodingType = LReturnHandlerUtil.getEncodingType();
        String[] temps = values.split(delimeter);

        for (int i = 0; i < temps.length; i++) {
            // A piece needs an equals sign after at least one character, so =x and flag are
            // skipped; a= splits into one element and gets an empty value, while a=b=c splits into
            // three and is dropped.
            if (temps[i].indexOf("=") >= 1) {
                String[] keyValue = temps[i].split("=");
                if (keyValue.length == 2) {
                    result.add(LUrlDecoder.decode(keyValue[0], encodingType), LUrlDecoder.decode(keyValue[1],
                            encodingType));
                } else if (keyValue.length == 1) {
                    result.add(LUrlDecoder.decode(keyValue[0], encodingType), "");
                }
            }
        }

        return result;
    }

    public static void setStatusCode(String code) throws DevonException {
        LActionContext.set("devon.response.status.code", code);
    }

    public static boolean isJsonContentType(HttpServletRequest req) {
        final String jsonType = "json";
        String contentType = req.getContentType();

        // The test is a substring check, so application/json, with or without a charset suffix,
        // passes; a null content type never does.
        return contentType != null && contentType.contains(jsonType);
    }

    public static boolean isXmlContentType(HttpServletRequest req) {
        final String xmlType = "xml";
        String contentType = req.getContentType();

        return contentType != null && contentType.contains(xmlType);
    }

    public static String getRequestBody(HttpServletRequest req) throws DevonException {
        Writer writer = new StringWriter();

        try {
            char[] buffer = new char[1024];

            Reader reader = req.getReader();

            int n;

            // Copies the reader into the writer in chunks of up to 1024 characters until read
            // returns -1 at end of stream.
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (IOException e) {
            LExceptionPitcher.throwDevonException("FRM_DVN_002", LRestUtility.class,
                    "getRequestBody(HttpServletRequest req)", e);
        }

        return writer.toString();
    }

    public static String getUriWithMethod(String uri, String method) {
        if (method == null)
            return uri;
        // Appends an underscore and the upper-cased method, so /board with get gives /board_GET.
        return new StringBuilder(String.valueOf(uri)).append("_").append(method.toUpperCase())
                .toString();
    }

    public static String getUriWithoutMethod(String uri) {
        // Cuts at the last underscore, undoing getUriWithMethod; a URI with no underscore is
        // returned unchanged.
        int underbarIndex = uri.lastIndexOf("_");
        if (underbarIndex > -1) {
            return uri.substring(0, underbarIndex);
        }
        return uri;
    }
}
