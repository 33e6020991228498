package raltevan.front.channel;

import devon.core.exception.DevonException;

import raltevan.front.channel.context.LActionContext;
import raltevan.front.channel.exception.LCommandInterruptException;

/**
 * [LNavigation] 작업결과에 따라 navigation map(.xml)의 흐름을 변경하고자 할 때 사용하는 클래스이다. 본 클래스는 interrupt(..) 메소드를
 * 이용하여 현재 작업을 중단하고 지정한 <code>return-name</code>이 사용되도록 한다.
 * 
 * 
 * 이와 함께 리턴하고자 하는 return-name 또는 return-url를 지정할 수 있도록 setReturnName(..), setReturnUrl(..) 등의
 * 메소드를 제공한다.
 * 
 * @see LNavigation
 */
public class LNavigationAlter
{
	// Action Context에서 내부적으로 사용되는 키값들은 독특하게 선언해야함.
	private static final String REQ_RETURN_NAME = "raltevan.front.channel.returnName";
	/**
	 * Keys are fully qualified because the action context is shared with other framework and
	 * application entries.
	 */
	private static final String REQ_RETURN_URL = "raltevan.front.channel.returnUrl";
	private static final String REQ_RETURN_HANDLER = "raltevan.front.channel.returnHandler";
	private static final String REQ_INTERRUPT = "raltevan.front.channel.interrupt";

	/** 이클래스는 인스턴스생성없이 사용함. 생성자 private */
	private LNavigationAlter()
	{
	}

	/**
	 * use getReturnName();
	 **/
	public static String getReturnUrlName()
	{
		// Alias of getReturnName(), reading the same key.
		Object url = LActionContext.get(REQ_RETURN_NAME);
		if (url == null)
			return null;
		return (String) url;
	}

	/**
	 * use setReturnName();
	 **/
	public static void setReturnUrlName(String returnUrlId) throws DevonException
	{
		LActionContext.set(REQ_RETURN_NAME, returnUrlId);
	}

	/**
	 * use unsetReturnName(String returnUrlId);
	 **/
	public static void unsetReturnUrlName(String returnUrlId) throws DevonException
	{
		// The argument is ignored. The stored return name is always cleared.
		LActionContext.remove(REQ_RETURN_NAME);
	}

	/**
	 * 서비스에서 지정한 리턴 name을 꺼내올때 사용한다.
	 * 
	 * @see LActionContext#get(Object)
	 * @see LNavigationAlter#setReturnName(String)
	 * @see LActionContext#set(Object, Object)
	 */
	public static String getReturnName()
	{
		Object url = LActionContext.get(REQ_RETURN_NAME);
		if (url == null)
			return null;
		return (String) url;
	}

	/**
	 * 서비스가 리턴하길 원하는 특정 리턴이름을 지정한다.
	 * 
	 * @param returnUrlId
	 * @see LNavigationAlter#getReturnName()
	 */
	public static void setReturnName(String returnUrlId) throws DevonException
	{
		LActionContext.set(REQ_RETURN_NAME, returnUrlId);
	}

	/**
	 * 지정한 returnName을 취소해야 할때에 사용된다.
	 * 
	 * @param returnUrlId
	 */
	public static void unsetReturnName(String returnUrlId) throws DevonException
	{
		// The argument is ignored. The stored return name is always cleared.
		LActionContext.remove(REQ_RETURN_NAME);
	}

	/**
	 * 서비스에서 지정한 리턴 url를 뽑아올때 사용한다.
	 * 
	 * @see LActionContext#get(Object)
	 */
	public static String getReturnUrl()
	{
		return (String) LActionContext.get(REQ_RETURN_URL);
	}

	/**
	 * 서비스가 리턴하길 원하는 특정 리턴url를 지정한다.
	 * 
	 * @param returnUrl
	 */
	public static void setReturnUrl(String returnUrl) throws DevonException
	{
		LActionContext.set(REQ_RETURN_URL, returnUrl);
	}

