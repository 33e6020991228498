/*
 * Uses the inherited JDBC result handling of the abstract base unchanged.
 */
package raltevan.persistent.autodao.procedure;

public class LStandardStoredProcedure extends LAbstractStoredProcedure {
}
