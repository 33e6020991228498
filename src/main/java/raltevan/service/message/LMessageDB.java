package raltevan.service.message;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.LNullUtils;
import devon.core.util.locale.LLocale;

import raltevan.persistent.dao.LConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Class is a message-management class utilizing the database
 * </p>
 */
public class LMessageDB extends LAbstractMessage {
    /** Data Base Specification to be used to load the messages. */
    private String msgDbSpec;

    /** Name of the column where key-messages are defined. */
    private String codeColumn;
    
    /** Name of the column where messages to be displayed */
    private String msgColumn;
    
    /** Name of the column where locale specification is defined */
    private String localeColumn;
    
    /** Attribute Columns **/
    private String attirbuteColumns;
    
    /** Flag to load the data when the instance is created */    
    private boolean isPreloading;
        
    /** Message Data **/
    private Map<String, String> messageData = new LinkedHashMap<String, String> ();
    
    /** Attribute Data **/
    private Map<String, Object> attributeData = new LinkedHashMap<String, Object>();
    
    private Map tableMap = new HashMap();
   
    /**
     * The constructor of the instance which loads message keys and messages
     * from the db.
     *
     * @param spec the spec string to be used for displaying messages
     * @throws DevonException if the process of acquiring db information is
     *         failed or the DBCP(DataBase Connection Pool) initialization has
     *         been failed. 
     */
    public LMessageDB(String spec) throws DevonException {
        super(spec);
        initialize(spec);
    }

    /**
     * read db-related information from LConfiguration class;
     *
     * @param spec the spec string to be used for displaying messages
     *
     * @throws DevonException if the messages are failed to be preloaded
     */
    private void initialize(String spec) throws DevonException {
        LConfiguration conf = LConfiguration.getInstance();
        
        // baseName is the table named in every FROM clause built below. It defaults to "message"
        // when the spec gives no resource-name.
        baseName  = conf.getString("/devon/framework/message/spec<"+spec+">/resource-name", "message");
        msgDbSpec = conf.getString("/devon/framework/message/spec<"+spec+">/dbspec", "default");
        codeColumn = conf.getString("/devon/framework/message/spec<"+spec+">/column/code-column", "code");
        msgColumn = conf.getString("/devon/framework/message/spec<"+spec+">/column/message-column","message");
        localeColumn = conf.get("/devon/framework/message/spec<"+spec+">/column/locale-column");
        attirbuteColumns = conf.getString("/devon/framework/message/spec<"+spec+">/column/attribute","");
        
        isPreloading = conf.getBoolean("/devon/framework/message/spec<"+spec+">/preload", true);
        
        // Without preloading, messageData starts empty and is filled one key at a time by
        // getOriginalMessage, each miss costing a database query.
        if (isPreloading) setData(generateMessage());

    }
    /**
     * This method is for acquiring the best message satisfying an given locale.
     *
     * @param messageCode message key to place the original message.
     * @return the best message corresponding to the locale information
     */  
    public String getOriginalMessage(String messageCode) {
    	String message = null;
        // Cache lookup order is full locale ("ko_KR:MSG1"), then language ("ko:MSG1"), then the
        // bare code for rows stored without a locale. Only after all three miss is the database
        // queried.
        String messageKey = resolveMessageKey(messageCode, LLocale.getLocale().toString());
        	
    	if(messageData.containsKey(messageKey)) {
			return messageData.get(messageKey);
		}else {
            String messageLanguageKey = resolveMessageKey(messageCode, LLocale.getLocale().getLanguage());
            if(messageData.containsKey(messageLanguageKey)) {
                return messageData.get(messageLanguageKey);
            }else if(messageData.containsKey(messageCode)) {
                return messageData.get(messageCode);
            } else {
                // The result is cached under the full-locale key even when the database fell back
                // to the language or the null-locale row. A code not found at all is cached as the
                // code itself, so it is not queried again until refresh.
                message = getBestMessage(messageCode, LLocale.getLocale());
                messageData.put(messageKey,message);
                return message;
            } 
		}				
    }
    
