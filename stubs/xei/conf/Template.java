/*
 * Stand-in for SoftForum XecureExpress's Template: reads the HTML template the enveloped object
 * goes into (at the marker) and hands it to the library's config.
 */
package xei.conf;

import java.nio.file.Files;
import java.nio.file.Paths;

import xei.smime.jni.XecureLib;

public class Template {

	private XecureLib lib;

	public Template(XecureLib lib) {
		this.lib = lib;
	}

	public void setTemplate(String file, String marker) throws Exception {
		lib.getConfig().template = new String(Files.readAllBytes(Paths.get(file)), "UTF-8");
		lib.getConfig().marker = marker;
	}
}
