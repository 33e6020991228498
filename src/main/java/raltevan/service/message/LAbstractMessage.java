package raltevan.service.message;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.refresh.LRefreshIF;

import java.util.ArrayList;
import java.util.List;

/**
* 메시지 정보 관리에 대한 추상 클래스
*/
public abstract class LAbstractMessage implements LRefreshIF {
  /**
   * Spec name; LMessage passes it as the sole constructor argument.
   */
  protected String spec; // spec
  protected String baseName;
  protected static final String MESSAGE_DATA_KEY = "raltevan.service.message.message_data";
  protected static final String ATTRIBUTE_DATA_KEY= "raltevan.service.message.attribute_data";

  /**
  * 생성자 
  */
  public LAbstractMessage(String spec) {
    this.spec = spec;
  }

  /**
  * 코드에 해당하는 메시지를 반환한다.
  * @param code code
  * @return message
  */
  public String getMessage(String code) {
    // When the lookup returns the code itself, the code is returned without parsing. code must not
    // be null.
    String message =  getOriginalMessage(code);

    if (code.equals(message)) {
      return code;
    }

    return parseMessage(message,null);
  }

  /**
   * 코드에 해당하는 메시지의 속성정보들을 반환한다.
   * @param code code
   * @return attribute data 
   * @throws DevonException 
   */
  public LData getAttributeData(String code) throws DevonException {
    LData attribute = getOriginalAttributeData(code);

    return attribute;
  }

  /**
   * 코드에 해당하는 메시지를 반환한다.
   * @param code code
   * @param argarr argarr
   * @return message
   */
  public String getMessage(String code, String[] argarr) {
      String message =  getOriginalMessage(code);

      if (code.equals(message)) {
          return code;
      }

      // argarr must not be null here; null entries become empty strings, so each still fills one
      // '@'.
      List argList = new ArrayList(argarr.length);

      for (int inx=0;inx<argarr.length;inx++) {
        setArg(argList,argarr[inx]); 
      }

      return parseMessage(message,argList);
  }

  /**
  * (@로 기정 된 기호)로 출력 메시지 변환(원본메시지, 인자) 
  * @param msg msg
  * @param argList argList
  * @return String
  */
  protected String parseMessage(String msg, List argList) {
    // Each '@' takes the next argument in order, and "\@" yields a literal '@' without the
    // backslash, e.g. "@ has @" with ["a","3"] gives "a has 3". Used arguments are removed from
    // argList. originalMsg keeps the full text for logging, since msg is shortened as it is
    // scanned.
    String originalMsg = msg;

    int numOfArgInFile   = 0;
    int numOfArgInSource = 0;

    String  remainder = msg;


    if ( !(argList == null) ) {
      numOfArgInSource = argList.size();
    }

    if ( msg == null ) {
      return "";
    }

    StringBuffer content = new StringBuffer();
    int position    = 0;

    // @ 위치마다 인자를 차례로 치환한다.
    while( msg.length() > 0 ) {
       position = msg.indexOf( "@" );

       int escapePosition = position - 1;

       // @가 없는 경우는 그냥 내용을 전부 출력한다.
       if( position == -1 ) {
         content.append( msg );

         break;
       }
       else if ( position != 0 ) {
         // Only a backslash right before '@' escapes it; an '@' at the start of the remaining text
         // is always a placeholder.
         if (msg.charAt(escapePosition) == '\\') {
           content.append( msg.substring( 0, position - 1 ) );
           content.append( "@" );

           remainder = msg.substring( position + 1 );
           msg       = remainder;

           continue;
         }

         content.append( msg.substring( 0, position ) );
       }

       if ( argList == null || argList.size() == 0 ) {
         remainder = msg.substring( position ) ;
       }
       else {
         //  @를 빼고 넣음
         remainder = msg.substring( position + 1 ) ;
       }

       // With no arguments left, the text from this '@' on is appended verbatim, escapes included,
       // and the mismatch is logged, e.g. "@ and @" with ["x"] gives "x and @".
       if ( argList == null || argList.size() == 0 ) {

         // list에 데이터가 없고 변환해야 할 내용이 남은 경우
         content.append( remainder );

         // 인자와 변환 인자 수의 불일치를 기록한다.
         LLog.devon.write( LLogUtils.toDefaultLogForm(this.getClass().getName(), "parseMessage(String msg)", "FRM_MSG_004", LLogUtils.toString("FRM_MSG_004", new String[] { originalMsg , "" + numOfArgInSource }) ) );

         return content.toString();
       }
       else {
         // args list가 아직 존재할 경우
         String value = (String) argList.get( 0 );

         argList.remove( 0 );

         content.append( value );

         ++numOfArgInFile;
         msg     = remainder;
       }
    } // end while

    // 인자와 변환 인자 수의 불일치를 기록한다.
    if( numOfArgInFile < numOfArgInSource ) {
      // Surplus arguments are only logged; the result is unchanged.
      LLog.devon.write( LLogUtils.toDefaultLogForm(this.getClass().getName(), "parseMessage(String msg)", "FRM_MSG_004", LLogUtils.toString("FRM_MSG_004", new String[] { originalMsg , "" + numOfArgInSource }) ) );
    }

    return content.toString();
  }
 
  /**
  * args list에 데이터를 입력하는 함수
  * @param argList argList
  * @param value value
  */
  private void setArg(List argList, String value) {
      if ( value  == null ) {
        value = "";
      }

      argList.add(value);
  }

  protected String getAppendString(String str) {
    // e.g. "ko" becomes "_ko"; null or empty adds nothing.
    if (str == null || str.equals("")) {
      return "";
    }

    return "_" + str;
  }

  protected String[] divideMessageKey(String key) {
      // e.g. "CODE:opt" gives ["CODE","opt"]; trailing empty parts are dropped, so "CODE:" gives
      // one element.
      String[] divide = key.split(":");
      return divide;
  }


  /**
  * 코드값에 해당하는 메시지를 반환한다.
  * @param  code code
  * @return String
  */
  protected abstract String getOriginalMessage(String code);

  /**
  * 코드값에 해당하는 메시지의 속성 정보들을 반환한다.
  * @param  code code
  * @return LData 
  */
  protected abstract LData getOriginalAttributeData(String code) throws DevonException;

  /**
  * 메시지 정보를 로딩한다.
  */
  public abstract void loadMessage() throws DevonException;

  /**
  * 메시지 정보를 리프레쉬한다.
  */
  public abstract void refresh() throws DevonException;

  /**
  * 입력된 데이터를 설정한다.
  * @param data data
  * @return int
  */
  protected abstract int setData(Object data) throws DevonException;


  /**
  * 디버깅용 함수 .(messageKey의 형식 [message_code]:[options])
  * @param  messageKey messageKey 
  * @return LMultiData 
  */
  protected abstract LMultiData display(String messageKey);

  /**
  * 디버깅용 함수 (메모리에 존재하는 전체를 리턴한다.)
  * @return LMultiData 
  */
  protected abstract LMultiData displayAll();
}