    /**
     * This method is for acquiring the best attribute data satisfying an given locale.
     *
     * @param messageCode message key to place the original message.
     * @return the best attribute data corresponding to the locale information
     */ 
    public LData getOriginalAttributeData(String messageCode) {
        LData result = null;
        String attributeKey = resolveMessageKey(messageCode, LLocale.getLocale().toString());
        	
    	if(attributeData.containsKey(attributeKey)) {
			return (LData)attributeData.get(attributeKey);
		}else {
		    // The result is cached even when it is null; containsKey then stays true, so the null
		    // is returned later without another query.
		    result = getBestAttributeData(messageCode, LLocale.getLocale());
            attributeData.put(attributeKey,result);
            return result;
        }				
    }
    /**
     * Loads a single message (when one key is given) or all messages.
     *
     * @param spec the spec to be used to load the messages
     * @param args same message spcifications 
     * @return same messages to be registered to message files
     * @throws DevonException occurs when same messages are failed to be acquired
     */
    public Object load(String spec, Object[] args) throws DevonException {
        Map<String, Object> localMap = new HashMap<String, Object>();
        Map<String, String> messageMap = new HashMap<String, String>();
        Map<String, LData> attributeMap = new HashMap<String, LData>();
        String message = null;
        String locale = null;
        String messageCode = null;
        // No arguments at all means a full load. Any count other than exactly one raises
        // FRM_MSG_018.
        if( args == null || args.length != 1) {
			if(LNullUtils.isNone(args)) {
              localMap = generateMessage();
			} else {
                LExceptionPitcher.throwDevonException("FRM_MSG_018",this.getClass(), "load(String spec, Object[] args)");
			}
		} else {
            // A key without ":" is looked up with an empty locale, which gives priority 2, so only
            // the row whose locale is NULL can match.
            if( ((String)args[0]).indexOf(":") < 0 ){
				locale      = "";
				messageCode = (String)args[0];
			}else {
                String[] keyArray = divideMessageKey((String)args[0]);
                locale      = keyArray[0];
				messageCode = keyArray[1]; 
			}
            Locale msgLocale = LLocale.toLocale(locale);
			message    = getBestMessage(messageCode, msgLocale);
            // Results are keyed by the argument exactly as given, which matches the "locale:code"
            // form produced by resolveMessageKey.
            messageMap.put((String)args[0],message);
            LData attributeData = getBestAttributeData(messageCode, msgLocale);
            attributeMap.put((String)args[0],attributeData);
			synchronized(this) {
              localMap.put("raltevan.service.message.message_data",messageMap);
              localMap.put("raltevan.service.message.attribute_data",attributeMap);
            }
		}
	    // The returned map uses the same two keys as generateMessage, so setData can read either
	    // result.
	    return localMap;	    	
    }
   
    /**
     * Loads all messages from the database.
     *
     * @return same messages to be registered to message files
     * @throws DevonException occurs when same messages are failed to be acquired
     */
    public Object loadAll() throws DevonException {
        Map<String, Object> map = generateMessage(); 
        return map;		
    }
    
    /**
     * Looks up the message for a code, trying the full locale, then the language,
     * then rows without a locale.
     *
     * @param msgCode the message code to look up
     * @param locale the locale to be used for the lookup
     * @return the message found, or the message code itself if none was found
     */
    
