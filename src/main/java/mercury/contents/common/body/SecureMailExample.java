/*
 * Drives one secure body class as the engine would: the static init gets the settings file, then
 * an instance gets the template files as its messages, and getSecureMailBody's result for the
 * recipient and schedule properties is printed.
 */
package mercury.contents.common.body;

import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import freemarker20.template.SimpleHash;

import mercury.contents.common.message.Message;

/**
 * 보안메일 예제 : 엔진이 하는 만큼만 한다.
 * 인자 : 본문 클래스, 설정 파일, 수신자 항목 파일, 스케줄 파일, 본문 템플릿 [첨부 템플릿 ...]
 */
public class SecureMailExample {

	public static void main(String[] args) throws Exception {
		Class<?> type = Class.forName(args[0]);
		try {
			// init is static, so it is invoked on null before any instance exists.
			type.getMethod("init", Object.class).invoke(null, load(args[1]));
		} catch (InvocationTargetException e) {
			// Rethrows what init itself threw instead of the reflection wrapper.
			throw (Exception) e.getCause();
		}
		SecureMailBody body = (SecureMailBody) type.getDeclaredConstructor().newInstance();
		for (int i = 4; i < args.length; i++) {
			body.myMessages.add(new Message(Paths.get(args[i]).getFileName().toString(), Files.readString(Paths.get(args[i]))));
		}
		System.out.println(body.getSecureMailBody(new SimpleHash(load(args[2])), null, load(args[3])));
	}

	private static Properties load(String file) throws Exception {
		Properties prop = new Properties();
		try (Reader in = Files.newBufferedReader(Paths.get(file))) {
			prop.load(in);
		}
		return prop;
	}
}
