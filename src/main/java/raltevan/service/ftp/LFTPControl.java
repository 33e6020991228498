package raltevan.service.ftp;

import devon.core.log.LLogUtils;

import raltevan.service.tcpip.LSocketUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Wraps LFTPService with higher-level FTP operations. Each call leaves a readable log of commands
 * and replies in replyMessage; some methods append to it and others replace it.
 */
public class LFTPControl {
	LFTPService ftpService; 
	LFTPServiceEntity serviceEntity;
	String replyMessage = "";	
	/**
	 * Passed to LSocketUtil.DoSocketAccept while waiting for the server's data connection in
	 * active mode.
	 */
	int timeout = 3;

	public LFTPControl(LFTPService ftpService) {
		super();
		this.ftpService = ftpService;
		this.serviceEntity = ftpService.getServiceEntity();
	}	

	public void setReplyMessage(String reply) {
		this.replyMessage = reply;
	}

	public String getReplyMessage() {
		return replyMessage;
	}
	/**
	 * Connect to FTP SERVER. After connection, it executes the ftp commands in the array.
	 */
	public boolean ftpConnect(String[] commands) {
		boolean result = false;
		// A retry count of zero makes no attempt and returns false.
		for (int i = 0; i < serviceEntity.getRetryCount(); i++) {
			result = ftpService.socketConnect(serviceEntity.getServerIP(), serviceEntity.getFTP_Port());			
			if (!result) {
				replyMessage += "Cannot connect to Server( " + serviceEntity.getServerIP() + " :" + serviceEntity.getFTP_Port() + ") \n";
				replyMessage += "Retry after " +serviceEntity.getIntervalTime()+" ms" + "( " + (i+1) + "/" +serviceEntity.getRetryCount() +")";
				if (i + 1 < serviceEntity.getRetryCount()) {
					try {
						Thread.sleep(serviceEntity.getIntervalTime());
					} catch (InterruptedException e) {
						break;
					}
				}
			} else {
				replyMessage += "  Socket Connected( " + serviceEntity.getServerIP() + " :" + serviceEntity.getFTP_Port() + " )\n";
				replyMessage += ftpService.getReply() + "\n";
				if (ftpService.login()) {
					replyMessage += ftpService.getReply();
					for (int k = 0; k < commands.length; k++) {
						ftpService.ftpCommand(commands[k]);
						boolean code = ftpService.getRespond();
						replyMessage += ftpService.getReply()+"\n";
						if(!code){
							ftpService.close();
							break;
						}
					}
				} else {
					// A login failure replaces the accumulated message rather than appending to
					// it.
					replyMessage = ftpService.getReply();
				}
				// Once the socket connects the method returns true, even if login or a startup
				// command fails. A failing command closes the connection and skips the rest.
				result = true;
				break;
			}
		}
		if (!result)
			replyMessage += "---Connect failure---\n";
		return result;
	}
	
	public boolean ftpConnect() {
		int i = 0;
		// Default startup commands run after login. TYPE A leaves the session in ASCII mode until
		// a transfer sets its own type.
		String new_commands[] = { "SYST", "FEAT", "PWD", "TYPE A" };
		return ftpConnect(new_commands);
	}

	/**
	 * Return the list of current directory
	 */
	public Vector ls() {
		return ls("");
	}

