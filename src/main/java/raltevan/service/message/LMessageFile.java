/*
 * Serves message texts from .properties files in a configured directory, with one bundle per
 * locale. initialize reads the spec's charset, bundle base name and directory from configuration
 * and builds a URLClassLoader over that directory. ResourceBundle then loads the files through
 * that loader using LATIN1_CONTROL. getOriginalMessage fills resourceBundleMap lazily, one locale
 * at a time, while loadAll builds a full locale-to-bundle map from the directory listing, which
 * setData later installs in place of that cache. Each value is decoded again from its raw bytes
 * with the spec charset before it is returned or displayed, and refresh rereads configuration and
 * empties the cache.
 */
package raltevan.service.message;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.exception.LRuntimeException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.LConfigUtil;
import devon.core.util.LNullUtils;
import devon.core.util.file.LFileUtil;
import devon.core.util.locale.LLocale;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;

public class LMessageFile extends LAbstractMessage {

    /**
     * Maps a locale string (as from Locale.toString, e.g. ko_KR, or empty for the root bundle) to
     * its ResourceBundle; lookup and display share it, it is filled lazily, and setData and
     * refresh replace it whole.
     */
    private Map resourceBundleMap = new HashMap();

    /**
     * Charset used to decode the raw Latin-1 bytes of each value; it is LConfigUtil.getEncoding()
     * when the spec sets none.
     */
    private String charsetName;

    private String directory;

    /**
     * Loader whose single URL is the message directory, so that getBundle can find the .properties
     * files kept there; loadAll and refresh replace it.
     */
    private URLClassLoader classLoader;

    /**
     * Kept so that refresh can run initialize again under the same configuration key.
     */
    private String spec;

    /**
     * Reads the .properties files as ISO-8859-1 (Java 9 and later read them as UTF-8 first), so
     * that the values keep the files' raw bytes for the decoding with the configured charset.
     */
    private static final ResourceBundle.Control LATIN1_CONTROL = new ResourceBundle.Control() {
        public List<String> getFormats(String baseName) {
            return FORMAT_PROPERTIES;
        }

        public ResourceBundle newBundle(String baseName, Locale locale, String format,
                ClassLoader loader, boolean reload) throws IOException {
            // A null result makes ResourceBundle move on to the next candidate locale instead of
            // failing at this one.
            InputStream in = loader.getResourceAsStream(toResourceName(toBundleName(baseName, locale), "properties"));
            if (in == null) {
                return null;
            }
            try {
                return new PropertyResourceBundle(new InputStreamReader(in, "ISO-8859-1"));
            } finally {
                in.close();
            }
        }
    };

    public LMessageFile(String spec) throws DevonException {
        super(spec);
        this.initialize(spec);
    }

    /**
     * Each setting is read under /devon/framework/message/spec<spec>/...; for spec main, the base
     * name comes from .../spec<main>/resource-name and defaults to message. The class loader is
     * built last because it needs directory, and it throws FRM_MSG_014 when that directory does
     * not exist.
     */
    private void initialize(String spec) throws DevonException {
        this.spec = spec;
        LConfiguration conf = LConfiguration.getInstance();
        this.charsetName = conf.getString("/devon/framework/message/spec<"
                + spec + ">/charset", LConfigUtil.getEncoding());
        this.baseName = conf.getString("/devon/framework/message/spec<"
                + spec + ">/resource-name", "message");
        this.directory = conf.getString("/devon/framework/message/spec<"
                + spec + ">/directory", "#home/message");
        this.classLoader = this.newUrlClassLoader();
    }

    /**
     * Uses the current LLocale locale and the spec's own charset.
     */
    public String getOriginalMessage(String messageCode) {
        return getOriginalMessage(messageCode, LLocale.getLocale(), this.charsetName);
    }

