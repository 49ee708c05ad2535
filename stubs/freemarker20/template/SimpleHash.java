/*
 * Stand-in for the mail engine's FreeMarker 2.0 copy (freemarker20.template.SimpleHash): FreeMarker
 * 2.3's SimpleHash with the engine's string getters.
 */
package freemarker20.template;

import java.util.Map;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapperBuilder;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateScalarModel;

public class SimpleHash extends freemarker.template.SimpleHash {

	public SimpleHash(Map<?, ?> fields) {
		super(fields, new DefaultObjectWrapperBuilder(Configuration.VERSION_2_3_33).build());
	}

	/** 없으면 null */
	public String getAsString(String key) {
		try {
			TemplateModel value = get(key);
			return value == null ? null : ((TemplateScalarModel) value).getAsString();
		} catch (TemplateModelException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getAsString(String key, String def) {
		String value = getAsString(key);
		return value == null ? def : value;
	}

	public String getAsStringWithError(String key) throws Exception {
		String value = getAsString(key);
		if (value == null) {
			throw new Exception("NO VALUE FOR " + key);
		}
		return value;
	}
}
