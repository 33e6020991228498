/*
 * Tag nested inside an LPageTag that publishes the parent's result data as a request attribute,
 * for later page code to read. The attribute is named by the var attribute, mPageData by default.
 * The tag prints nothing and never evaluates its body.
 */
package raltevan.front.taglib.paging;

import devon.core.collection.LMultiData;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.front.paging.LDefaultPageNavigation;
import raltevan.front.taglib.LTagException;

import javax.servlet.jsp.JspTagException;

public class LPageDataTag extends LPageTag {
  private static final long serialVersionUID = -7371287943965510860L;

  private LPageTag parentTag = null;

  private LDefaultPageNavigation pageNavigation = null;

  private LMultiData pageMultiData = null;

  private LMultiData resultMultiData = null;

  private String varName = "mPageData";

  public int doStartTag() throws JspTagException {

    // The LPageTag class object is loaded by name once and cached in the static field shared by
    // all instances of this tag.
    if (pageTagClass == null) {
      try {
        pageTagClass = Class
            .forName("raltevan.front.taglib.paging.LPageTag");
      }
      catch (ClassNotFoundException ex) {
        throw new NoClassDefFoundError(ex.getMessage());
      }
    }

    // findAncestorWithClass returns the nearest enclosing LPageTag; without one, the tag logs and
    // throws FRM_TLD_003.
    parentTag = (LPageTag) findAncestorWithClass(this, pageTagClass);

    if (parentTag == null) {
      String errMsg = "Tag 'pageRepeator' cannot be used without its parent tag 'page'.";
      LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(),
          "doStartTag()", "FRM_TLD_003", errMsg));

      throw new LTagException("FRM_TLD_003", errMsg);
    }

    pageNavigation = parentTag.getPageNavigation();
    pageMultiData = parentTag.getPageMultiData();
    resultMultiData = parentTag.getResultMultiData();

    if (pageMultiData == null)
      return SKIP_BODY;

    // With zero rows the request attribute is never set, and release() runs before the body is
    // skipped.
    if (pageNavigation.getRows() == 0) {
      release();
      return SKIP_BODY;
    }

    pageContext.getRequest().setAttribute(getVar(), resultMultiData);

    return SKIP_BODY;
  }

  public int doEndTag() throws JspTagException {
    return EVAL_PAGE;
  }

  public void setVar(String newVar) {
    varName = newVar;
  }

  public String getVar() {
    return varName;
  }

  static Class pageTagClass = null;

}