    private String getBestMessage(String msgCode, Locale locale) {
        String message = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;        

        try {
          String sql = null;
          conn = LConnectionManager.getConnection(this.msgDbSpec);
          // Table and column names come from configuration; only the code is a bind parameter. The
          // trailing space lets " AND ..." be appended below.
          sql = "SELECT "+ msgColumn + " FROM " + baseName + " WHERE " + codeColumn + " = ? ";
          // An empty locale column or "DISABLED" in any case switches off locale matching, the
          // same rule generateMessage applies.
          if ("".equals(localeColumn) || "DISABLED".equals(localeColumn.toUpperCase())) {
            pstmt = conn.prepareStatement(sql);
            
            pstmt.setString(1, msgCode);
                  
            rs = pstmt.executeQuery();
            // Only the first matching row is read.
            if(rs.next()) {
              message = rs.getString(msgColumn);
            } else {
              message = msgCode;
              LLog.devon.write(
                       LLogUtils.toDefaultLogForm(
                                this.getClass().getName(),
                                "getBestMessage(String msgCode, Locale locale)",
                                "FRM_MSG_012",
                                LLogUtils.toString("FRM_MSG_012", new String[] {msgCode})));
            }
          } else { 
            // Index 0 is the full locale, 1 the language, and 2 the row with a NULL locale. Index
            // 2 is never bound, because that step uses IS NULL.
            String[] columns = {locale.toString(), locale.getLanguage(),"\"\""};
            StringBuffer missingResource = new StringBuffer();
            // The loop starts at the first step the locale can satisfy. For ko_KR it tries
            // 'ko_KR', then 'ko', then NULL; for ko it starts at 'ko'.
            int priority = getLocalePriority(locale);
            for (int inx=priority; inx < columns.length; inx++) {
              String addSql = sql + "AND " + localeColumn + (inx == 2 ?  " IS NULL" : " = ?");
              close(rs);
              close(pstmt);
              pstmt = conn.prepareStatement(addSql);
              
              pstmt.setString(1, msgCode);
              // Only the first two steps have a second placeholder to bind.
              if (inx < 2) pstmt.setString(2, columns[inx]);
                    
              rs = pstmt.executeQuery();
              if(rs.next()) {
                message = rs.getString(msgColumn);
                break;
              } else {
                // The code replaces the message only after the last step misses. Earlier misses
                // just record the locale value tried.
                if (inx == 2) {
                  LLog.devon.write(
                       LLogUtils.toDefaultLogForm(
                                this.getClass().getName(),
                                "getBestMessage(String msgCode, Locale locale)",
                                "FRM_MSG_015",
                                LLogUtils.toString("FRM_MSG_015", 
                     new String[] {msgCode,missingResource.length() == 0 ? missingResource.toString() : missingResource.toString().substring(0,missingResource.toString().length()-2)} )));
                  message = msgCode;                  
                } else {
                  missingResource.append(columns[inx]).append(", "); 
                }
              }
             }
          }
        } catch (Exception  e) {
          // Any failure, including getting a connection, is logged and answered with the code
          // itself. Nothing is thrown to the caller.
          message = msgCode;
          LLog.devon.write(
              LLogUtils.toDefaultLogForm(
                this.getClass().getName(),
                "getBestMessage(String msgCode, Locale locale)",
                "FRM_MSG_013",
                LLogUtils.getBundleMessage("FRM_MSG_013") + " : " + e));
        } finally {  	
           // The close helpers skip nulls, so this cleanup runs even when the failure came before
           // a statement existed.
           close(rs);
           close(pstmt);
           LConnectionManager.closeConnection(conn);        	
       }
 
       return message;
    }
    
