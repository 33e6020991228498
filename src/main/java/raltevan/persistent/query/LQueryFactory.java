/*
 * Reads SQL text files from a directory configured per system name and caches the text by full
 * file path. get builds the path from the configured directory and the file name, reads the file
 * through extractQuery on the first request for that path, and serves later requests from the map.
 * The single instance registers with LConfiguration as an observer, and a notification clears the
 * whole cache through update and reset; reset(pSystem, fileName) drops one entry whose path is
 * built the same way as in get. Every read or change of the cache after construction happens under
 * the instance lock.
 */
package raltevan.persistent.query;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class LQueryFactory implements Observer
{
    private static final LQueryFactory SINGLETON        = new LQueryFactory();
    private Map                       map               = null;
    
    private static final String PROP_PREFIX = "/devon/framework/persistent/query<";
    private static final String PROP_POSTFIX = ">/directory";

    /**
     * If the configuration cannot be obtained, the failure is only logged and the instance
     * receives no change notifications, so cached text stays until reset is called.
     */
    private LQueryFactory()
    {
        map = new HashMap();

        try
        {
            LConfiguration conf = LConfiguration.getInstance();
            conf.addObserver(this);
        }
        catch (DevonException e)
        {
            LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "LQueryFactory()", "FRM_QRY_024", LLogUtils.getBundleMessage("FRM_QRY_024") + " : "  + e));
            e.printStackTrace(LLog.devon);
        }
    }

    public String get(String fileName) throws DevonException
    {
        // Uses the directory configured for the system named "default".
        return get("default", fileName);
    }

    public String get(String pSystem, String fileName) throws DevonException
    {
        String fullFilePath = "";

        LConfiguration conf = LConfiguration.getInstance();
        // The key is PROP_PREFIX + system + PROP_POSTFIX, so system "default" reads
        // "/devon/framework/persistent/query<default>/directory".
        String sysValue = conf.getString(PROP_PREFIX + pSystem + PROP_POSTFIX, null);
        String filePath = "";
        if (sysValue == null)
        {
            LExceptionPitcher.throwDevonException("FRM_QRY_001", new String[] { pSystem }, getClass(), 
                    "get(String pSystem, String fileName)" );
        }

        // Joins with exactly one '/': "/sql/" + "/a" drops one slash, "/sql" + "a" adds one, and
        // "/sql/" + "a" or "/sql" + "/a" are concatenated as they are, all giving "/sql/a" before
        // ".sql" is appended when missing.
        if (sysValue.endsWith("/") && fileName.startsWith("/"))
        {
            filePath = sysValue + fileName.substring(1);
        }
        else if (!sysValue.endsWith("/") && !fileName.startsWith("/"))
        {
            filePath = sysValue + "/" + fileName;
        }
        else
        {
            filePath = sysValue + fileName;
        }

        fullFilePath = filePath.endsWith(".sql") ? filePath : filePath + ".sql";

        // The file is read while the lock is held, so two first requests for one path read it
        // once, and other gets wait meanwhile.
        synchronized(this)
        {
            if (!map.containsKey(fullFilePath))
            {
                map.put(fullFilePath, createQuery(fullFilePath));
            }

            return (String) map.get(fullFilePath);
        }
    }
    
    private String createQuery(String filePath) throws DevonException
    {
        return extractQuery(filePath);
    }

    /**
     * Keeps non-empty lines whose first character is not '-', each cut at its first "--", and ends
     * every kept line with a newline except the file's last line. For the lines "SELECT a -- c",
     * "-- hdr" and "FROM t" the result is "SELECT a \nFROM t". An empty file gives "". Bytes are
     * decoded with the platform default charset.
     */
    private String extractQuery(String filePath) throws DevonException
    {
        String line = null;
        FileInputStream inStream = null;
        BufferedReader in = null;
        StringBuffer sb = new StringBuffer();

        try 
        {
            File file = new File(filePath);
            if (!file.canRead())
            {
                LExceptionPitcher.throwDevonException("FRM_QRY_003", new String[] { filePath }, getClass(), 
                        "extractQuery(String filePath)" );
            }

            inStream = new FileInputStream(file);
            in = new BufferedReader(new InputStreamReader(inStream));

            line = in.readLine();

            if (line == null)
            {
                return "";
            }

            // Each pass handles the line already read and then reads ahead, so the final line is
            // left for the step after the loop, which appends it without a newline.
            while (in.ready())
            {
                // 주석을 제거한다.
                if (line.length() > 0 && line.charAt(0) != '-')
                {
                    sb.append(trimSpace(line)).append("\n");
                }

                line = in.readLine();
            }

            if (line.length() > 0 && line.charAt(0) != '-')
            {
                sb.append(trimSpace(line));
            }
        }
        catch (DevonException e)
        {
            // Rethrown as is so the unreadable-file error FRM_QRY_003 is not rewrapped as
            // FRM_QRY_004 below.
            throw e;
        }
        catch (Exception e)
        {
            LExceptionPitcher.throwDevonException("FRM_QRY_004", new String[] { filePath }, getClass(), 
                    "extractQuery(String filePath)", e );
        }
        finally
        {
            // Stream and reader are closed in separate blocks, so a failure closing one is logged
            // and does not skip the other.
            try
            {
                if (inStream != null)
                {
                    inStream.close();
                }
            }
            catch (IOException e1)
            {
                LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "extractQuery(String filePath)",
                        LLogUtils.getBundleMessage("FRM_QRY_025") + " : " + e1));
            }
            
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (IOException e1)
            {
                LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "extractQuery(String filePath)",
                        LLogUtils.getBundleMessage("FRM_QRY_002") + " : " + e1));
            }
        }

        return sb.toString();
    }
    
    /**
     * Returns the part of the line before its first "--", spaces included.
     */
    private String trimSpace(String s)
    {
        int position = s.indexOf("--");
        
        String target = "";
        if (position == -1)
        {
            target = s;
        }
        else
        {
            target = s.substring(0, position);
        }

        return target;
    }

    public static LQueryFactory getInstance()
    {
        return SINGLETON;
    }

    public void reset()
    {
        synchronized(this)
        {
            if (map != null)
            {
                map.clear();
            }
        }
    }

    /**
     * Derives the path exactly as get does, so it removes the entry that get cached for the same
     * system and file name; an unknown system is reported as FRM_QRY_001.
     */
    public void reset(String pSystem, String fileName) throws DevonException
    {
        LConfiguration conf = LConfiguration.getInstance();
        String sysValue = conf.getString(PROP_PREFIX + pSystem + PROP_POSTFIX, null);
        String filePath = "";
        if (sysValue == null)
        {
            LExceptionPitcher.throwDevonException("FRM_QRY_001", new String[] { pSystem }, getClass(), 
                    "reset(String pSystem, String fileName)" );
        }

        if (sysValue.endsWith("/") && fileName.startsWith("/"))
        {
            filePath = sysValue + fileName.substring(1);
        }
        else if (!sysValue.endsWith("/") && !fileName.startsWith("/"))
        {
            filePath = sysValue + "/" + fileName;
        }
        else
        {
            filePath = sysValue + fileName;
        }

        String fullFilePath = filePath.endsWith(".sql") ? filePath : filePath + ".sql";

        synchronized(this)
        {
            if (map != null)
            {
                map.remove(fullFilePath);
            }
        }
    }
    
    /**
     * Any notification clears every cached file, not only those under a changed directory.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        reset();
    }
}
