/*
 * Builds IDs by pairing a named policy, which produces a sequence string, with the formatter that
 * policy names. At construction it reads formatter and policy nodes from LConfiguration. Each one
 * is created reflectively with its spec name and stored by name, and the manager then registers as
 * a configuration observer. On each configuration change update clears both maps and reloads them.
 * generateNextId reads both maps under the same lock that update holds, so a lookup never sees a
 * half-reloaded state. Failures while loading are logged, not thrown.
 */
package raltevan.service.idgenerator;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.LClassUtils;

import raltevan.service.idgenerator.formatter.LIDGeneratorFormatterIF;
import raltevan.service.idgenerator.policy.LIDGeneratorPolicyIF;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LIDGeneratorManager implements Observer {

    /**
     * Built eagerly, so configuration is loaded when the class is first initialised, not on first
     * ID request.
     */
    private static LIDGeneratorManager instance = new LIDGeneratorManager();

    /**
     * Formatters and policies keyed by spec name; guarded by this object's monitor in
     * generateNextId and update.
     */
    private final Map formatterMap = new HashMap();
    private final Map policyMap = new HashMap();

    // --------------------------------------------------------------------------
    // Constructor
    // --------------------------------------------------------------------------
    private LIDGeneratorManager() {

        initialize();
    }

    // --------------------------------------------------------------------------
    // Member Functions
    // --------------------------------------------------------------------------

    public static LIDGeneratorManager getInstance() {
        return instance;
    }

    /**
     * Loads formatters and policies and registers for configuration changes.
     */
    private void initialize() {
        try {
            // refresh logs its own failures, so this catch mainly covers observer registration;
            // the observer is added only after the first load.
            refresh();
            LConfiguration conf = LConfiguration.getInstance();
            conf.addObserver(this);

        } catch (Exception e) {
            LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "initialize()", "FRM_IDG_005", LLogUtils
                            .toString("FRM_IDG_005")
                            + " : " + e));
        }
    }

    private void refresh() {

        try {
            LConfiguration conf = LConfiguration.getInstance();

            NodeList formatterNodeList = conf.getNodeList("/devon/framework/id-generator/formatter");
            int formatterNodeSize = formatterNodeList.getLength();
            for (int inx = 0; inx < formatterNodeSize; inx++) {
                try {
                    Node node = formatterNodeList.item(inx);
                    // Every formatter node needs a "name" attribute; a node that fails is logged and
                    // skipped, and the others still load.
                    Node attrNode = node.getAttributes().getNamedItem("name");
                    String specName = attrNode.getNodeValue();

                    // Formatters have no fallback class, unlike policies below.
                    String formatterClass = conf.getString("/devon/framework/id-generator/formatter<" + specName
                            + ">/class", null);
                    // Implementations need a public constructor taking the spec name as a single
                    // String.
                    Class[] classParam = new Class[] {
                        String.class
                    };
                    Object[] params = new Object[] {
                        specName
                    };

                    LIDGeneratorFormatterIF idGeneratorFormatter = (LIDGeneratorFormatterIF) LClassUtils.getInstance(
                            formatterClass, classParam, params, LIDGeneratorFormatterIF.class);
                    // A duplicate name replaces the earlier entry.
                    formatterMap.put(specName, idGeneratorFormatter);
                } catch (Exception e) {
                    LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(),
                            "refresh()", "FRM_IDG_008", LLogUtils.toString("FRM_IDG_008") + " : " + e));
                }
            }
            NodeList policyNodeList = conf.getNodeList("/devon/framework/id-generator/policy");
            int policyNodeSize = policyNodeList.getLength();

            for (int inx = 0; inx < policyNodeSize; inx++) {
                try {
                    Node node = policyNodeList.item(inx);
                    Node attrNode = node.getAttributes().getNamedItem("name");
                    String specName = attrNode.getNodeValue();

                    // A policy with no class of its own falls back to the shared id-generator
                    // class setting.
                    String policyClass = conf.getString("/devon/framework/id-generator/policy<" + specName + ">/class",
                            conf.getString("/devon/framework/id-generator/class", null));
                    Class[] classParam = new Class[] {
                        String.class
                    };
                    Object[] params = new Object[] {
                        specName
                    };

                    LIDGeneratorPolicyIF idGeneratorPolicy = (LIDGeneratorPolicyIF) LClassUtils.getInstance(policyClass,
                            classParam, params, LIDGeneratorPolicyIF.class);
                    policyMap.put(specName, idGeneratorPolicy);
                } catch (Exception e) {
                    LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(),
                            "refresh()", "FRM_IDG_008", LLogUtils.toString("FRM_IDG_008") + " : " + e));
                }
            }

        } catch (Exception e) {

            LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "refresh()", "FRM_IDG_008", LLogUtils
                            .toString("FRM_IDG_008")
                            + " : " + e));

        }
    }

    public String generateNextId() throws DevonException {
        // Uses the policy configured under the name "default".
        return generateNextId("default");
    }

    public String generateNextId(String policySpec) throws DevonException {

        // policySpec must name a loaded policy whose formatter is also loaded; otherwise
        // FRM_IDG_009 is thrown.
        LIDGeneratorPolicyIF generatorPolicy;
        LIDGeneratorFormatterIF generatorFormatter;
        synchronized (this) {
            generatorPolicy = (LIDGeneratorPolicyIF) policyMap.get(policySpec);
            // The policy's getFormatter() value is the key into formatterMap.
            generatorFormatter = generatorPolicy == null ? null
                    : (LIDGeneratorFormatterIF) formatterMap.get(generatorPolicy.getFormatter());
        }
        if (generatorFormatter == null) {
            LExceptionPitcher.throwDevonException("FRM_IDG_009", new String[] { policySpec }, getClass(),
                    "generateNextId(String policySpec)");
        }

        // These calls run after the lock is released. A concurrent update may replace the maps,
        // but the objects fetched above still finish this call.
        String sequenceId = generatorPolicy.generateNextId();
        String generatedNextId = generatorFormatter.getNextId(sequenceId);
        return generatedNextId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public synchronized void update(Observable observable, Object arg) {
        // Holding the lock across clear and reload makes callers of generateNextId wait instead of
        // finding empty maps. Any notification triggers a full reload whatever arg carries.
        formatterMap.clear();
        policyMap.clear();
        refresh();
    }
}
