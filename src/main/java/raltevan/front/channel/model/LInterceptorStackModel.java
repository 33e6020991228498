package raltevan.front.channel.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 인터셉터 스택에 대한 모델입니다.
 */
public class LInterceptorStackModel {

	/**
	 * 이름
	 */
	private final String name;

	/**
	 * 스택에서 정의한 인터셉터 참조명들.
	 */
	private final List< String> interceptorRefs;

	/**
	 * 인터셉터 참조별 파라미터. interceptorRefs 와 index 가 같다.
	 */
	private final List< Map< String, String>> interceptorRefParams;

	/**
	 * 최종적으로 만들어진 인터셉터 이름들.
	 * <p>
	 * 이 값을 읽기 전에 isMade 여부를 확인해야 한다.
	 */
	private List< String> interceptors;

	/**
	 * 최종적으로 만들어진 인터셉터 파라미터.
	 * <p>
	 * 이 값을 읽기 전에 isMade 여부를 확인해야 한다.
	 */
	private List< Map< String, String>> interceptorParams;

	/**
	 * 최종 인터셉터 구성이 완료되었는지 여부.
	 */
	private boolean isMade;

	public LInterceptorStackModel(String name) {
		this.name = name;
		// interceptorRefs and interceptorRefParams must stay the same length. addInterceptorRef is
		// the only method that grows them, and it grows both together.
		this.interceptorRefs = new ArrayList< String>();
		this.interceptorRefParams = new ArrayList< Map< String, String>>();
		// Before setInterceptors, interceptors is an empty list and interceptorParams is null.
		this.interceptors = new ArrayList< String>();
		this.isMade = false;
	}

	/**
	 * getter
	 */
	public String getName() {
		return name;
	}

	/**
	 * 인터셉터 참조를 추가한다.
	 * <p>
	 * 파라미터 정보도 같이 넣는다. <br>
	 * index 가 같으므로.
	 */
	public void addInterceptorRef(String refName) {
		this.interceptorRefs.add(refName);
		this.interceptorRefParams.add(new LinkedHashMap< String, String>());
	}

	/**
	 * getter
	 */
	public List< String> getInterceptorRefs() {
		return this.interceptorRefs;
	}

	/**
	 * 인터셉터 참조에 해당하는 파라미터를 추가한다.
	 */
	public void addInterceptorRefParam(int index, String paramName, String paramValue) {

		// The index must refer to a ref that was already added, or get throws
		// IndexOutOfBoundsException. Repeating a parameter name replaces the earlier value.
		Map< String, String> params = this.interceptorRefParams.get(index);
		params.put(paramName, paramValue);
	}

	/**
	 * getter
	 */
	public List< Map< String, String>> getInterceptorRefParams() {
		return this.interceptorRefParams;
	}

	/**
	 * 최종 인터셉터 구성 완료 여부를 리턴한다.
	 */
	public boolean isMade() {
		return this.isMade;
	}

	/**
	 * 최종 인터셉터 구성 값을 셋팅하고 완료 상태로 만든다.
	 */
	public void setInterceptors(List< String> interceptors, List< Map< String, String>> interceptorParams) {

		// The given lists are stored as they are, not copied, so later changes by the caller show
		// through here.
		this.isMade = true;

		this.interceptors = interceptors;
		this.interceptorParams = interceptorParams;
	}

	/**
	 * getter
	 */
	public List< String> getInterceptors() {
		return this.interceptors;
	}

	/**
	 * getter
	 */
	public List< Map< String, String>> getInterceptorParams() {
		return this.interceptorParams;
	}
}
