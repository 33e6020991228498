/*
 * Lifecycle that a nested transaction implementation provides: begin, commit or roll back, then
 * release, plus a name the wrapper writes into trace output.
 */
package raltevan.business.transaction.nested;

import devon.core.exception.DevonException;

public interface LNestedTransactionManagerIF
{
    public void nestedBegin() throws DevonException;
    public void nestedCommit() throws DevonException;
    public void nestedRollback() throws DevonException;
    public void nestedRelease() throws DevonException;
    public String getName();
}
