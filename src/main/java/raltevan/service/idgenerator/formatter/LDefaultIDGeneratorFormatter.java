/*
 * Formats a sequence string into an ID of the form prefix + separator + left-padded sequence. Its
 * settings are read once at construction from the formatter's configuration section. The defaults
 * are an empty prefix, an empty separator, the fill character "0" and size 5.
 */
package raltevan.service.idgenerator.formatter;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;

public class LDefaultIDGeneratorFormatter implements LIDGeneratorFormatterIF {

    private static String pathPrefix = "/devon/framework/id-generator";

    private String preFix = null;
    private String seperator = null;
    private String fillCharacter = null;

    private int sequenceSize = -1;

    /**
     * Reads the settings of the formatter section named "default".
     */
    public LDefaultIDGeneratorFormatter() throws DevonException {
        this("default");
    }

    public LDefaultIDGeneratorFormatter(String formatterSpec) throws DevonException {

        LConfiguration conf = LConfiguration.getInstance();
        seperator = conf.getString(pathPrefix + "/formatter<" + formatterSpec + ">/seperator", "");
        sequenceSize = conf.getInt(pathPrefix + "/formatter<" + formatterSpec + ">/sequence-size", 5);
        fillCharacter = conf.getString(pathPrefix + "/formatter<" + formatterSpec + ">/fill-char", "0");
        preFix = conf.getString(pathPrefix + "/formatter<" + formatterSpec + ">/prefix", "");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * raltevan.service.idgenerator.formatter.LIDGeneratorFormatterIF#
     * getNextId(java.lang.String)
     */
    @Override
    public String getNextId(String sequenceId) throws DevonException {
        String nextId = preFix + seperator + getFormattedSequence(sequenceId);
        return nextId;
    }

    private String getFormattedSequence(String sequenceId) throws DevonException {

        return fillCharacter(sequenceId);
    }

    private String fillCharacter(String sequenceId) throws DevonException {
        String filledSequence = sequenceId;

        int sequenceSize = this.sequenceSize;
        int sequenceLength = sequenceId.length();

        // Prepends the fill string once per missing position. For example, "42" with size 5 and
        // fill "0" becomes "00042", and with prefix "ORD" and separator "-" the ID is "ORD-00042".
        // A sequence already at or beyond the size is left unchanged.
        for (int inx = sequenceLength; inx < sequenceSize; inx++) {
            filledSequence = fillCharacter + filledSequence;
        }
        return filledSequence;
    }
}
