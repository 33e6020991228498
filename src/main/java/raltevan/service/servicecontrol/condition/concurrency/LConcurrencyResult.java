package raltevan.service.servicecontrol.condition.concurrency;

/**
 * 동시호출제한 결과 클래스.
 * 
 */

public class LConcurrencyResult {

	/**
	 * The count after this call's increment, e.g. 3 when two calls were already in progress.
	 */
	private int currentRequestCount;
	/**
	 * Holds the managed type's comparison against the limit; false until setValid is called.
	 */
	private boolean isValid;
	
	/**
	 * 현재 동시호출 횟수를 반환한다.
	 * @return 현재 동시호출 횟수
	 */
	public int getCurrentRequestCount() {

		return currentRequestCount;
	}

	/**
	 * 현재 동시호출 횟수를 설정한다.
	 * @param currentRequestCount 현재 동시호출 횟수
	 */
	public void setCurrentRequestCount(int currentRequestCount) {
		this.currentRequestCount = currentRequestCount;
	}
	
	/**
	 * 동시 호출 제한 결과가 정상적인지를 반환 한다.
	 * @return 결과 성공여부
	 */
	public boolean isValid() {
		return isValid;
	}
	
	/**
	 * 동시 호출 제한 결과를 설정한다.
	 * @param isValid 결과 성공여부
	 */	
	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}
}