	/**
	 * Return the list of specific directory.
	 */
	public Vector ls(String pathname) {
		String command = "";
		Socket pasv_socket = null;
		if (pathname.equals(""))
			command = "LIST";
		else 
			command = "LIST " + pathname;

		Vector filelist = new Vector();

		BufferedReader br = null;
		String temp = null;
		try {
			String[] arr_command = { command };
			pasv_socket = DTPConnect(arr_command);

			if (pasv_socket != null) {
				br = new BufferedReader(new InputStreamReader(pasv_socket.getInputStream()));
				// Lines are read until the server closes the data connection. Only then is the
				// completion reply read from the control connection.
				while ((temp = br.readLine()) != null)
					filelist.add(temp);

				// Returns null when the completion reply is not the list success code. Returns an
				// empty vector when no data socket could be opened.
				if (ftpService.getRespond() && ftpService.expectCode(ftpService.getReply(), LReplyCode.LIST_SUCCESS_CODE))
				{}
				else
					filelist = null;
				replyMessage += "NLST \n" + ftpService.getReply()+"\n";
			}
		} catch (Exception e) {
			System.err.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"ls(String pathname)", "Exception LFTPControl.ls() :: " + e));
			filelist = null;
		} finally {
			if (pasv_socket != null)
				try {
					pasv_socket.close();
				} catch (IOException e) {
					System.err.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"ls(String pathname)", "Socket closing error : " + e));
				}
			if (br != null)
				try {
					br.close();
				} catch (IOException e) {
					System.err.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"ls(String pathname)", "BufferedReader closing error : " + e));
				}
		}
		return filelist;
	}

	/**
	 * Check whether the file(or directory) exists on the dir of FTP Server
	 * or not.
	 * @param item file(or directory) name or directory name that including the file(or directory) name
	 * @return Return true if the file(or directory) exists or return false if the file(or directory) does not exist.
	 */
	public boolean existFile(String item) {
		boolean result = true;
		Vector fileList = new Vector();

		fileList = ls(item);

		if (fileList != null && fileList.size() > 0) {
			// A LIST of a single path gives one line whose first character is d, - or l, as in a
			// long-format listing. A lone line starting with anything else is taken as a server
			// message, not an entry. Several lines mean a directory listing and count as existing.
			String result_value = ((String) fileList.get(0)).substring(0, 1);
			if (fileList.size() == 1) {
				if (result_value.equals("d") || result_value.equals("-") || result_value.equals("l"))
					replyMessage += "  exist [ " + item + " ] \n";
				else {
					result = false;
					replyMessage += "  Error [ " + item + " ] doesnot exist\n";
				}
			} else
				replyMessage += "  exist [ " + item + " ] \n";
		} else {
			result = false;
			replyMessage += "  Error [ " + item + " ] doesnot exist\n";
		}
		return result;
	}
	
	/**
	 * Upload the selected local files to remote ftp server with new file name
	 * @param files array
	 * @param Renamed_files array
	 * @return Return true if upload successfully or return false if upload fail. 
	 */
	public boolean upload(String[] files, String[] Renamed_files) {
		boolean result = false;
		String OldreplyMessage = "";
		Socket pasv_socket = null;
		
		BufferedOutputStream bos = null;
		RandomAccessFile raf = null;
		
		try {
			// Renamed_files must have at least as many entries as files. Missing or unreadable
			// local files are skipped before any command is sent.
			for(int i=0;i<files.length;i++)
			{

				File localFile = new File(files[i]);
				if(!localFile.exists()) {
					System.out.println(files[i] + " does not exist.");
					continue;
				}
				if(!localFile.canRead()) {
					System.out.println(files[i] + " cannot be read.");
					continue;
				}
				
				String new_command = getFileType(files[i]);
			
				// The transfer type is set per file from its extension and must be confirmed with
				// 200 before STOR, so text and binary files can be mixed in one batch.
				boolean ftpcommand_result = ftpService.ftpCommand("TYPE " + new_command);
				if (ftpcommand_result) {
					if (ftpService.getRespond() && ftpService.expectCode(ftpService.getReply(), "200")) {
						// OldreplyMessage carries the log across files. A failure overwrites
						// replyMessage, and the next success prepends OldreplyMessage so the
						// earlier lines return.
						OldreplyMessage = "TYPE " + new_command +  "\n" + OldreplyMessage + ftpService.getReply() + "\n";
					} else {
						replyMessage = "Erron to upload [ " + files[i] + " ]\n";
						continue;
					}
				} else
					continue;

              // STOR 
				new_command = "STOR " + Renamed_files[i];
				String arr_command[] = { new_command };
				pasv_socket = DTPConnect(arr_command);
				// DTPConnect returns null on failure. The call on it then throws, and the catch
				// ends the whole batch with false.
				bos = new BufferedOutputStream(pasv_socket.getOutputStream());
				raf = new RandomAccessFile(files[i], "r");
				ftpService.writeData(bos, raf);
				// The data socket is closed before the STOR reply is read, because the server
				// sends its completion reply only after the data connection ends. Reading the
				// reply first would block.
				pasv_socket.close();
				bos.close();
				raf.close();
				pasv_socket = null;
				bos = null;
				raf = null;
								
				if (ftpService.getRespond() && ftpService.expectCode(ftpService.getReply(), LReplyCode.STOR_SUCCESS_CODE)) { 
				
					replyMessage = OldreplyMessage + replyMessage + new_command + "\n" + ftpService.getReply() + "\n"; 
					replyMessage += "  Upload Complete [ " + files[i] + " => " + Renamed_files[i] + " ]\n\n";
					OldreplyMessage = replyMessage;
					// result is never reset inside the loop, so true means at least one file was
					// sent. Skipped or failed files only change replyMessage.
					result = true;
				} else
					replyMessage = "Erron to upload [ " + files[i] + " ]\n";
			}
			return result;
		} catch (Exception e) {
			result = false;
			System.err.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"upload(String[] files, String[] after_files_name)", "Exception LFTPControl.upload() :: " + e));
			this.replyMessage = "Error to upload  - " + e.getMessage() + "\n";
		} finally {
			if (pasv_socket != null)
				try {
					pasv_socket.close();		
				} catch (Exception e) {
					System.err.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"upload(String[] files, String[] after_files_name)", "Socket closing error :: " + e));
				}
			if (bos != null)
				try {
					bos.close();	
				} catch (Exception e) {
					System.err.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"upload(String[] files, String[] after_files_name)", "BufferedOutputStream closing error :: " + e));
				}
			if (raf != null)
				try {
					raf.close();	
				} catch (Exception e) {
					System.err.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"upload(String[] files, String[] after_files_name)", "RandomAccessFile closing error :: " + e));
				}
		}
		return result;
	}

	/**
	 * Upload the selected local files to remote ftp server.
	 * @param files array
	 * @return Return true if upload successfully or return false if upload fail.
	 */
	public boolean upload(String[] files) {
		String[] after_file_name = new String[0];
		// Local and remote names are the same path.
		return upload(files, files);
	}
