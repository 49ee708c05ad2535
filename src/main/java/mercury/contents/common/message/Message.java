/*
 * Holds one mail part as a named FreeMarker template compiled once at construction;
 * getStringMessage renders it with info1 as the data model, and putStringMessageToStream encodes
 * that text in the mail charset.
 */
package mercury.contents.common.message;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

import freemarker.template.Configuration;
import freemarker.template.Template;

import pluto.lang.eMsLocale;

/**
 * 메일의 한 부분 : 이름과 FreeMarker 템플릿
 */
public class Message {

	private static final Configuration CONFIG = new Configuration(Configuration.VERSION_2_3_33);

	private String contentName;

	private Template template;

	public Message(String contentName, String templateText) throws IOException {
		this.contentName = contentName;
		// Compiling here means template syntax errors surface as IOException from the constructor
		// rather than at send time.
		this.template = new Template(contentName, new StringReader(templateText), CONFIG);
	}

	public String getContentName() {
		return contentName;
	}

	/** info1 (SimpleHash) 을 데이터로 템플릿을 채운다. */
	public String getStringMessage(Object info1, Object info2, Properties schedule) throws Exception {
		StringWriter out = new StringWriter();
		// info2 and schedule are ignored; only info1 feeds the template.
		template.process(info1, out);
		return out.toString();
	}

	/** getStringMessage 의 결과를 MAIL_BASE_CHAR_SET 으로 쓴다. */
	public void putStringMessageToStream(Object info1, Object info2, Properties schedule, OutputStream out) throws Exception {
		out.write(getStringMessage(info1, info2, schedule).getBytes(eMsLocale.MAIL_BASE_CHAR_SET));
	}
}