	/**
	 * 서비스가 리턴하길 원하는 특정 리턴url와 그리고 특정 리턴 handler정보를 지정한다.
	 * 
	 * @param returnUrl
	 * @param returnHandler
	 */
	public static void setReturnUrl(String returnUrl, String returnHandler) throws DevonException
	{
		LActionContext.set(REQ_RETURN_URL, returnUrl);
		LActionContext.set(REQ_RETURN_HANDLER, returnHandler);
	}

	/**
	 * 서비스에서 지정한 리턴핸들러명을 뽑아올때 사용한다.
	 * 
	 * @see LActionContext#get(Object)
	 */
	public static String getReturnHandler()
	{
		return (String) LActionContext.get(REQ_RETURN_HANDLER);
	}

	/**
	 * 서비스가 리턴하길 원하는 특정 리턴 handler정보를 지정한다.
	 * 
	 * @param returnHandler
	 */
	public static void setReturnHandler(String returnHandler) throws DevonException
	{
		LActionContext.set(REQ_RETURN_HANDLER, returnHandler);
	}

	/**
	 * 현재 액션명을 리턴한다.
	 * 
	 * @return action param
	 * @see LNavigationMapper#getAction()
	 */
	public static String getAction()
	{
		return LNavigationMapper.getAction();
	}

	/**
	 * 대상 작업이 특정 작업을 추가적으로 취해야 할때 action 값을 지정할 수 있다.
	 * 
	 * @see LNavigation
	 */
	public static void setAction(String action) throws DevonException
	{
		LActionContext.set("raltevan.LActionContext.Action", action);
	}

	/**
	 * 현재작업을 즉시 종료하고 지정한 return-name으로 view 이동을 할 때 사용한다. 중단 표시를 남기고
	 * LCommandInterruptException을 던진다.
	 * 
	 * @param returnUrlId
	 * @see LActionContext
	 */
	public static void interrupt(String returnUrlId) throws DevonException
	{
		// The flag is set before the throw so that handlers catching LCommandInterruptException
		// can see it through isInterrupted(). This method never returns normally.
		LActionContext.set(REQ_INTERRUPT, "true");
		setReturnName(returnUrlId);
		throw new LCommandInterruptException();
	}

	/**
	 * navigationMap에 정의하지 않고, 대상 서비스에서 지정한 url로 view 이동을 한다.
	 * 
	 * @see LActionContext
	 */
	public static void interruptWithReturnUrl(String returnUrl) throws DevonException
	{
		// This path sets a return URL instead of a return name. Both can end up stored if a name
		// was set earlier.
		LActionContext.set(REQ_INTERRUPT, "true");
		setReturnUrl(returnUrl);
		throw new LCommandInterruptException();
	}

	/**
	 * navigationMap에 정의하지 않고, 대상 서비스에서 지정한 url/handler으로 view 이동을 한다.
	 * 
	 * @see LActionContext
	 */
	public static void interruptWithReturnUrl(String returnUrl, String returnHandler) throws DevonException
	{
		LActionContext.set(REQ_INTERRUPT, "true");
		setReturnUrl(returnUrl);
		setReturnHandler(returnHandler);
		throw new LCommandInterruptException();
	}

	/**
	 * @deprecated use isInterrupted()
	 */
	@Deprecated
	public static boolean isInterupted()
	{
		boolean ret = false;
		String interupted = (String) LActionContext.get(REQ_INTERRUPT);
		if ("true".equals(interupted))
		{
			ret = true;
		}
		return ret;
	}

	public static boolean isInterrupted()
	{
		boolean ret = false;
		// Only the exact string "true" counts as interrupted.
		String interrupted = (String) LActionContext.get(REQ_INTERRUPT);
		if ("true".equals(interrupted))
		{
			ret = true;
		}
		return ret;
	}

	/**
	 * ActionContext에 저장된 리턴 name, url, handler 정보를 삭제한다.
	 * 
	 * @throws DevonException
	 */
	public static void clear() throws DevonException
	{
		// The interrupt flag is not removed here, so isInterrupted() still reports true after
		// clear().
		LActionContext.remove(REQ_RETURN_NAME);
		LActionContext.remove(REQ_RETURN_URL);
		LActionContext.remove(REQ_RETURN_HANDLER);
	}

}