/**
 * Upload one local file to a remote ftp server.
 */	
public boolean upload(String file){
	String[] files = new String [1];
	String[] after_files_name = new String [1];
	files[0] = file;
	after_files_name[0] = file;	
	return upload(files,after_files_name);
}

/**
 * Upload one local file to a remote ftp server with a renamed name.
 */
public boolean upload(String file, String renamed_name){
	String[] files = new String [1];
	String[] after_files_name = new String [1];
	files[0] = file;
	after_files_name[0] = renamed_name;	
	return upload(files,after_files_name);
}

/**
     * Download the selected files to local path 
     * @param files array(ex> /root/hello/worker.txt)
     * @param after_file_name array(ex> c:\root\hello\worker.txt)
     * @return Return true if download successfully or return false if download fail.
     */
    public boolean download(String[] files, String[] after_file_name) {
        boolean result = false;
        String OldreplyMessage = "";
        Socket pasv_socket = null;
        
        BufferedInputStream bis = null;
        RandomAccessFile raf = null;
        
        try {
            for(int i=0;i<files.length;i++)
            {
                String new_command = getFileType(files[i]);
                
                boolean ftpcommand_result = ftpService.ftpCommand("TYPE " + new_command);
                if (ftpcommand_result) {
                    if (ftpService.getRespond() && ftpService.expectCode(ftpService.getReply(), "200")) {
                        OldreplyMessage = "TYPE " + new_command +  "\n" + OldreplyMessage + ftpService.getReply() + "\n";
                    } else {
                        replyMessage = "Erron to download [ " + files[i] + " ]\n";
                        continue;
                    }
                } else
                    continue;

              // RETR 
                new_command = "RETR " + files[i];
                String arr_command[] = { new_command };
                pasv_socket = DTPConnect(arr_command);
                bis = new BufferedInputStream(pasv_socket.getInputStream());
                // "rw" creates the local file if it does not exist; an existing one is emptied.
                raf = new RandomAccessFile(after_file_name[i], "rw");
                raf.setLength(0);
                ftpService.readData(bis, raf);
                // Same order as upload: the data connection ends before the RETR completion reply
                // is read.
                pasv_socket.close();
                bis.close();
                raf.close(); 
                pasv_socket = null;
                bis = null;
                raf = null;
                
                if (ftpService.getRespond() && ftpService.expectCode(ftpService.getReply(), LReplyCode.RETR_SUCCESS_CODE)) {
                    replyMessage = OldreplyMessage + replyMessage + new_command + "\n" + ftpService.getReply() + "\n";
                    replyMessage += "  Download Complete [ " + files[i] + " => " + after_file_name[i] + " ]\n\n";              
                    OldreplyMessage = replyMessage;                  
                    // As in upload, true means at least one file was received.
                    result = true;
                } else{          
                	replyMessage = "Erron to download [ " + files[i] + " ]\n";          	            
                }              
            }
            return result;
        } catch (Exception e) {
            result = false;
            System.err.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"download(String[] files, String[] after_files_name)", "Exception LFTPControl.download() :: " + e));
            this.replyMessage = "Error to download - " + e.getMessage() + "\n";
        } finally {
            if (pasv_socket != null)
                try {
                    pasv_socket.close();        
                } catch (Exception e) {
                    System.err.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"download(String[] files, String[] after_files_name)", "Socket closing error :: " + e));
                }
            if (bis != null)
                try {
                    bis.close();           
                } catch (Exception e) {
                    System.err.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"download(String[] files, String[] after_files_name)", "BufferedInputStream closing error :: " + e));
                }
            if (raf != null)
                try {
                    raf.close();            
                } catch (Exception e) {
                    System.err.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"download(String[] files, String[] after_files_name)", "RandomAccessFile closing error :: " + e));
                }    
        }
        return result;
    }

	/**
	 * Download the selected files to local path with same name in remote ftp server. 
	 * @param files array
	 * @return Return true if download successfully or return false if download fail.
	 */
	public boolean download(String[] files) {
		String[] after_file_name = new String[0];
		// Each file is written locally under the same path string used on the server.
		return download(files, files);
	}
	
