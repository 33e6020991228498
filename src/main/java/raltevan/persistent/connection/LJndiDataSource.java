/*
 * Builds connections for one named datasource spec whose object is bound in JNDI. The constructor
 * reads the spec's settings from LConfiguration, then looks up the JNDI name once and keeps the
 * result. Every later getConnection call casts that stored object to DataSource or XADataSource
 * according to the driver setting. In the XA case the XAResource of the latest connection is kept,
 * so getXAResource can hand it out after getConnection.
 */
package raltevan.persistent.connection;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.xa.XAResource;

/**
 * JNDI로 조회한 DataSource(또는 XADataSource)에서 Connection 객체를 반환한다.
 */
class LJndiDataSource  {
    
    /**
     * Object bound under jndiName; its real type has to match the driver setting, or the cast in
     * getConnection throws ClassCastException.
     */
    private Object generalDataSource = null;
    
    /**
     * Used only when both this and providerUrl are set; otherwise the default InitialContext
     * environment is used.
     */
    private String contextFactory = null;
    private String providerUrl = null;
    
    /**
     * JNDI name
     */
    private String jndiName = null;
    
    /**
     * Connection 획득 시 Auth 설정
     */
    private String jndiUsername = null;
    
    /**
     * Connection 획득 시 Auth 설정
     */
    private String jndiPassword = null;   
    
    /**
     * datasource / xadatasource 구분
     */
    private String jndiDriver = null;
    
    /**
     * Replaced on each XA getConnection call, so it belongs to the most recently obtained
     * connection; it stays null for plain datasources.
     */
    private XAResource xaResource = null;
    
    /**
     * Kept so that error messages can show the full configuration key of this spec.
     */
    private String dbSpec = null;
    
    private String logger = "dbwrap";
    
    /**
     * Settings are read from keys shaped as prefix + spec + ">/name", e.g. spec "default" gives
     * "/devon/framework/persistent/datasources/datasource<default>/jndi-name".
     */
    private static final String PROP_PREFIX = "/devon/framework/persistent/datasources/datasource<";
    
    private LJndiDataSource() {
        // do nothing
    }
    
    LJndiDataSource(String dbSpec) throws DevonException {
        InitialContext ctx = null;
        
        if (generalDataSource != null) {
            return;
        }
        
        try {
            // Must run before the lookup, since it fills jndiName and the context settings used
            // below.
            initialize(dbSpec);

            Properties props = null;
            if (contextFactory != null && providerUrl != null) {
                props = new Properties();
                props.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
                props.put(Context.PROVIDER_URL, providerUrl);
                
                ctx = new InitialContext(props);
            } else {
                ctx = new InitialContext();
            }
            generalDataSource = ctx.lookup(jndiName);
        } catch (DevonException de) {
            // Configuration errors pass through unchanged; only naming failures are wrapped below
            // with code FRM_CNN_001.
            throw de;
        } catch (NamingException ne) {
        	LExceptionPitcher.throwDevonException("FRM_CNN_001", 
            		                    			  this.getClass(), 
            		                    			  "LJndiDataSource(String dbSpec)", 
            		                    			  ne);
        } finally {
        	// The context is closed whether or not the lookup succeeded; a failing close is only
        	// logged with FRM_CNN_002 and does not undo a successful lookup.
        	try {
                if (ctx != null) ctx.close();
            } catch (NamingException ne) {
                LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), 
                					   "LJndiDataSource(String dataSourceSpec)", 
                					   LLogUtils.getBundleMessage("FRM_CNN_002") + " : " + ne));
            }
        }
    }
    
    Connection getConnection() throws DevonException {
        Connection conn = null;
        
        try {
            // Credentials are passed only when both user and password are configured; if either is
            // missing, the no-argument getConnection is used.
            if (jndiUsername != null && jndiPassword != null) {
                // Driver "datasource" (the default) means a plain DataSource and "xadatasource" an
                // XADataSource; any other value raises runtime error FRM_CNN_012 naming the spec's
                // key.
                if (jndiDriver != null && !jndiDriver.equals("datasource")) {
                    if (jndiDriver.equals("xadatasource")) {
                        // XAResource와 Connection은 같은 XAConnection에서 얻어야 한다
                        XAConnection xaConn = ((XADataSource) generalDataSource).getXAConnection(jndiUsername, jndiPassword);
                        xaResource = xaConn.getXAResource();
                        conn = xaConn.getConnection();
                    } else {
                        LExceptionPitcher.throwRuntimeException("FRM_CNN_012", 
                                						new String[] { PROP_PREFIX + dbSpec }, 
                                						this.getClass(), 
                                						"getConnection()");
                    }
                } else {
                    conn = ((DataSource) generalDataSource).getConnection(jndiUsername, jndiPassword);
                }
            } else {
                if (jndiDriver != null && !jndiDriver.equals("datasource")) {
                    if (jndiDriver.equals("xadatasource")) {
                        XAConnection xaConn = ((XADataSource) generalDataSource).getXAConnection();
                        xaResource = xaConn.getXAResource();
                        conn = xaConn.getConnection();
                    } else {
                        LExceptionPitcher.throwRuntimeException("FRM_CNN_012", 
                                						new String[] { PROP_PREFIX + dbSpec }, 
                                						this.getClass(), 
                                						"getConnection()");
                    }
                } else {
                    conn = ((DataSource) generalDataSource).getConnection();
                }
            }
        } catch (SQLException se) {
            LExceptionPitcher.throwDevonException("FRM_CNN_003", 
            	    					   this.getClass(), 
            	    					   "getConnection()", 
            	    					   se);
        }

        return conn;
    }
    
    /**
     * Missing user, password, context-factory or provider-url default to null; driver defaults to
     * "datasource" and logger to "dbwrap".
     */
    private void initialize(String dbSpec) throws DevonException {
        LConfiguration conf = LConfiguration.getInstance();

        this.dbSpec = dbSpec;
        
        jndiName = conf.getString(PROP_PREFIX + dbSpec + ">/jndi-name", null);
        
        jndiUsername = conf.getString(PROP_PREFIX + dbSpec + ">/user", null);
        jndiPassword = conf.getString(PROP_PREFIX + dbSpec + ">/password", null);
        
        contextFactory = conf.getString(PROP_PREFIX + dbSpec + ">/context-factory", null);
        providerUrl = conf.getString(PROP_PREFIX + dbSpec + ">/provider-url", null);
        
        jndiDriver = conf.getString(PROP_PREFIX + dbSpec + ">/driver", "datasource");
        
        logger = conf.getString(PROP_PREFIX + dbSpec + ">/logger", "dbwrap");

    }
    
    /**
     * Returns null until an XA connection has been obtained through getConnection.
     */
    public XAResource getXAResource() {
        return xaResource;
    } 
    
    String getLogger() {
    	return logger;
    }

}
