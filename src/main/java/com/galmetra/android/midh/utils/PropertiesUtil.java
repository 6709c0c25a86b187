/*
 * Reads .properties files through the thread's context class loader and keeps each result in a
 * static map keyed by file name. The first lookup for a name loads the file, and later lookups
 * reuse the same Properties object, which is never evicted.
 */
package com.galmetra.android.midh.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PropertiesUtil {
	private static Map<String, Properties> propertiesCache = new HashMap<String, Properties>();
	
	private static Properties readFromPropertyFile(String fileName) {
		Properties properties = null;
		InputStream in;
		try {
			in = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
			properties = new Properties();
			// If an IOException occurs, the Properties created so far is still returned and
			// cached. A file that is not on the class path gives empty Properties.
			if (in != null) {
				properties.load(in);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return properties;
	}
	
	public static String getProperty(String fileName, String key) {
		Properties properties = getProperties(fileName);
		return properties == null ? null : properties.getProperty(key);
	}
	
	/**
	 * The file's value replaces defaultValue only when the key exists. If the Properties were
	 * null, null is returned even when a default was given.
	 */
	public static String getProperty(String fileName, String key, String defaultValue) {
		Properties properties = getProperties(fileName);
		if (properties == null) {
			defaultValue = null;
		} else {
			String value = properties.getProperty(key);
			if (value != null) {
				defaultValue = value;
			}
		}
		return defaultValue;
	}
	
	private static Properties getProperties(String fileName) {
		// The lookup uses the exact file name string, so two spellings of the same path are loaded
		// and cached separately.
		Properties result = propertiesCache.get(fileName);
		if (result == null) {
			result = readFromPropertyFile(fileName);
			propertiesCache.put(fileName, result);
		}
		return result;
	}
}