/**
 * Download one remote file to a local directory.
 */
	public boolean download(String file){
		String[] files = new String [1];
		String[] after_files_name = new String [1];
		files[0] = file;
		after_files_name[0] = file;	
		return download(files,after_files_name);
	}
/**
 * Download one remote file from a remote ftp server to a local directory with a renamed name.
 */	
	
	public boolean download(String file, String renamed_name){
		String[] files = new String [1];
		String[] after_files_name = new String [1];
		files[0] = file;
		after_files_name[0] = renamed_name;	
		return download(files,after_files_name);
	}
	
	/**
	 * Rename the file name on the ftp server . 
	 * @param old_name file(or directory) name that before renaming
	 * @param after_name file(or directory) name that after renaming
	 * @return Return true if renaming successfully or return false if renaming failure.
	 */
	public boolean rename(String old_name, String after_name) {
		boolean result = false;
		boolean succFlag = ftpService.ftpCommand("RNFR " + old_name);
		// RNTO is sent only after RNFR returns 350, the server's request for the new name.
		if (succFlag && ftpService.getRespond() && ftpService.expectCode(ftpService.getReply(), "350")) {
			replyMessage = "RNFR " + old_name +  "\n" + ftpService.getReply() + "\n";
			succFlag = ftpService.ftpCommand("RNTO " + after_name);
			if (succFlag && ftpService.getRespond() && ftpService.expectCode(ftpService.getReply(), "250")) {
				replyMessage += "RNTO " + after_name + "\n" + ftpService.getReply() + "\n" 
									+ "  Rename Success [ " + old_name + " => " + after_name + " ]\n";
				result = true;
			} else
				replyMessage += "  Error in RNTO command\n";
		} else
			replyMessage = "  Error to rename [ " + old_name + " => " + after_name + " ]\n";
		
		return result;
	}

	/**
	 * Delete the file(or directory) in the ftp server.
	 * @param item file(or directory) name or file(or directory)'s path , ex> /~/aaa/bbb.txt or /~/aaa/ , /~/ are the WORKING DIR OF FTP SERVER 
	 * @return Return true if deleting successfully or return false if deleting failure.
	 */
	
	public boolean dele(String item) {
		boolean result = false;

		if (ftpService.ftpCommand("DELE " + item) && ftpService.getRespond() && ftpService.expectCode(ftpService.getReply(), "250")) {
			this.replyMessage = ftpService.getReply() + "\n" + "  [ " + item + " ] is deleted successfully";
			result = true;
		} else
			this.replyMessage = "  Error to delete [ " + item + " ]\n";

		return result;
	}
	
	/**
	 * Change the current working directory.
	 * @param item directory's name or directory's path 
	 * @return Return true if changing working directory successfully or return false if changing failure.
	 */ 
	public boolean cd(String item) { // changing directory
		boolean result = false;
		if (ftpService.executeFtpCommand("CWD " + item, "250")) {
			result = true;
			this.replyMessage = ftpService.getReply() + "\n" + "  [ CWD " + item + " ] is excuted successfully\n";
		} else
			this.replyMessage = "  Error to execute [ " + item + " ]\n";
		return result;
	}
		
	/**
	 * Return the path name of PRESENT WORKING DIRECTORY
	 */
	public String pwd() {
		String result = null;
		boolean succFlag = ftpService.executeFtpCommand("PWD", "257");
		if (succFlag) {
			this.replyMessage = ftpService.getReply() + "\n" + "  [ PWD " + "] is excuted successfully\n";
			String getReplyMessage = ftpService.getReply();

			StringTokenizer str = new StringTokenizer(getReplyMessage, " \n\t\"");
			Vector tempVector = new Vector();

			while (str.hasMoreTokens()) {
				tempVector.add(str.nextToken());
			}
			// Example: 257 "/home/user" is current directory splits on space, tab, newline and
			// quote into 257, /home/user, is, and so on. Index 1 is the path. A path containing a
			// space yields only its first part.
			result = (String) tempVector.get(1);
		} else
			this.replyMessage = "  Error to execute [ PWD ]\n";

		return result;
	}

	/**
	 * Make a new directory on the ftp server
	 * @param item dierctory_name or directory_path
	 * @return Return true if making dir successfully or return false if making dir failure.
	 */
	public boolean mkd(String item) {
		boolean result = false;
		boolean succFlag = ftpService.executeFtpCommand("MKD " + item, "257");
		if (succFlag) {
			result = true;
			this.replyMessage = ftpService.getReply() + "\n" + "  [ MKD " + item + " ] is excuted successfully\n";
		} else
			this.replyMessage = "  Error to execute [ " + item + " ]\n";

		return result;
	}
	/**
	 * Execute the command that user input the letter
	 */
	public boolean executeCommand(String item) {
		boolean result = false;
		boolean succFlag = ftpService.executeFtpCommand(item);
		if (succFlag) {
			result = true;
		}
		// The server reply is stored whether or not the command succeeded.
		this.replyMessage = ftpService.getReply() + "\n";
		return result;
	}
	/**
	 * Close the ftp connection. 
	 * @return Return true if QUIT successfully or return false if QUIT failure.
	 */
	public boolean quit() {

		boolean result = false;

		boolean succFlag = ftpService.close();
		if (succFlag) {
			result = true;
			replyMessage = ftpService.getReply() + "\n" + "  [ QUIT ] is excuted successfully\n";
		} else
			replyMessage = "  Error to execute [ QUIT ]\n";

		return result;
	}

	/**
	 * Check the file type. If the file type is not specific type, return image type. 
	 */
	
	public String getFileType(String file_path){
		
		String new_command = "I";
		
		// The extension starts at the last dot and keeps the dot, so "notes.txt" gives ".txt".
		// Entries in getAsciiFile must include the leading dot to match. Files without a dot, or
		// with an unlisted extension, go as image (binary) type.
		int start_index = file_path.lastIndexOf(".");
			
		if(start_index !=-1){
			// Extract extension
			String extract_ext = file_path.substring(start_index,file_path.length());
			// text extension 
			Vector ascii_extension = serviceEntity.getAsciiFile();
		
			for(int i = 0;i<ascii_extension.size();i++){

				if(extract_ext.equalsIgnoreCase((String)ascii_extension.get(i)))
				{
					new_command = "A";
					break;
				}
			}
		}
		return new_command;		
	}
	/**
	 * Connect Data Tranfer Port(DTP)
	 * @return Return Socket if establishing DTP successfully or return null if establishing DTP fail.
	 */	
	public Socket DTPConnect(String[] commands ){
		Socket p_socket = null;
		ServerSocket serverSocket = null;
		
		try{
			boolean result = true;
			
			// Passive mode opens the data socket before the transfer command is sent. Active mode
			// only opens a listener here, and the socket comes later from the accept. Any other
			// mode string returns null without sending a command.
			if(serviceEntity.getMode().equalsIgnoreCase("passive")){
				p_socket = ftpService.getPasvSocket();
				if(p_socket == null){
					result = false;
				}
			}else if(serviceEntity.getMode().equalsIgnoreCase("active")){
				serverSocket = ftpService.getActiveSocket();
				if(serverSocket == null){
					result = false;
				}				
			}else{
				result = false;
				replyMessage = "wrong mode!!!";
			}
			
			if(result){
				replyMessage =  ftpService.getReply()+ "\n";
						
				for(int i=0;i<commands.length;i++){
					result = ftpService.ftpCommand(commands[i]);
					// In active mode the server connects back only after it accepts the transfer
					// command, so the accept waits for the positive reply. Each command in the
					// array opens its own accept on the same listener.
					if(result && ftpService.getRespond() && ftpService.expectCode(ftpService.getReply(), LReplyCode.DTP_SUCCESS_CODE)){
						replyMessage += ftpService.getReply()+ "\n";
						if(serverSocket != null){
							p_socket = LSocketUtil.DoSocketAccept(serverSocket,timeout );
						}
					}else{
						// A refused command closes only the data sockets and returns null; the
						// control connection stays usable.
						if(p_socket != null) p_socket.close();
						if(serverSocket != null) serverSocket.close();
						p_socket = null;
						serverSocket = null;
						replyMessage = "Error in Data Connection!!";
		            }
				}
			}
		}catch(Exception e){
			System.err.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"DTPConnect(String[] commands)", "Exception in LFTPControl.DTPConnect() :: " + e));			
		}finally{
			if(serverSocket != null)
				try {
					serverSocket.close();
				} catch (IOException e) {
					System.err.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"DTPConnect(String[] commands)", "ServerSocket closing error : " + e));
				}
		}		
		return p_socket;	
	}
}
