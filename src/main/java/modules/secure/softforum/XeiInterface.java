/*
 * Builds shared encryption state once from configuration and uses it to envelope HTML mail bodies.
 * init must run before envelopeMessageHtml, because it creates the config, library, enveloper and
 * template objects and caches the code base, client version, info bytes and control size that each
 * envelope call passes along. Both methods are static and synchronized on the class, so an
 * envelope call cannot overlap an init that is replacing this state.
 */
package modules.secure.softforum;

import java.io.File;
import java.util.Properties;

import xei.conf.Template;
import xei.conf.XecureConfig;
import xei.smime.Enveloper;
import xei.smime.jni.XecureLib;

public class XeiInterface
{
	protected static XecureConfig xconfig = null;
	protected static XecureLib xeilib = null;
	private static Template templ = null;
	private static Enveloper env = null;

	private static String Scode = null;
	private static String Sver = null;

	private static byte [] Info = null;

	private static int width = 0;
	private static int height = 0;

    public XeiInterface(){
    }

	public static synchronized void init(Object tmp) throws Exception 
	{
		Properties prop = (Properties) tmp ;

		// getProperty has no default here, so a missing softforum.config or softforum.template key
		// gives null and the replace call throws NullPointerException before any state is set.
		String conf_file = prop.getProperty("softforum.config").replace('/', File.separatorChar);
		String template_file = prop.getProperty("softforum.template").replace('/', File.separatorChar);

		xconfig = new XecureConfig(conf_file);
		xeilib = new XecureLib(xconfig);
		env = new Enveloper(xconfig);
		templ = new Template(xeilib);

		templ.setTemplate(template_file, "<------>");

		Scode = xconfig.getCodeBase();
		Sver  = xconfig.getClientVersion();
		Info  = xconfig.getBytesInfoPwd();

		width = xconfig.getControlWidth();
		height = xconfig.getControlHeight();
	}

	protected static synchronized byte[] envelopeMessageHtml(String pwd,
	                                         byte [] body_string, int msgid) throws Exception
	{
		return env.envelopeData_HTMLEx(pwd, 0, body_string, width, height,
                 Scode, Sver, Info, 1, 1, msgid);
	}
}
