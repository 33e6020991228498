/*
 * Contract for turning a policy's raw sequence string into a finished ID.
 */
package raltevan.service.idgenerator.formatter;

import devon.core.exception.DevonException;

public interface LIDGeneratorFormatterIF {
    public String getNextId(String sequenceId) throws DevonException;
}
