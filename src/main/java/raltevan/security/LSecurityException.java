/*
 * An exception that carries a numeric severity level and two optional strings alongside its
 * message and cause: violated holds the content that broke a rule, and violatedBy holds what in it
 * did so. Constructors come in pairs: one takes an explicit level, and the other substitutes
 * DEFAULT_SECURITY_LEVEL and delegates to it. Char arguments are turned into one-character strings
 * before delegating. Fields a constructor doesn't take stay null, and the public setters can
 * change any of them later.
 */
package raltevan.security;

import devon.core.exception.LException;

public class LSecurityException extends LException {		
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Severity scale from 0 to 4, rising with severity; LSQLInjectionVerifier throws with WARN for
	 * rejected input and ERROR for bad configuration.
	 */
	public static int SECURITY_LEVEL_NONE =
		            0;
	public static int SECURITY_LEVEL_INFO = 	
		            1;
	public static int SECURITY_LEVEL_WARN = 	
		            2;
	public static int SECURITY_LEVEL_ERROR = 	
		            3;
	public static int SECURITY_LEVEL_CRITICAL = 
		            4;
	
	/**
	 * Read at each call of a level-less constructor, so reassigning this public static field
	 * changes the level of every such exception created afterwards.
	 */
	public static int DEFAULT_SECURITY_LEVEL = SECURITY_LEVEL_NONE;
	
	private int level;
	private String violated;
	private String violatedBy;
	
	public LSecurityException(){
		this(DEFAULT_SECURITY_LEVEL);
	}

	/**
	 * No message or cause is passed, so the superclass no-argument constructor runs implicitly
	 * before the level is set.
	 */
	public LSecurityException(int level){		
		setLevel(level);
	}	

	public LSecurityException(String message){
		this(DEFAULT_SECURITY_LEVEL, message);
	}

	public LSecurityException(int level, String message){
		super(message);
		setLevel(level);
	}
	
	public LSecurityException(String message, Throwable cause){
		this(DEFAULT_SECURITY_LEVEL, message, cause);
	}

	public LSecurityException(int level, String message, Throwable cause){
		super(message, cause);
		setLevel(level);
	}
	
	public LSecurityException(Throwable cause){
		this(DEFAULT_SECURITY_LEVEL, cause);
	}

	public LSecurityException(int level, Throwable cause){
		super(cause);
		setLevel(level);
	}
	
    /**
     * The char violatedBy becomes a one-character string, e.g. ';' gives ";", before the full
     * five-argument constructor sets every field.
     */
    public LSecurityException(String violated, char violatedBy,
    	                      String message, Throwable cause){
    	this(DEFAULT_SECURITY_LEVEL, violated, Character.toString(violatedBy), message, cause);
    }
    
    public LSecurityException(int level, String violated, char violatedBy,
		                      String message, Throwable cause){
    	this(level, violated, Character.toString(violatedBy), message, cause);
}

    public LSecurityException(String violated, String violatedBy,
    	                      String message, Throwable cause){
    	this(DEFAULT_SECURITY_LEVEL, violated, violatedBy, message, cause);
    }

    /**
     * Every five-argument variant ends here; level, violated and violatedBy are set after the
     * superclass has stored message and cause.
     */
    public LSecurityException(int level, String violated, String violatedBy,
                              String message, Throwable cause){
    	super(message, cause);
    	setLevel(level);
    	setViolated(violated);
    	setViolatedBy(violatedBy);
    }
    
    public LSecurityException(String violated, char violatedBy, String message){
    	this(DEFAULT_SECURITY_LEVEL, violated, Character.toString(violatedBy), message);
    }
    
    public LSecurityException(int level, String violated, char violatedBy, String message){
    	this(level, violated, Character.toString(violatedBy), message);
    }

    public LSecurityException(String violated, String violatedBy, String message){
    	this(DEFAULT_SECURITY_LEVEL, violated, violatedBy, message);
    }
    
    public LSecurityException(int level, String violated, String violatedBy, String message){
    	super(message);
    	setLevel(level);
    	setViolated(violated);
    	setViolatedBy(violatedBy);
    }
    
	/**
	 * The char becomes violated; the literal null resolves to the String overload because null
	 * can't convert to char, so violatedBy stays null.
	 */
	public LSecurityException(char violated,
			                  String message, Throwable cause){
	    this(DEFAULT_SECURITY_LEVEL, Character.toString(violated), null, message, cause);
    }

	public LSecurityException(int level, char violated,
			                  String message, Throwable cause){
	    this(level, Character.toString(violated), null, message, cause);
	}
	
	/**
	 * A single String here is taken as violatedBy; the delegated (int, String, String, Throwable)
	 * form sets only level and violatedBy, leaving violated null.
	 */
	public LSecurityException(String violatedBy,
			                  String message, Throwable cause){
		this(DEFAULT_SECURITY_LEVEL, violatedBy, message, cause);
	}
	
	public LSecurityException(int level, String violatedBy,
             				  String message, Throwable cause){
		super(message, cause);
		setLevel(level);
		setViolatedBy(violatedBy);
	}

	/**
	 * With two strings and no cause, the first is stored as violated, whereas the (String, String,
	 * Throwable) form stores its first string as violatedBy.
	 */
	public LSecurityException(String violated, String message){
		this(DEFAULT_SECURITY_LEVEL, violated, message);
	}
    
	public LSecurityException(int level, String violated, String message){
		super(message);
		setLevel(level);
		setViolated(violated);
	}
	
	public void setViolated(String violated){
		this.violated = violated;
	}
	
	public String getViolated(){
		return this.violated;
	}
	
	/**
	 * Char variant of setViolatedBy; stores the one-character string form of the argument.
	 */
	public void setVioldatedBy(char violatedBy){
		setViolatedBy(Character.toString(violatedBy));
	}
	
	public void setViolatedBy(String violatedBy){
		this.violatedBy = violatedBy;
	}
	
	public String getViolatedBy(){
		return this.violatedBy;
	}
	
	public void setLevel(int level){
		this.level = level;
	}
	
	public int getLevel(){
		return this.level;
	}
}
