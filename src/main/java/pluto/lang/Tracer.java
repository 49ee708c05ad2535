/*
 * Routes all logging through one slf4j logger named pluto, prefixing messages with the caller tag
 * in brackets; the placeholder forms leave formatting to slf4j.
 */
package pluto.lang;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 공통 로그 출력 (slf4j)
 */
public class Tracer {
	private static final Logger log = LoggerFactory.getLogger("pluto");

	public static void info(String msg) {
		log.info(msg);
	}

	public static void info(String who, String msg) {
		log.info("[{}] {}", who, msg);
	}

	public static void debug(String msg) {
		log.debug(msg);
	}

	public static void debug(String who, String msg) {
		log.debug("[{}] {}", who, msg);
	}

	public static void debug(Object who, String what, Object value) {
		log.debug("[{}] {} : {}", who, what, value);
	}

	public static void error(String who, Throwable thw) {
		// The tag is concatenated so that the Throwable is passed as the exception argument and
		// its stack trace is logged.
		log.error("[" + who + "]", thw);
	}

	public static void error(String who, String msg) {
		log.error("[{}] {}", who, msg);
	}

	public static void error(Throwable thw) {
		log.error(thw.toString(), thw);
	}
}
