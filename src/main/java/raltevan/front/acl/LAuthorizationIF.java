package raltevan.front.acl;

import raltevan.front.acl.exception.LAuthorizationException;

/**
 * <pre>
 * LAuthorizationIF
 * PURPOSE  : 사용자 정의 Authorization controller 들이 구현해야 하는 Interface
 * </pre>
 */
public interface LAuthorizationIF
{
    /**
     * Returns normally when authorized and signals failure only by throwing.
     */
    public void isAuthorized() throws LAuthorizationException;
}
