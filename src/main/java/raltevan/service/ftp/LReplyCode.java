/*
 * Three-digit FTP reply codes as strings, which LFTPService.expectCode compares with the first
 * three characters of a server reply. A single String means one accepted code; an array means any
 * listed code counts as success. Several commands share a value, such as 200, 230 and 250, so a
 * matched code alone does not show which command it answered.
 */
package raltevan.service.ftp;

public class LReplyCode {

	/* reply codes */
	
	public static final String CONNECT_SUCCESS_CODE = "220";
	
	public static final String USER_SUCCESS_CODE = "230";
	/**
	 * login sends PASS only after USER gets 331, and it then takes 230 as success.
	 */
	public static final String PASS_REQUIRED_CODE = "331";
	public static final String PASS_SUCCESS_CODE = "230";
	public static final String ACCT_SUCCESS_CODE = "230";
	public static final String CWD_SUCCESS_CODE = "250";
	public static final String CDUP_SUCCESS_CODE = "200";
	public static final String QUIT_SUCCESS_CODE = "221";
	public static final String PORT_SUCCESS_CODE = "200";
	/**
	 * After a 227 reply, the passive-mode logic reads the last space-separated token as the
	 * six-number address and port.
	 */
	public static final String PASV_SUCCESS_CODE = "227";
	public static final String TYPE_SUCCESS_CODE = "200";
	public static final String STRU_SUCCESS_CODE = "200";
	public static final String MODE_SUCCESS_CODE = "200";
	
	public static final String CLOSE_DC_CODE = "226";
	public static final String NOT_IMPLEMENTED = "202"; 
	/**
	 * Arrays are meant for the expectCode overload that returns true as soon as any element equals
	 * the reply code.
	 */
	public static final String [] RETR_SUCCESS_CODE = new String[] {"226","250"};
	public static final String [] STOR_SUCCESS_CODE = new String[] {"226","250"};
	public static final String APPE_SUCCESS_CODE = "250";
	public static final String [] ALLO_SUCCESS_CODE = new String[] {"200","202"};
	public static final String REST_SUCCESS_CODE = "";
	public static final String RNFR_SUCCESS_CODE = "350";
	public static final String RNTO_SUCCESS_CODE = "250";
	public static final String ABOR_SUCCESS_CODE = "225";

	public static final String DELE_SUCCESS_CODE = "250";
	public static final String RMD_SUCCESS_CODE = "250";
	public static final String MKD_SUCCESS_CODE = "257";
	public static final String PWD_SUCCESS_CODE = "257";
	
	public static final String [] LIST_SUCCESS_CODE = new String[] {"226","250"};
	public static final String [] NLST_SUCCESS_CODE =  new String[] {"226","250"};
	
	public static final String SITE_SUCCESS_CODE = "200";	
	public static final String [] STAT_SUCCESS_CODE = new String [] {"211","212","213"};
	public static final String SYST_SUCCESS_CODE = "215";	
	public static final String [] HELP_SUCCESS_CODE = new String[] {"211","214"};
	public static final String NOOP_SUCCESS_CODE = "200";
	
	/**
	 * 125 and 150 are the preliminary replies sent before a data transfer starts, ahead of the
	 * final 226 or 250.
	 */
	public static final String [] DTP_SUCCESS_CODE = new String[]{"125","150"};

}