    /**
     * Looks up the attribute data for a code, trying the full locale, then the
     * language, then rows without a locale.
     *
     * @param msgCode the message code to look up
     * @param locale the locale to be used for the lookup
     * @return the attribute data found, or null
     */
    private LData getBestAttributeData(String msgCode, Locale locale) {
        LData localMap = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // With no attribute columns configured, "".split(";") yields one empty entry, and
        // convertToColumnNames then adds nothing. "A; B" becomes ["A", " B"], which is trimmed
        // when used.
        String[] attributeArray = attirbuteColumns.split(";");
    
        try {
          String sql = null;
          conn = LConnectionManager.getConnection(this.msgDbSpec);
          sql = "SELECT "+ codeColumn + convertToColumnNames(attributeArray) + " FROM " + baseName + " WHERE " + codeColumn + " = ? ";
          if ("".equals(localeColumn) || "DISABLED".equals(localeColumn.toUpperCase())) {
            pstmt = conn.prepareStatement(sql);
            
            pstmt.setString(1, msgCode);
                  
            rs = pstmt.executeQuery();
            if(rs.next()) {
                // Attribute values are read only when attribute columns are configured. Otherwise
                // a matching row still yields null and FRM_MSG_012 is logged.
                if(LNullUtils.notNone(this.attirbuteColumns)) {
                    localMap = new LData();
                    for (int i=0;i<attributeArray.length;i++) {
                        localMap.setString(attributeArray[i].trim(), rs.getString(attributeArray[i].trim()));
                    }
                } else {
                  LLog.devon.write(
                       LLogUtils.toDefaultLogForm(
                                this.getClass().getName(),
                                "getBestAttributeData(String msgCode, Locale locale)",
                                "FRM_MSG_012",
                                LLogUtils.toString("FRM_MSG_012", new String[] {msgCode})));
                }
            }
          } else { 
            String[] columns = {locale.toString(), locale.getLanguage(),"\"\""};
            StringBuffer missingResource = new StringBuffer();
            int priority = getLocalePriority(locale);
            for (int inx=priority; inx < columns.length; inx++) {
              String addSql = sql + "AND " + localeColumn + (inx == 2 ?  " IS NULL" : " = ?");
              close(rs);
              close(pstmt);
              pstmt = conn.prepareStatement(addSql);
              pstmt.setString(1, msgCode);
              if (inx < 2) pstmt.setString(2, columns[inx]);
              rs = pstmt.executeQuery();
              if(rs.next()) {
                if(LNullUtils.notNone(this.attirbuteColumns)) {
                        localMap = new LData();
                        for (int i=0;i<attributeArray.length;i++) {
                            localMap.set(attributeArray[i].trim(), rs.getString(attributeArray[i].trim()));
                        }
                    }
                // The first matching step ends the search, even when no attribute columns produced
                // any data.
                break;
              } else {
                if (inx == 2) {
                  LLog.devon.write(
                       LLogUtils.toDefaultLogForm(
                                this.getClass().getName(),
                                "getBestMessage(String msgCode, Locale locale)",
                                "FRM_MSG_015",
                                LLogUtils.toString("FRM_MSG_015", 
                     new String[] {msgCode,missingResource.length() == 0 ? missingResource.toString() : missingResource.toString().substring(0,missingResource.toString().length()-2)} )));
                } else {
                  missingResource.append(columns[inx]).append(", "); 
                }
              }
             }
          }
        } catch (Exception  e) {
          // Failures are logged as FRM_MSG_026, not thrown. The caller gets whatever localMap
          // holds, which is null if no row was read.
          LLog.devon.write(
              LLogUtils.toDefaultLogForm(
                this.getClass().getName(),
                "getBestAttributeData(String msgCode, Locale locale)",
                "FRM_MSG_026",
                LLogUtils.getBundleMessage("FRM_MSG_026") + " : " + e));
        } finally {  	
           close(rs);
           close(pstmt);
           LConnectionManager.closeConnection(conn);        	
       }
 
       return localMap;
    }
  
    
    /**
     * Returns the index of the first lookup step for a locale:
     * 0 for language and country, 1 for language only, 2 otherwise.
     *
     * @param locale the locale to be examined
     * @return an integer value
     */
    private int getLocalePriority(Locale locale) {
       // ko_KR gives 0 and ko gives 1. An empty locale, or a country without a language, gives 2.
       int priority = -1;
       String language = locale.getLanguage();
       String country = locale.getCountry();
       if ( LNullUtils.notNone(language) && LNullUtils.notNone(country)){
          priority = 0;
       }else if(LNullUtils.notNone(language) && LNullUtils.isNone(country)) {
          priority = 1;
       }else {
          priority = 2;  
       }
       
       return priority;
    }

