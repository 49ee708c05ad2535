/*
 * Supplies system settings from one properties file, read on first use under a lock and kept for
 * the process; getProperties hands out a copy, so callers can add keys without changing the shared
 * settings.
 */
package pluto.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 시스템 설정 : -Dems.config 로 지정한 파일(기본 conf/ems.properties)을 한 번 읽어 둔다.
 */
public class eMsSystem {
	private static Properties CONFIG = null;

	private static synchronized Properties config() {
		if (CONFIG == null) {
			Properties prop = new Properties();
			String path = System.getProperty("ems.config", "conf/ems.properties");
			try (InputStream in = new FileInputStream(path)) {
				prop.load(in);
			} catch (IOException e) {
				// Nothing is cached until a read succeeds, so a missing file makes every lookup
				// throw.
				throw new IllegalStateException("CANNOT READ CONFIG " + path, e);
			}
			CONFIG = prop;
		}
		return CONFIG;
	}

	public static String getProperty(String key) {
		return config().getProperty(key);
	}

	public static String getProperty(String key, String def) {
		return config().getProperty(key, def);
	}

	/** 모든 설정의 사본 */
	public static Properties getProperties() {
		Properties prop = new Properties();
		prop.putAll(config());
		return prop;
	}
}
