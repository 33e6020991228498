/*
 * Drives a two-phase reload of message specs through the shared LMessage instance. prepare and
 * prepareAll load data into tempDataMap without changing live lookups. confirm and confirmAll then
 * hand that staged data to LMessage.setData, and display requires the CONFIRM status. On failure
 * the status is set back, to STANDBY after a failed prepare or to PREPARED after a failed confirm,
 * so that phase can be repeated. Spec names for the all variants come from the message spec
 * elements of the default and user configuration documents.
 */
package raltevan.service.message;

import devon.core.collection.LMultiData;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.refresh.LAbstractRefresher;
import devon.core.util.LNullUtils;
import devon.core.util.xml.LXPathUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LMessageRefresher extends LAbstractRefresher
{
    private LMessageRefresher()
    {
    }

    /**
     * Single instance, created eagerly; the private constructor leaves getInstance as the only way
     * to reach it.
     */
    private static LMessageRefresher refresher = new LMessageRefresher();

    public static LMessageRefresher getInstance()
    {
        return refresher;
    }

    /**
     * args may be null or empty to load a whole spec, or may hold one message code to load just
     * that code; more than one arg raises FRM_MSG_018. An empty spec means default.
     */
    public int prepare(String spec, Object[] args) throws DevonException
    {
        this.prepareStart(spec);
        if(LNullUtils.isNone(spec))
            spec = "default";
        
        String messageCode = null;
        
        if (args != null && args.length > 1)
        {
            LExceptionPitcher.throwDevonException("FRM_MSG_018", new String[] { args == null ? "null" : args.length + "", "0 or 1" },
                this.getClass(), "prepare(String spec, Object[] args)");
        }

        Map loadData = null;
        try
        {
            if (LNullUtils.isNone(args))
            {
                loadData = (HashMap) LMessage.getInstance().loadAll(spec);
            }
            else
            {
                messageCode = (String) args[0];

                loadData = (HashMap) LMessage.getInstance().load(spec, messageCode);

            }
            // Data is staged under the spec name and becomes live only in confirm.
            tempDataMap.put(spec, loadData);
            this.prepareEnd(spec);
        }
        catch (DevonException e)
        {
            // Resetting to STANDBY lets prepare be called again for this spec.
            statusMap.put(spec, "STANDBY");
            
            throw e;

        }
        catch (Exception e)
        {
            statusMap.put(spec, "STANDBY");
            
            LExceptionPitcher.throwDevonException("FRM_MSG_022", this.getClass(), "prepare(String spec, Object[] args)", e);
        }
        // The count comes from LMessageUtil.size, which reads the spec's resource-type to decide
        // how message_data is counted.
        return LMessageUtil.size(spec, loadData.get("raltevan.service.message.message_data"));
   }

    /**
     * Stages each configured spec in turn; one failing spec stops the loop and sets the overall
     * status to STANDBY, while specs staged before it stay in tempDataMap.
     */
    public int prepareAll() throws DevonException
    {
        this.prepareAllStart();
        
        int size = 0;
        try
        {
            Map specMap = getSpecMap();
            Set keySet = specMap.keySet();
            for (Iterator ir = keySet.iterator(); ir.hasNext();)
            {
                String spec = (String) ir.next();
                Map loadData = (HashMap) LMessage.getInstance().loadAll(spec);
                tempDataMap.put(spec, loadData);
                size = size + LMessageUtil.size(spec, loadData.get("raltevan.service.message.message_data"));
            }
            this.prepareAllEnd();
        }
        catch (DevonException e)
        {
            statusMap.put("all", "STANDBY");
            
            throw e;
        }
        catch (Exception e)
        {
            statusMap.put("all", "STANDBY");
            
            LExceptionPitcher.throwDevonException("FRM_MSG_022", this.getClass(), "prepareAll()", e);
        }
        return size;
    }

    /**
     * Moves the staged data of one spec into LMessage; any exception, checked or not, resets the
     * status to PREPARED and is rethrown as FRM_MSG_023.
     */
    public int confirm(String spec) throws DevonException
    {
        this.confirmStart(spec);
        if(LNullUtils.isNone(spec))
            spec = "default";
        
        int size = 0;
        try
        {
            Object data = tempDataMap.get(spec);

            size = LMessage.getInstance().setData(spec, data);

            this.confirmEnd(spec);
        }
        catch (Exception e)
        {
            statusMap.put(spec, "PREPARED");
            
            LExceptionPitcher.throwDevonException("FRM_MSG_023", this.getClass(), "confirm(String spec)", e);
        }
        return size;
    }

    public int confirmAll() throws DevonException
    {
        this.confirmAllStart();
        int size = 0;
        
        try
        {
            // Confirms each spec present in tempDataMap, including those staged singly by prepare,
            // rather than the configured list. Only a DevonException resets the status and is
            // wrapped; other exceptions pass through unchanged.
            Set keySet = tempDataMap.keySet();
            for (Iterator ir = keySet.iterator(); ir.hasNext();)
            {
                String spec = (String) ir.next();
                Object data = tempDataMap.get(spec);
                size = size + LMessage.getInstance().setData(spec, data);
            }
            this.confirmAllEnd();
        }
        catch (DevonException e)
        {
            statusMap.put("all", "PREPARED");
            
            LExceptionPitcher.throwDevonException("FRM_MSG_023", this.getClass(), "confirmAll()", e);
        }
        return size;
    }

    /**
     * With no args the whole spec is listed, and with one arg only the entry for that message key;
     * checkStatus must first find CONFIRM for the spec.
     */
    public LMultiData display(String spec, Object[] args) throws DevonException
    {
        if(LNullUtils.isNone(spec))
            spec = "default";
        
        String messageKey = null;
        if((args != null) && (args.length != 0) && (args.length != 1))
        {
            LExceptionPitcher.throwDevonException("FRM_MSG_017", new String[] { args == null ? "null" : args.length + "", "0 or 1" },
                    this.getClass(), "display(String spec, Object[] args)");
        }


        this.checkStatus(spec, "CONFIRM");
        LMultiData mdata = null;
        if (LNullUtils.isNone(args))
        {
            mdata = LMessage.getInstance().displayAll(spec);
        }
        else
        {
            messageKey = (String) args[0];
            mdata = LMessage.getInstance().display(spec, messageKey);
        }
        return mdata;
    }

    /**
     * Joins the listings of all configured specs after checking the overall status.
     */
    public LMultiData displayAll() throws DevonException
    {

        this.checkStatus("CONFIRM");
        LMultiData mdata = new LMultiData();
        Map specMap = getSpecMap();
        Set keySet = specMap.keySet();
        for (Iterator ir = keySet.iterator(); ir.hasNext();)
        {
            String spec = (String) ir.next();
            LMultiData data = LMessage.getInstance().displayAll(spec);
            mdata.addLMultiData(data);
        }
        return mdata;
    }

    /**
     * The default document is read first, then the user document; since names are map keys, a spec
     * declared in both appears once.
     */
    private Map getSpecMap() throws DevonException
    {
        Map specMap = new HashMap();
        setSpecMap(LConfiguration.getInstance().getDefaultDoc(), specMap);
        setSpecMap(LConfiguration.getInstance().getUserDoc(), specMap);

        return specMap;
    }

    private void setSpecMap(Document doc, Map specMap) throws DevonException
    {
        try
        {
            NodeList messageSpecs = LXPathUtils.evalToNodeList(doc, "/devon/framework/message/spec");

            for (int idx = 0; idx < messageSpecs.getLength(); idx++)
            {
                Node messageSpec = messageSpecs.item(idx);
                // Spec elements without a name attribute are skipped.
                Node messageNode = messageSpec.getAttributes().getNamedItem("name");
                if (messageNode != null)
                {
                    String attributeName = messageNode.getNodeValue();

                    specMap.put(attributeName, null);
                }
            }
        }
        catch (TransformerException e)
        {
            throw new DevonException(e.getMessage(), e);
        }
    }
}