    /**
     * Reads all messages and attribute data from the message table.
     *
     * @return a map holding the message map and the attribute map
     * @throws DevonException if the messages are failed to be loaded
     */
    private Map<String, Object> generateMessage()  throws DevonException {
        Map<String, Object> localMap = new HashMap<String, Object>();
        Map<String, String> messageMap = new HashMap<String, String>();
        Map<String, LData> attributeMap = new HashMap<String, LData>();
       
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        
        String messageSQL = null;
        boolean localeNone = "".equals(localeColumn) || "DISABLED".equals(localeColumn.toUpperCase());
        String[] attributeArray = attirbuteColumns.split(";");
        
        if (localeNone) {
          // With locale matching off, no locale column is selected, and every row is keyed by its
          // bare code.
          messageSQL = "SELECT " + codeColumn + ", " + msgColumn + convertToColumnNames(attributeArray) + " FROM " + baseName;            
        }
        else {
          messageSQL = "SELECT " + codeColumn + ", " + msgColumn + ", " + localeColumn + convertToColumnNames(attributeArray) + " FROM " + baseName;
        }
       
        try {
            conn = LConnectionManager.getConnection(this.msgDbSpec);
            pstmt = conn.prepareStatement(messageSQL);
   	        
            rset = pstmt.executeQuery();
            while (rset.next()) {
            	String codeValue = rset.getString(codeColumn);
            	String msgValue  = rset.getString(msgColumn);
            	String localeValue = null;
            	if(localeNone){
			        localeValue = "";
			    }else{
			        localeValue = rset.getString(localeColumn);
			    }
            	// Code "MSG1" with locale "ko" becomes "ko:MSG1"; a row without a locale becomes
            	// "MSG1". Rows that produce the same key overwrite each other in row order.
            	String messageKey = resolveMessageKey(codeValue, localeValue);
	            messageMap.put(messageKey, msgValue);
	            // With no attribute columns configured, the attribute map stays empty.
	            if(LNullUtils.notNone(this.attirbuteColumns)) {
	                LData attrLData = new LData();
	                for (int i=0;i<attributeArray.length;i++) {
                        attrLData.set(attributeArray[i].trim(), rset.getString(attributeArray[i].trim()));
	                }
	                attributeMap.put(messageKey, attrLData);
	            }
            }
            synchronized(this){
                localMap.put("raltevan.service.message.message_data",(HashMap<String, String>)messageMap);
                localMap.put("raltevan.service.message.attribute_data",(HashMap<String,LData>)attributeMap);
            }
            
        } catch (DevonException de) {
    	    // DevonException passes through unchanged; any other failure is wrapped as
    	    // FRM_MSG_013. Unlike the single lookups, a full load reports its failure, so the
    	    // constructor fails when preloading is on.
    	    throw de;
        } catch (Exception e) {
    	    LExceptionPitcher.throwDevonException("FRM_MSG_013",this.getClass(),
                                                      "generateMessage()",e);
        } finally {
    	    close(rset);
    	    close(pstmt);
    	    LConnectionManager.closeConnection(conn);
        }
        
        return localMap;  	
    }
   
    /** Builds the attribute column list appended to a SELECT clause, or "" if none. */
    private String convertToColumnNames(String[] array) {
        StringBuilder sb = new StringBuilder();
        // Only the first entry decides whether columns are appended. The leading " , " lets the
        // list follow a column name directly, giving "SELECT code , A, B FROM ...".
        if(LNullUtils.notNone(array[0])) {
            sb.append(" , ");
            for (int i=0;i<array.length;i++){
                sb.append(array[i].trim());
                if (i+1 < array.length) {
                    sb.append(", ");
                }
          }
        }
        return sb.toString();
    }
    /**
     * This method is for standarizing the type of messagekey
     *
     * @param msgCode message key for retrieving same messages from database 
     *        or values in File
     * @param locale message locale to be used to represent the message locale
     * @return value to be used for retrieving same messages from hashmap 
     */
    private String resolveMessageKey(String msgCode, String locale) {
        String resolvedKey = null;
        // A key without a locale is the bare code, which is why the no-locale rows and the
        // lookup's third step share one key.
        if(LNullUtils.isNone(locale)) {
            resolvedKey = msgCode;
        } else {
        	resolvedKey = locale+ ":" + msgCode;
        } 		
        return resolvedKey;
    }

