package raltevan.control.bd;

import devon.core.collection.LDataProtocol;
import devon.core.exception.DevonException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.LClassUtils;
import devon.core.util.LNullUtils;

import raltevan.persistent.autodao.transaction.LUserTransactionManager;

import java.util.ArrayList;

/**
 * <p>Business Delegator는 JSP/Servlet으로 부터 다양한 Business Logic 수행을 위한 방법을 제공한다.
 * 예를들어 트렌젝션 사용여부 등이 그것이다.</p>
 * 
 * <p>하나의 메쏘드가 수행되고나면 파라미터로 사용된 리스트는 제거된다.</p>
 * <p>우선적으로 호출대상 메쏘드는 파라메터로 LDataProtocol을 받는 것처럼(process(LDataProtocol protocol)) 되어 있으나
 * 내부적으로는 addParameter를 통해 전달된 파라메터를 이용한다.</p>
 *
 */

public class LBusinessDelegator {
	
	/**
	 * Values accumulate across addParameter calls and are cleared once process has tried to invoke
	 * the target method, whether that call succeeds or fails.
	 */
	private ArrayList parameters; 
	private String className;
	private String methodName;
	
	public LBusinessDelegator(String className, String methodName) {
		this.className = className;
		this.methodName = methodName;
	}

	/**
	 * 트렌잭션이 적용된 메쏘드가 수행된다.
	 * UserTransaction을 적용하기 위해 LUserTransactionManager 클래스를 사용한다.
	 * @param protocol - 대상 메쏘드에 전달할 데이터
	 * @return LDataProtocol
	 * @throws DevonException
	 */
	public LDataProtocol processWithUserTransaction(LDataProtocol protocol) throws DevonException {
		LUserTransactionManager transactionManager = new LUserTransactionManager();
		LDataProtocol dataProtocol = null;
		
		try{
			// Start, invoke, commit. Any failure rolls back, and endTransaction runs in every
			// case.
			transactionManager.stratTransaction();
			
			dataProtocol = this.process(protocol);
			
			transactionManager.commit();
			
		}catch(DevonException e){
			try{
				// If rollback itself fails, its exception is thrown in place of the original one.
				transactionManager.rollback();
			}catch(DevonException ex){
				throw ex;
			}
			
			throw e;
		}catch(Exception e){
			// Exceptions other than DevonException are logged and rethrown as FRM_BDG_001 with the
			// cause kept.
			LLog.devon.write(
				LLogUtils.toDefaultLogForm(
					this.getClass().getName(),
					"processWithUserTransaction(LDataProtocol data)",
					"FRM_BDG_001",
					new StringBuffer()
						.append("Exception occurred : ")
						.append(e)
						.toString()));

			try{
				transactionManager.rollback();
			}catch(DevonException ex){
				throw ex;
			}
			
			throw new DevonException(
				"FRM_BDG_001",
				new StringBuffer()
					.append("Exception occurred : ")
					.append(e)
					.toString(),
				e);
		}finally{
			transactionManager.endTransaction();
		}

		return dataProtocol;
	}
	/**
	 * 트렌잭션이 적용된 메쏘드가 수행된다.
	 * UserTransaction을 적용하기 위해 LUserTransactionManager 클래스를 사용한다.
	 * @return LDataProtocol
	 * @throws DevonException
	 */
	public LDataProtocol processWithUserTransaction() throws DevonException {
		// Passing null means only the values given through addParameter reach the method.
		return(this.processWithUserTransaction(null));
	}

	/**
	 * 트렌잭션이 적용되지 않은 메쏘드가 수행된다.
	 * @param protocol - 대상 메쏘드에 전달할 데이터
	 * @return LDataProtocol
	 * @throws DevonException
	 */
	public LDataProtocol process(LDataProtocol protocol) throws DevonException {

		//basic data protocol을 addParameter에 매핑(for readability);
		if(protocol != null)
			this.addParameter(protocol);

		//실제 호출해야 하는 메소드의 signature[파라미터 타입 배열]와 파라미터 객체배열을 만든다.
		Class[] typeSig = (Class[])null;
		// getMethod matches each parameter's exact runtime class. For example, an ArrayList
		// argument finds m(ArrayList) but not m(List). A null parameter makes getClass throw
		// NullPointerException here, outside the try, so it is not wrapped. With no parameters, a
		// no-argument method is looked up.
		Object[] paramObjs = (Object[])null;
		
		//입력된 파라미터가 있다면...
		if(!(LNullUtils.isNone(this.parameters))){
			typeSig = new Class[parameters.size()];
			for(int i = 0; i < typeSig.length; i++){
				typeSig[i] = parameters.get(i).getClass();
			}
		
			paramObjs = parameters.toArray();
		}
		
		LDataProtocol result = null;
		Object dest = null;

		try {
			//대상 클래스의 인스턴스를 생성하고
			dest = LClassUtils.getInstance(className);

			//프로그램 호출을 한다.
			result = (LDataProtocol)
				dest
				.getClass()
				.getMethod(this.methodName, typeSig)
				.invoke(dest, paramObjs);
		}catch(DevonException e){
			//인스턴스 생성 중 발생한 DevonException은 그대로 던진다.
			throw e;
		}catch(Exception e){
			LLog.devon.write(
				LLogUtils.toDefaultLogForm(
					this.getClass().getName(),
					"process(LDataProtocol data)",
					"FRM_BDG_002",
					new StringBuffer()
						.append("Exception occurred while executing ")
						.append(this.methodName)
						.append("[")
						.append(this.className)
						.append("] : ")
						.append(e)
						.toString()));
						
			throw new DevonException(
				"FRM_BDG_002",
				new StringBuffer()
					.append("Exception occurred while executing ")
					.append(this.methodName)
					.append("[")
					.append(this.className)
					.append("] : ")
					.append(e)
					.toString(),
					e);
		}finally{
			// Runs on success and on failure, so no parameters are left over for the next call.
			if(parameters != null)
				this.parameters.clear();
		}

		return(result);
	}
	
	/**
	 * 트렌잭션이 적용되지 않는 메쏘드가 수행된다.
	 * @return LDataProtocol
	 * @throws DevonException
	 */
	public LDataProtocol process() throws DevonException {
		return(this.process(null));
	}
	
	
	/**
	 * 대상 메쏘드에 전달할 파라미터를 추가한다.
	 * @param param - 전달하고자 하는 파라미터 객체
	 */
	public void addParameter(Object param){
		// Created lazily on the first add.
		if(parameters == null){
			this.parameters = new ArrayList();
		}
		
		parameters.add(param);
	}
}
