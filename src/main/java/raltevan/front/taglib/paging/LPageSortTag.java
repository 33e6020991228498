/*
 * Tag nested inside an LPageTag that prints a column heading for sorting. It skips its body. In
 * doStartTag it prints either the plain title or the markup that
 * LDefaultPageNavigation.showSortField builds from the title and column attributes.
 */
package raltevan.front.taglib.paging;

import devon.core.collection.LMultiData;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.front.paging.LDefaultPageNavigation;
import raltevan.front.taglib.LTagException;

import javax.servlet.jsp.JspTagException;

public class LPageSortTag extends LPageTag {

  private static final long serialVersionUID = -1585354156587517727L;

  // parent Tag
  private LPageTag parentTag = null;

  private LDefaultPageNavigation pageNavigation = null;

  private LMultiData pageMultiData = null;

  private String title = null;

  private String column = null;

  public int doStartTag() throws JspTagException {

    if (pageTagClass == null) {
      try {
        pageTagClass = Class.forName("raltevan.front.taglib.paging.LPageTag");
      }
      catch (ClassNotFoundException ex) {
        throw new NoClassDefFoundError(ex.getMessage());
      }
    }

    // Without an enclosing LPageTag, the tag logs and throws FRM_TLD_003.
    parentTag = (LPageTag) findAncestorWithClass(this, pageTagClass);

    if (parentTag == null) {
      String errMsg = "Tag 'pageSort' cannot be used without its parent tag 'page'.";
      LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "doStartTag()",
          "FRM_TLD_003", errMsg));

      throw new LTagException("FRM_TLD_003", errMsg);
    }

    pageNavigation = parentTag.getPageNavigation();

    pageMultiData = parentTag.getPageMultiData();

    String returnStr = "";

    // When the parent has no page data or no navigation, the title is printed unchanged; e.g.
    // title="Name" prints Name. Otherwise title and column go to showSortField.
    if ((pageMultiData == null) || (pageNavigation == null))
      returnStr = title;
    else
      returnStr = pageNavigation.showSortField(title, column);

    printTagString(returnStr);

    return SKIP_BODY;
  }

  public int doEndTag() throws JspTagException {
    return EVAL_PAGE;
  }

  public void setTitle(String s) {
    title = s;
  }

  public String getTitle() {
    return title;
  }

  public void setColumn(String s) {
    column = s;
  }

  public String getColumn() {
    return column;
  }

  /**
   * Class object for LPageTag, loaded by name on the first doStartTag and shared by all instances.
   */
  static Class pageTagClass = null;
}
