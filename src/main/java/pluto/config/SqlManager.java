/*
 * Looks up SQL text by GROUP.NAME in an XML properties file named by sql.config, loaded lazily
 * once and cached for all later calls.
 */
package pluto.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * 설정 sql.config 가 가리키는 XML properties 에서 GROUP.NAME 으로 쿼리를 읽는다.
 */
public class SqlManager {
	private static Properties QUERIES = null;

	private static synchronized Properties queries() {
		if (QUERIES == null) {
			Properties prop = new Properties();
			String path = eMsSystem.getProperty("sql.config", "conf/sql.xml");
			try (InputStream in = new FileInputStream(path)) {
				prop.loadFromXML(in);
			} catch (IOException e) {
				throw new IllegalStateException("CANNOT READ SQL " + path, e);
			}
			// Cached only after a full load, so a failed read throws IllegalStateException and is
			// retried on the next call.
			QUERIES = prop;
		}
		return QUERIES;
	}

	public static String getQuery(String group, String name) {
		return queries().getProperty(group + "." + name);
	}

	/** ';' 로 나눈 쿼리 목록 (빈 조각도 남긴다) */
	public static List getMultiQuery(String group, String name) {
		String query = getQuery(group, name);
		// Limit -1 keeps trailing empty pieces: "a;b;" gives [a, b, ""]; a missing query gives an
		// empty list.
		return query == null ? new ArrayList() : new ArrayList(Arrays.asList(query.split(";", -1)));
	}
}
