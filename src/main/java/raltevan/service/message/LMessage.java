package raltevan.service.message;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.LClassUtils;
import devon.core.util.LNullUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 메시지 정보를 관리하는 클래스 <br> 
 * spec-based 기반의 메시지, 속성을 관리한다.
 */
public class LMessage {
  /**
   * Eager singleton; every spec shares its messageMap, keyed by spec name.
   */
  private static LMessage messagesource         = new LMessage();
  /**
   * Entries are added only by createAbstractMessage and removed only by refresh(), which clears
   * them all.
   */
  private Map messageMap = new HashMap();

  /**
   * LMessage 인스턴스 반환 
   * @return LMessage 
  */
  public static LMessage getInstance() {
    return messagesource;
  }

  /**
   * 생성자
  */
  private LMessage() {
  }

  /**
   * 코드에 해당하는 메시지를 반환한다.
   * @param code code
   * @return String
  */
  public String getMessage(String code) {
      // Calls without a spec use the spec named "default".
      return getMessage("default",code);
  }


  /**
   * 코드값에 해당하는 메시지를 반환한다.
   * @param code code
   * @param args args
   * @return String
   */
  public String getMessage(String code,String[] args) {
      return getMessage("default",code,args);
  }
  
  /**
   * 코드값에 해당하는 메시지를 반환한다.
   * @param spec spec
   * @param code code
   * @return String
   */
  public String getMessage(String spec, String code) {

    String message = "";

    LAbstractMessage msgInstance = getAbstractMessage(spec);

    // If no instance could be created for the spec, the code itself is returned.
    if ( msgInstance == null ) {
      return code;
    }

    message = msgInstance.getMessage(code);

    return message;
  }

  /**
   * 코드값에 해당하는 메시지를 반환한다.
   * @param spec spec
   * @param code code
   * @param args args
   * @return String
   */
  public String getMessage(String spec, String code, String[] args) {

    String message = "";

    LAbstractMessage msgInstance = getAbstractMessage(spec);

    if ( msgInstance == null ) {
      return code;
    }

    message = msgInstance.getMessage(code, args);

    return message;
  }

  /**
   * 메시지의 속성값 정보를 반환한다.
   * @param  code code
   * @param attributeName attributeName 
   * @return String
     * @throws DevonException 
   */
  public String getAttribute(String code, String attributeName) throws DevonException {
    return getAttribute("default",code, attributeName);
  }

  /**
   * 메시지의 속성값 정보를 반환한다.
   * @param spec spec
   * @param  code code
   * @param attributeName attributeName
   * @return String
   * @throws DevonException 
   */
  public String getAttribute(String spec, String code, String attributeName) throws DevonException {

    String result = null;

    LAbstractMessage msgInstance = getAbstractMessage(spec);

    // Null covers both a spec without an instance and null attribute data.
    if ( msgInstance == null ) {
      return result;
    }
 
    LData attributeData = msgInstance.getAttributeData(code);

    if ( !LNullUtils.isNull(attributeData) ) {
      result = attributeData.getString(attributeName);
    }

    return result;
  }

  /**
   * 메시지의 속성값 정보를 LData 형태로 반환한다.
   * @param code code
   * @return LData
     * @throws DevonException 
   */
  public LData getAttributeData(String code) throws DevonException {
    return getAttributeData("default",code);
  }

  /**
   * 메시지의 속성값 정보를 LData 형태로 반환한다.
   * @param spec spec 
   * @param code code 
   * @return LData
   * @throws DevonException 
   */
  public LData getAttributeData(String spec, String code) throws DevonException {

    LData attributeData = new LData();

    LAbstractMessage msgInstance = getAbstractMessage(spec); 

    // A spec without an instance gives an empty LData, not null; otherwise the instance's result
    // is returned as is.
    if ( msgInstance == null ) {
      return attributeData;
    }

    attributeData = msgInstance.getAttributeData(code);

    return attributeData;
  }
  
  /**
   * 메시지 정보를 로딩한다.
   * @throws DevonException 
   */ 
  public void loadMessage(String spec) throws DevonException {
    LAbstractMessage msgInstance = getAbstractMessage(spec);

    if ( msgInstance != null ) {
      msgInstance.loadMessage();
    }
  }

  /**
   * 메시지 정보를 갱신한다.  
   * @throws DevonException 
   */
  synchronized public void refresh() throws DevonException {
    // Each instance is refreshed and then the map is cleared, so the next lookup rebuilds
    // instances from configuration. An exception from any refresh leaves the map uncleared.
    Set entryset = messageMap.entrySet();
    Iterator iter = entryset.iterator();

    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry)iter.next();
      LAbstractMessage msgInstance = (LAbstractMessage) entry.getValue();

