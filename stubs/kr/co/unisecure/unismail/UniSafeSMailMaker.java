/*
 * Stand-in for the UniSecure mail maker (kr.co.unisecure.unismail.UniSafeSMailMaker). Its licence
 * stays in force: there is no valid licence here, so init refuses every file and every other
 * member refuses the same way.
 */
package kr.co.unisecure.unismail;

public class UniSafeSMailMaker {

	public UniSafeSMailMaker() throws Exception {
		refuse();
	}

	public static void init(String licenceFile) throws Exception {
		refuse();
	}

	public static void setUseJNI() throws Exception {
		refuse();
	}

	public void setTemplate(String template) throws Exception {
		refuse();
	}

	public String combineStrSetToEncHtmlStr(String html, AttachsSet attachs, boolean encrypt, String notice, String pwd) throws Exception {
		return refuse();
	}

	public String htmlStrToEncHtmlStr(String html, String notice, String pwd) throws Exception {
		return refuse();
	}

	private static String refuse() throws Exception {
		throw new Exception("UniSafeSMailMaker: no valid licence");
	}
}
