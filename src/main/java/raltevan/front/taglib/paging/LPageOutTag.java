/*
 * Tag nested inside an LPageTag that prints one piece of paging information, chosen by its value
 * attribute, such as the current page number or a block of navigation links. The constructor
 * builds a table that maps the accepted value strings to integer codes. doStartTag locates the
 * parent, copies its navigation and page data, and prints the result of renderValue. renderValue
 * switches on the code to call the matching LDefaultPageNavigation method. The body is always
 * skipped.
 */
package raltevan.front.taglib.paging;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.front.paging.LDefaultPageNavigation;
import raltevan.front.taglib.LTagException;

import javax.servlet.jsp.JspTagException;

public class LPageOutTag extends LPageTag {

  private static final long serialVersionUID = 6570026109676247475L;

  /*
   * parent LPageTag
   */
  private LPageTag parentTag = null;

  /*
   * page Info.
   */
  private LDefaultPageNavigation pageNavigation = null;

  /*
   * multi data of the current LPageTag
   */
  private LMultiData pageMultiData = null;

  /*
   * Key and component's tagname
   */
  private LData keyMap = null;

  /*
   * component's tag value.
   */
  private String value = null;

  /**
   * Codes 1 to 14 are the switch cases in renderValue; the first four select numeric results and
   * the rest select HTML strings.
   */
  private static final int CURRENT_PAGE = 1;

  private static final int CURRENT_ROW = 2;

  private static final int PAGES = 3;

  private static final int ROWS = 4;

  private static final int SHOW_HIDDEN_PARAM = 5;

  private static final int SHOW_INDEX = 6;

  private static final int SHOW_JAVASCRIPT = 7;

  private static final int SHOW_MOVE_BEFORE_INDEX = 8;

  private static final int SHOW_MOVE_BEFORE_PAGE = 9;

  private static final int SHOW_MOVE_END_PAGE = 10;

  private static final int SHOW_MOVE_FIRST_PAGE = 11;

  private static final int SHOW_MOVE_NEXT_INDEX = 12;

  private static final int SHOW_MOVE_NEXT_PAGE = 13;

  private static final int SHOW_SELECT_INDEX = 14;

  public LPageOutTag() {
    // keyMap is an instance field that starts null, so each new tag fills its own table with the
    // fourteen accepted strings; e.g. value="getPages" maps to PAGES (3).
    if (keyMap == null) {
      synchronized (this) {
        if (keyMap == null) {
          keyMap = new LData("PageNavigationKey");
          keyMap.setInt("getCurrentPage", CURRENT_PAGE);
          keyMap.setInt("getCurrentRow", CURRENT_ROW);
          keyMap.setInt("getPages", PAGES);
          keyMap.setInt("getRows", ROWS);
          keyMap.setInt("showHiddenParam", SHOW_HIDDEN_PARAM);
          keyMap.setInt("showIndex", SHOW_INDEX);
          keyMap.setInt("showJavaScript", SHOW_JAVASCRIPT);
          keyMap.setInt("showMoveBeforeIndex", SHOW_MOVE_BEFORE_INDEX);
          keyMap.setInt("showMoveBeforePage", SHOW_MOVE_BEFORE_PAGE);
          keyMap.setInt("showMoveEndPage", SHOW_MOVE_END_PAGE);
          keyMap.setInt("showMoveFirstPage", SHOW_MOVE_FIRST_PAGE);
          keyMap.setInt("showMoveNextIndex", SHOW_MOVE_NEXT_INDEX);
          keyMap.setInt("showMoveNextPage", SHOW_MOVE_NEXT_PAGE);
          keyMap.setInt("showSelectIndex", SHOW_SELECT_INDEX);
        }
      }
    }
  }

  public int doStartTag() throws JspTagException {

    // The LPageTag class object is loaded by name once and kept in this class's static field; a
    // failed load becomes a NoClassDefFoundError.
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

    // Used outside any LPageTag, the tag logs and throws FRM_TLD_003 instead of printing.
    if (parentTag == null) {
      String errMsg = "Tag 'pageNavigation' cannot be used without its parent tag 'page'.";
      LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(),
          "doStartTag()", "FRM_TLD_003", errMsg));