    private void close(PreparedStatement pstmt) {
        if (pstmt!=null) {
          try { 
       	    pstmt.close(); 
          } catch (SQLException se) {
       	    LLog.devon.write(
       	        LLogUtils.toDefaultLogForm(
       	          this.getClass().getName(),
       	          "close(PreparedStatement pstmt)",
       	          "FRM_MSG_005",
       	          LLogUtils.getBundleMessage("FRM_MSG_005") + " : " + se));
          }
        }
    }
    
    private void close(ResultSet rs) {
        if (rs!=null) {
          try { 
       	    rs.close(); 
          } catch (SQLException se) {
       	    LLog.devon.write(
       	        LLogUtils.toDefaultLogForm(
       	          this.getClass().getName(),
       	          "close(ResultSet rs)",
       	          "FRM_MSG_009",
       	          LLogUtils.getBundleMessage("FRM_MSG_009") + " : " + se));
          }
        }
    }
    
    @SuppressWarnings("unchecked")
    protected int setData(Object data) throws DevonException {

        // The loaded maps replace the current ones rather than merging with them. The count
        // returned covers every locale variant of every code.
        Map dataMap = (HashMap<String, String>)data;
        this.messageData = (Map<String, String>)dataMap.get("raltevan.service.message.message_data");
        this.attributeData = (Map<String, Object>)dataMap.get("raltevan.service.message.attribute_data");
		return this.messageData.size();
    }
  
    /**
     * Returns the loaded message for the given key.
     *
     * @param messageKey the message key to be displayed
     * @return an LMultiData instance holding the key and its message
     */
    protected LMultiData display(String messageKey) {
		LMultiData mdata = new LMultiData();
        mdata.setName(LMessageDB.class.getName());
    	// An unknown key gives an LMultiData with only its name set.
    	if(messageData.containsKey(messageKey)) {
           String value =  messageData.get(messageKey);
           mdata.addString("key", messageKey);
           mdata.addString("value", value);
    	}
    	return mdata;
    }
    
    /**
     * display all messages in 'messagedata' of LMessageDB
     *
     * @return  an LMultiData instance
     * 
     */
    protected LMultiData displayAll() {
		LMultiData mdata = new LMultiData();
        mdata.setName(LMessageDB.class.getName());
    	// This also lists entries cached by getOriginalMessage, including codes that were cached
    	// as their own text.
    	Set keySet = messageData.keySet();
        Iterator ir = keySet.iterator();
        while(ir.hasNext()) {
    	  String key = (String)ir.next();
    	  String value =  messageData.get(key);
	      mdata.addString("key", key);
          mdata.addString("value", value);
          mdata.addString("type", "db");
    	}
		return mdata;	
    }
    /**
     * load all messages stored in a given database
     * 
     * @throws DevonException if DevonException occurs, it makes the process stop
     */
    public void loadMessage() throws DevonException {
       setData(generateMessage());
    }
    
	/**
	 * When some updates occur in database, this method refreshes 
	 * the messages which is loaded in the IMessage instance.
	 * The messages are reloaded only when preloading is enabled.
	 * @throws DevonException if the messages are failed to be loaded successfully
	 */
    public void refresh() throws DevonException {
        // Without preloading, clearing the cache means later lookups query the database again, one
        // key at a time.
        messageData.clear();
        attributeData.clear();
	    tableMap.clear();	      
	    if (isPreloading) loadMessage();
    }
    
}