    /**
     * The lookup for a given locale and charset (LMessageFileSource passes those of its manage
     * type); an empty charset is the spec's.
     */
    String getOriginalMessage(String messageCode, Locale locale, String charsetName) {
        String message = null;
		ResourceBundle resourceBundle = null;
		if (LNullUtils.isNone(charsetName)) {
			charsetName = this.charsetName;
		}

		try {
            // The cache is keyed by locale.toString(), and a bundle is stored only when
            // getResourceBundle succeeds, so a failed load is tried again on the next call while
            // this call returns the code itself.
            if (!this.resourceBundleMap.containsKey(locale.toString())) {
                this.resourceBundleMap.put(locale.toString(),
                        this.getResourceBundle(locale, this.classLoader));
            }
            resourceBundle = (ResourceBundle) this.resourceBundleMap
                    .get(locale.toString());
        } catch (DevonException e) {
            return messageCode;
        }

        try {
			if(LNullUtils.isNone(charsetName)) {
				// Values were read as ISO-8859-1, so getBytes("8859_1") gives back the file's
				// bytes; a UTF-8 file holding C3 A9 yields two Latin-1 chars, which decode as
				// UTF-8 into the single char é. This branch runs only when both the argument and
				// the spec charset are empty.
				message = new String(resourceBundle.getString(messageCode)
                    .getBytes("8859_1"),LConfigUtil.getEncoding());
			} else {
				message = new String(resourceBundle.getString(messageCode)
                    .getBytes("8859_1"),charsetName);
			}
		} catch (java.io.UnsupportedEncodingException e) {
			 // An unknown charset is only logged, and message stays null as the return value.
			 LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(),

			 "getOriginalMessage(String messageCode)", "FRM_MSG_007",
			 LLogUtils.getBundleMessage("FRM_MSG_007")+" : "+e));
		} catch (MissingResourceException mre) {
			// A code absent from the bundle and its parents is returned as is, so callers still
			// receive a printable string.
			message = messageCode;
			 LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(),

			 "getOriginalMessage(String messageCode)", "FRM_MSG_008",
			 LLogUtils.getBundleMessage("FRM_MSG_008")+" : "+mre));
		}

		return message;
	}

    public Object load(String spec, Object[] args) throws DevonException {
        // Single-message loading does not apply to file specs; the runtime exception FRM_MSG_020
        // is always thrown.
        throw new LRuntimeException(LLogUtils.getBundleMessage("FRM_MSG_020"));
    }

    /**
     * Builds a fresh snapshot without touching resourceBundleMap: first a new class loader, then
     * one bundle per locale found by getLocaleMap. The bundles are returned under message_data,
     * beside an empty attribute_data map, for setData to install. A bundle that cannot be loaded
     * aborts the whole load with FRM_MSG_010.
     */
    public Object loadAll() throws DevonException {
        this.classLoader = this.newUrlClassLoader();
        Map tempMap = new HashMap();
        Map resourceBundleMap = new HashMap();
        Map localeMap = this.getLocaleMap();
        Set keySet = localeMap.keySet();
        for (Iterator ir = keySet.iterator(); ir.hasNext();) {
            String localeString = (String) ir.next();
            Locale locale = null;
            // The locale string is split at its first underscore: ko_KR gives language ko and
            // country KR, ko gives language ko alone, and the empty string gives the root locale.
            if (localeString.indexOf('_') > -1) {
                locale = new Locale(localeString.substring(0, localeString
                        .indexOf('_')), localeString.substring(localeString
                        .indexOf('_') + 1, localeString.length()));
            } else {
				locale = new Locale(localeString);
			}
			resourceBundleMap.put(localeString, this.getResourceBundle(locale,this.classLoader));
		}
	    tempMap.put("raltevan.service.message.message_data", resourceBundleMap);
	    tempMap.put("raltevan.service.message.attribute_data", new HashMap());
		return tempMap;
	}

    /**
     * Any failure from getBundle, a missing bundle included, is rethrown as FRM_MSG_010 naming
     * baseName_locale, e.g. message_ko_KR.
     */
    private ResourceBundle getResourceBundle(Locale locale,
            URLClassLoader classLoader) throws DevonException {
        ResourceBundle resourceBundle = null;
        try {
            resourceBundle = ResourceBundle.getBundle(this.baseName, locale,
                    classLoader, LATIN1_CONTROL);
        } catch (Exception e) {
			LExceptionPitcher.throwDevonException("FRM_MSG_010", new String[]{this.baseName+"_"+locale}, this.getClass(), "getResourceBundle()", e);
		}
		return resourceBundle;
	}

    /**
     * Lists the message directory and collects the locale suffixes of the files that belong to
     * baseName; the map serves as a set, so every value is null.
     */
    private Map getLocaleMap() {
        Map localeMap = new HashMap();
        File dirFile = new File(this.directory);
        File[] resourceBundleFiles = dirFile.listFiles();
        for (int inx = 0; inx < resourceBundleFiles.length; inx++) {
            File resourceBundleFile = resourceBundleFiles[inx];
            String resourceBundleName = resourceBundleFile.getName();
            String onlyResourceBundleName = LFileUtil
                    .getWithoutExtension(resourceBundleName);
            // For message_ko_KR.properties, the locale runs from after the first underscore up to
            // .properties, giving ko_KR, and the prefix before that underscore, message, must
            // equal baseName. A name with an underscore but without .properties is skipped.
            if (onlyResourceBundleName.indexOf('_') > -1) {
                int endIndex = resourceBundleName.indexOf(".properties");
                if (endIndex < 0) {
                    continue;
                }
                String locale = resourceBundleName.substring(
                        onlyResourceBundleName.indexOf('_') + 1, endIndex);
                String noLocaleResourceBundleName = resourceBundleName
                        .substring(0, onlyResourceBundleName.indexOf('_'));
                if (this.baseName.equals(noLocaleResourceBundleName)) {
                    localeMap.put(locale, null);
                }
            } else if (this.baseName.equals(onlyResourceBundleName)) {
                localeMap.put("", null);
            }
        }
        return localeMap;
    }

    /**
     * Checks first that the directory exists (FRM_MSG_014), then wraps it as a single-URL loader;
     * a failure at that step is rethrown as FRM_MSG_016, carrying the URL if it was built.
     */
    private URLClassLoader newUrlClassLoader() throws DevonException {
        URLClassLoader classLoader = null;
        File file = new File(this.directory);
		if(!file.exists()) {
			LExceptionPitcher.throwDevonException("FRM_MSG_014", new String[]{baseName+"_"+LLocale.getLocale()}, this.getClass(), "getResourceBundle()");
		}

		URL[] urls = null;
		try {
			urls = new URL[] { file.toURL() };
			classLoader = URLClassLoader.newInstance(urls);
		} catch (Exception e) {
			if(urls != null && urls.length > 0) {
				LExceptionPitcher.throwDevonException("FRM_MSG_016", new String[]{urls[0].toString()}, this.getClass(), "newClassLoader()", e);
			} else {
				LExceptionPitcher.throwDevonException("FRM_MSG_016", new String[]{"Null URL"}, this.getClass(), "newClassLoader()", e);
			}
		}
		return classLoader;
	}

    /**
     * Installs a map built by loadAll as the live cache, replacing any entries added lazily, and
     * returns the total key count. ResourceBundle.keySet includes parent keys, so a key defined in
     * the root file is counted once for each locale that inherits it.
     */
    protected int setData(Object data) throws DevonException {
        int size = 0;
        Map resourceBundleMap = (Map) ((HashMap) data)
                .get("raltevan.service.message.message_data");
        this.resourceBundleMap = resourceBundleMap;
        Set keySet = resourceBundleMap.keySet();
        for (Iterator ir = keySet.iterator(); ir.hasNext();) {
            Object key = ir.next();
            ResourceBundle resourceBundle = (ResourceBundle) resourceBundleMap
                    .get(key);
            Set keySet2 = resourceBundle.keySet();
            size = size + keySet2.size();
        }
        return size;
    }

    protected LMultiData display(String messageKey) {
        String value = null;
        String locale = null;
        String code = null;

        // A key with a locale part, such as ko_KR plus a code, selects that locale's bundle; a key
        // with one part looks in the root bundle, stored under the empty string.
        String[] keyArray = this.divideMessageKey(messageKey);
        if (keyArray.length == 2) {
            locale = keyArray[0];

            code = keyArray[1];
        } else {
            locale = "";
            code = keyArray[0];
        }
        ResourceBundle resourceBundle = (ResourceBundle) this.resourceBundleMap
                .get(locale);
        try {
			// Only locales already in the cache can be shown; when the bundle is absent, value
			// stays null and an empty LMultiData is returned.
			if(resourceBundle != null) {
				if(LNullUtils.isNone(charsetName)) {
					value = new String(resourceBundle.getString(code).getBytes("8859_1"),LConfigUtil.getEncoding());
				} else {
					value = new String(resourceBundle.getString(code).getBytes("8859_1"),this.charsetName);
				}
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new LRuntimeException(LLogUtils.getBundleMessage("FRM_MSG_007"));
		}
		LMultiData mdata =  new LMultiData();
		if (value!=null){
			// The key is echoed as locale:code, e.g. ko_KR:MSG001, or :MSG001 for the root bundle.
			mdata.addString("key",locale+":"+code);
			mdata.addString("value", value);
			mdata.addString("type", "file");
		}
		return mdata;
	}

    /**
     * Lists each cached locale with every key its bundle reports, inherited keys included, each
     * decoded as in display. Any failure, an unknown charset included, comes out as FRM_MSG_021.
     */
    protected LMultiData displayAll() {
        LMultiData mdata =  new LMultiData();
        Set keySet = this.resourceBundleMap.keySet();
        Iterator ir = keySet.iterator();
        try {
            while (ir.hasNext()) {
                String locale = (String) ir.next();
                ResourceBundle resourceBundle = (ResourceBundle) this.resourceBundleMap.get(locale);
                Set keySet2 = resourceBundle.keySet();
                Iterator itr = keySet2.iterator();
                while (itr.hasNext()) {
                    String messageCode = (String) itr.next();
                    String value = null;

                    try {
						if(LNullUtils.isNone(charsetName)) {
							value = new String(resourceBundle.getString(messageCode).getBytes("8859_1"),LConfigUtil.getEncoding());
						} else {
							value = new String(resourceBundle.getString(messageCode).getBytes("8859_1"),this.charsetName);
						}
					} catch (java.io.UnsupportedEncodingException e) {
						throw new LRuntimeException(LLogUtils.getBundleMessage("FRM_MSG_007"));
					}
					mdata.addString("key",locale+":"+messageCode);
					mdata.addString("value", value);
					mdata.addString("type", "file");
				}
			}
			return mdata;
		} catch(Exception e) {
			throw new LRuntimeException(LLogUtils.getBundleMessage("FRM_MSG_021"));
		}
	}

	public void loadMessage() throws DevonException {
        // Always fails with FRM_MSG_011; here loading happens lazily per locale or through loadAll
        // and setData.
        LExceptionPitcher.throwDevonException("FRM_MSG_011",
                this.getClass(), "loadMessage()");
	}

    public void refresh() throws DevonException {
        // Configuration and the class loader are reloaded, then the bundles cached here and in
        // ResourceBundle for the old class loader are dropped, so every bundle is read again.
        ClassLoader oldClassLoader = this.classLoader;
        this.initialize(this.spec);

		// clearCache needs the loader captured before initialize, because the stale bundles are
		// cached only under that old loader.
		ResourceBundle.clearCache(oldClassLoader);
		this.resourceBundleMap = new HashMap();
    }

    protected LData getOriginalAttributeData(String attributeCode)
            throws DevonException {
        // Attribute data is not kept for file specs, and loadAll supplies only an empty attribute
        // map.
        LExceptionPitcher.throwRuntimeException("FRM_MSG_025", this.getClass(),
                "getOriginalAttribute(String attributeCode)");
        return null;
    }
}
