package mercury.contents.common.body;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;

import freemarker20.template.SimpleHash;
import mercury.contents.common.message.Message;
import standin.PasswordCipher;
import support.TestEnv;

/** What the secure body tests share: settings before any body class loads, and the example's parts. */
abstract class SecureBodyTesting {
	static Path dir;

	@BeforeAll
	static void settings() throws Exception {
		dir = Files.createTempDirectory("secure");
		TestEnv.use(props("mail.base.charset", "UTF-8", "charset", "UTF-8", "crypto.key", "0123456789abcdef"));
	}

	static Properties props(String... pairs) {
		Properties prop = new Properties();
		for (int i = 0; i < pairs.length; i += 2) {
			prop.setProperty(pairs[i], pairs[i + 1]);
		}
		return prop;
	}

	static SimpleHash hash(String... pairs) {
		return new SimpleHash(props(pairs));
	}

	/** message 0 is the body, the others attachments named part1.html ...; typed so getSecureMailBody is reachable */
	static SecureMailBody body(SecureMailBody body, String... templates) throws Exception {
		for (int i = 0; i < templates.length; i++) {
			body.myMessages.add(new Message("part" + i + ".html", templates[i]));
		}
		return body;
	}

	static String file(String name, String text) throws Exception {
		return Files.writeString(dir.resolve(name), text).toString();
	}

	static String sealed(String pwd, String text) throws Exception {
		return PasswordCipher.seal(pwd, text.getBytes(StandardCharsets.UTF_8));
	}
}
