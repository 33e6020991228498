/*
 * Tag nested inside an LPageTag that repeats its body over the parent's result data. doStartTag
 * finds the parent and copies its data. With no page data the body is skipped, and with zero rows
 * a no-data message is printed instead. Otherwise the body is buffered, and each doAfterBody hands
 * it to printTagBodyWithTemplate, whose return value tells the container whether to evaluate the
 * body again.
 */
package raltevan.front.taglib.paging;

import devon.core.collection.LMultiData;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.front.paging.LDefaultPageNavigation;
import raltevan.front.taglib.LTagException;

import javax.servlet.jsp.JspTagException;

public class LPageRepeatorTag extends LPageTag {
  private static final long serialVersionUID = -7371287943965510860L;

  private LPageTag parentTag = null;

  private LDefaultPageNavigation pageNavigation = null;

  private LMultiData pageMultiData = null;

  private LMultiData resultMultiData = null;

  /*
   * real body called 1st: int doStartTag() 2nd: int doAfterBody() 3rd: int
   * doEndTag()
   */
  public int doStartTag() throws JspTagException {

    // The LPageTag class object is loaded by name once and kept in this class's static field.
    if (pageTagClass == null) {
      try {
        pageTagClass = Class
            .forName("raltevan.front.taglib.paging.LPageTag");
      }
      catch (ClassNotFoundException ex) {
        throw new NoClassDefFoundError(ex.getMessage());
      }
    }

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

    if (pageNavigation.getRows() == 0) {
      // The message is printed and release() resets state before the body is skipped.
      printTagString(getNoDataFoundMessage());
      release();
      return SKIP_BODY;
    }

    return EVAL_BODY_TAG;
  }

  public int doAfterBody() throws JspTagException {
    return printTagBodyWithTemplate(resultMultiData);
  }

  public int doEndTag() throws JspTagException {
    // Resetting here clears loopIndex, so a reused tag instance begins again at zero.
    release();
    return EVAL_PAGE;
  }

  public void release() {

    super.release();
    loopIndex = 0;
  }

  static Class pageTagClass = null;
}