      throw new LTagException("FRM_TLD_003", errMsg);
    }

    pageNavigation = parentTag.getPageNavigation();

    pageMultiData = parentTag.getPageMultiData();

    // All output happens in doStartTag; doEndTag only lets the page continue.
    printTagString(renderValue());

    return SKIP_BODY;
  }

  public int doEndTag() throws JspTagException {
    return EVAL_PAGE;
  }

  /**
   * Looks up the navigation item named by the <code>value</code> attribute
   * and renders it as a String. Returns "" when the parent tag has no page
   * data.
   */
  private String renderValue() {

    // The value attribute is translated to its code before the null check below, so the lookup
    // runs even when nothing will be printed.
    int pageNaviKey = keyMap.getInt(value);

    String strReturn = null;
    int intReturn = 0;

    // Without page data from the parent, nothing is rendered and no navigation method is called.
    if (pageMultiData == null) {
      return "";
    }

    // Cases 1 to 4 store a number in intReturn and leave strReturn null. Cases 5 to 14 store the
    // String the navigation method returns. A code with no case falls to default and leaves both
    // values untouched.
    switch (pageNaviKey) {
      case CURRENT_PAGE:
        if (pageMultiData == null)
          strReturn = "";
        else
          intReturn = pageNavigation.getCurrentPage();
        break;
      case CURRENT_ROW:
        if (pageMultiData == null)
          strReturn = "";
        else
          intReturn = pageNavigation.getCurrentRow();
        break;
      case PAGES:
        if (pageMultiData == null)
          strReturn = "";
        else
          intReturn = pageNavigation.getPages();
        break;
      case ROWS:
        if (pageMultiData == null)
          strReturn = "";
        else
          intReturn = pageNavigation.getRows();
        break;
      case SHOW_HIDDEN_PARAM:
        if (pageMultiData == null)
          strReturn = "";
        else
          strReturn = pageNavigation.showHiddenParam();
        break;
      case SHOW_INDEX:
        if (pageMultiData == null)
          strReturn = "";
        else
          strReturn = pageNavigation.showIndex();
        break;
      case SHOW_JAVASCRIPT:
        if (pageMultiData == null)
          strReturn = "";
        else
          strReturn = pageNavigation.showJavaScript();
        break;
      case SHOW_MOVE_BEFORE_INDEX:
        if (pageMultiData == null)
          strReturn = "";
        else
          strReturn = pageNavigation.showMoveBeforeIndex();
        break;
      case SHOW_MOVE_BEFORE_PAGE:
        if (pageMultiData == null)
          strReturn = "";
        else
          strReturn = pageNavigation.showMoveBeforePage();
        break;
      case SHOW_MOVE_END_PAGE:
        if (pageMultiData == null)
          strReturn = "";
        else
          strReturn = pageNavigation.showMoveEndPage();
        break;
      case SHOW_MOVE_FIRST_PAGE:
        if (pageMultiData == null)
          strReturn = "";
        else
          strReturn = pageNavigation.showMoveFirstPage();
        break;
      case SHOW_MOVE_NEXT_INDEX:
        if (pageMultiData == null)
          strReturn = "";
        else
          strReturn = pageNavigation.showMoveNextIndex();
        break;
      case SHOW_MOVE_NEXT_PAGE:
        if (pageMultiData == null)
          strReturn = "";
        else
          strReturn = pageNavigation.showMoveNextPage();
        break;
      case SHOW_SELECT_INDEX:
        if (pageMultiData == null)
          strReturn = "";
        else
          strReturn = pageNavigation.showSelectIndex();
        break;
      default:
    }

    // A null strReturn comes from a numeric case, from default, or from a show method that
    // returned null. In each case intReturn is turned into text: getPages returning 7 prints "7",
    // while default or a null show result prints "0".
    if (strReturn == null)
      strReturn = new StringBuffer(String.valueOf(intReturn)).toString();

    return strReturn;
  }

  /**
   * @return Returns the value.
   */
  public String getValue() {
    return value;
  }

  /**
   * @param value
   *            The value to set.
   */
  public void setValue(String value) {
    this.value = value;
  }

  /**
   * Shared by all instances of this tag and filled on the first doStartTag.
   */
  static Class pageTagClass = null;

}
