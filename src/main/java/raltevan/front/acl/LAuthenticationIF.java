package raltevan.front.acl;

import raltevan.front.acl.exception.LAuthenticationException;

/**
 * <pre>
 * LAuthenticationIF
 * PURPOSE  : 사용자 정의 Authentication controller 들이 구현해야 하는 Interface
 * </pre>
 */
public interface LAuthenticationIF
{
    /**
     * Returns normally when authenticated and signals failure only by throwing.
     */
    public void isAuthenticated() throws LAuthenticationException;
}
