/*
 * Loads each Excel file named on the command line into the database through LExcelBatchProcessor
 * and prints a per-sheet report. main collects file names with addBatch and an optional "-out"
 * target with setOut, then process walks the list in the order given, calling processFile for each
 * one. A file that fails prints only its error message, and the loop goes on to the next file. All
 * output goes to the single PrintStream held in out, which is standard output unless setOut
 * replaces it.
 */
package raltevan.service.excel.process;

import devon.core.exception.LException;

import raltevan.service.excel.util.LExcelBatchResult;
import raltevan.service.excel.util.LSheetBatchResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LExcelBatchConsole {
	
	private PrintStream out = System.out;
	
    private List batchFiles = new ArrayList();
    
    private LExcelBatchProcessor processor;
    
    public LExcelBatchConsole() {
        processor = new LExcelBatchProcessor();
    }
    
    public void addBatch(String excelFile) {
        batchFiles.add(excelFile);
    }
        
    
    private void processFile(String excelFile) {
        File file = new File(excelFile);
        try {
        	// The one-argument process call passes false, so no file-level transaction mode is
        	// used.
        	LExcelBatchResult result = processor.process(file);
        	printResult(result);
        } catch (LException e) {
			printError(excelFile, e);
		}
    }
    
    public static void main(String[] args) throws Exception {
    	// With no arguments, only the usage text is printed and the exit status is 0.
    	if(args.length < 1) {
    		printUsage();
    		System.exit(0);
    	}
    	
        LExcelBatchConsole console = new LExcelBatchConsole();

        try {
			for (int i=0;i<args.length; i++) {
				if (args[i].equals("-out")) {
					// "-out" takes the next argument as the output file and opens it for
					// appending. If "-out" is the last argument, args[++i] throws, and the catch
					// prints usage and exits with -1.
					console.setOut(new PrintStream(new FileOutputStream((args[++i]),true)));
				} else {
					console.addBatch((String)args[i]);
				}
			}
        }	catch(Exception ex) {
        	printUsage();
        	System.exit(-1);
        }
        
        console.process();
        System.exit(0);
    }
    
    private static void printUsage() {
    	System.out.println();
    	System.out.println("사용법: ");
    	System.out.println("    java "+LExcelBatchConsole.class.getName()+" [-out output_file] "+" excel_files...");
    }
    
    public void process() {
        for (int i = 0; i < batchFiles.size(); i++) {
            String excelFile = (String)batchFiles.get(i);
            processFile(excelFile);
        }
    }
    
    private void printError(String file, Exception ex) {
    	out.println();
		out.println("*************************************************************");
		out.println(" ["+file+"] 파일에 대한 배치작업 결과 ");
		out.println("*************************************************************");
		out.println(" "+ex.getMessage());
	}
    
    private void printResult(LExcelBatchResult result) {
		out.println();
		out.println("******************************************************************");
		out.println(" ["+result.getFileName()+"] 파일에 대한 배치작업 결과 ");
		out.println("******************************************************************");
		
		for (Iterator iter = result.getSheetResults().iterator(); iter.hasNext();) {
			LSheetBatchResult sheetBatchResult = (LSheetBatchResult)iter.next();

			out.println("-----------------------------------------------------------------");
			out.println(" 시트(sheet)명 : "+sheetBatchResult.getSheetName());
			out.println("-----------------------------------------------------------------");
			out.println(" 요약 정보 : "+sheetBatchResult.getRowCount()+"건의 자료중에서 "+
					sheetBatchResult.getSuccessCount()+"건의 자료가 입력되었습니다.");

			
			// The error heading and its lines are printed only when the sheet has error messages.
			if (sheetBatchResult.getErrorMessages().size() > 0) {
				out.println(" 에러 정보 : ");
				List errList = sheetBatchResult.getErrorMessages();
				for (int i=0; i < errList.size(); i++) {
					out.println("   - "+errList.get(i));
				}
			}
			out.println("-----------------------------------------------------------------");
		}
	}
    
    /**
     * 출력 스트림을 설정한다.
     *
     * @param out 설정할 PrintStream
     */
    public void setOut(PrintStream out) {
    	this.out = out;
    }

}
