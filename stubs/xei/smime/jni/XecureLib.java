/*
 * Stand-in for SoftForum XecureExpress's native library (xei.smime.jni.XecureLib): holds the config.
 */
package xei.smime.jni;

import xei.conf.XecureConfig;

public class XecureLib {

	private XecureConfig config;

	public XecureLib(XecureConfig config) {
		this.config = config;
	}

	public XecureConfig getConfig() {
		return config;
	}
}
