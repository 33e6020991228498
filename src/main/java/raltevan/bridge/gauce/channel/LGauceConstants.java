package raltevan.bridge.gauce.channel;

/**
 * Attribute keys under which the gauce request and response objects are shared.
 */
public class LGauceConstants {
 

	  /**
	   * Request와 GauceRequest 객체가 공유되는 Key값
	   */
	  public static final String GAUCE_REQUEST = "com.gauce.io.GauceRequest";

	  /**
	   * Response와 GauceResponse 객체가 공유되는 Key값
	   */
	  public static final String GAUCE_RESPONSE = "com.gauce.io.GauceResponse";
}