      if ( msgInstance != null ) {
        msgInstance.refresh();
      }
    }

    messageMap.clear();
  }

  /**
  * spec에 해당하는 메시지 정보를 갱신한다.
   * @param spec spec
   * @throws DevonException  
   */ 
  synchronized public void refresh(String spec) throws DevonException {
    // Refreshes only an existing instance; a spec never looked up is not created here, and the
    // instance stays in the map.
    LAbstractMessage msgInstance = (LAbstractMessage) messageMap.get(spec);

    if ( msgInstance != null ) {
      msgInstance.refresh();
    }
  }

  /**
  *  spec에 해당하는 메시지 인스턴스를 반환한다. 없으면 생성한다.
   * @param  spec spec
   * @return LAbstractMessage  
   */ 
  private synchronized LAbstractMessage getAbstractMessage(String spec) {
    // The lookup holds the same lock as creation and refresh; creation checks again.
    if ( !messageMap.containsKey(spec) ) {
      createAbstractMessage(spec);
    }

    return (LAbstractMessage) messageMap.get(spec);
  }

      /**
       * Shares the lock of both refresh methods, so creating and clearing do not interleave.
       */
      private synchronized void createAbstractMessage(String spec) {
//      다른 스레드가 이미 생성했을 수 있으므로 다시 확인한다.
        if ( messageMap.containsKey(spec) ) {
                return;
        }


    try {
        LConfiguration conf = LConfiguration.getInstance();

        // resource-type names an LAbstractMessage subclass with a constructor taking the spec
        // String.
        String className = conf.get("/devon/framework/message/spec<"+spec+">/resource-type");

        LAbstractMessage msgInstance = (LAbstractMessage) LClassUtils.getInstance(className,new Class[] {String.class}, new Object[] {spec}, LAbstractMessage.class);

        messageMap.put(spec,msgInstance);

    } catch (Exception e) {
        // Any failure is logged and swallowed; nothing enters the map, so each later lookup of
        // this spec retries creation and logs again.
        LLog.devon.write( LLogUtils.toDefaultLogForm(this.getClass().getName(), "LMessage()", "FRM_MSG_002", LLogUtils.getBundleMessage("FRM_MSG_002") ) );
    }
  }


  //spec에 해당하는 메시지 코드를 로딩한다.
  protected Object load(String spec, String messageCode) throws DevonException {
    Object object = null;

      LAbstractMessage msgInstance = getAbstractMessage(spec);

      if ( msgInstance != null ) {
        object = msgInstance.load(spec, new Object[] {messageCode});
      }

    return object;
  }

  //spec에 해당하는 전체 메시지를 로딩한다.
  protected Object loadAll(String spec) throws DevonException {
    Object object = null;

      LAbstractMessage msgInstance = getAbstractMessage(spec);

      if ( msgInstance != null ) {
        object = msgInstance.loadAll();
      }

    return object;
  }


  /**
   * spec에 해당하는 메시지 인스턴스에 데이터를 설정한다.
   * @param  spec spec
   * @param data data
   */ 
  protected int setData(String spec, Object data) throws DevonException {
      int size = 0;

      LAbstractMessage msgInstance = getAbstractMessage(spec);

      if ( msgInstance != null ) {
        size = msgInstance.setData(data);
      }

      return size;
  }

  /**
   * spec에 해당하는 메시지 정보를 미리 로딩한다.
   * @param spec spec 
   * @throws DevonException 
   */
  public void preload(String spec) throws DevonException {
      // The lookup creates the instance from configuration; the refresher is asked to refresh the
      // spec only if that succeeded.
      LAbstractMessage msgInstance = getAbstractMessage(spec);
          LMessageRefresher refresher = LMessageRefresher.getInstance();

      if ( msgInstance != null ) {
            refresher.refresh(spec);
      }
  }

  /**
   * spec과 messageKey에 해당하는 메시지 정보를 LMultiData로 반환한다.
   * @param spec spec
   * @param messageKey messageKey
   * @return LMultiData
   * @throws DevonException 
   */
  protected LMultiData display(String spec, String messageKey) throws DevonException {

    // Null when no instance exists for the spec.
    LMultiData mdata = null;
    LAbstractMessage msgInstance = getAbstractMessage(spec);

    if ( msgInstance != null ) {
      mdata = msgInstance.display(messageKey);
    }

    return mdata;
  }

  /**
   * spec에 해당하는 전체 메시지 정보를 LMultiData로 반환한다.
   * @param spec spec
   * @return LMultiData
   * @throws DevonException 
   */
   protected LMultiData displayAll(String spec) throws DevonException {

    LMultiData mdata = null;
    LAbstractMessage msgInstance = getAbstractMessage(spec);

    if ( msgInstance != null ) {
      mdata = msgInstance.displayAll();
    }

    return mdata;

  }
}
