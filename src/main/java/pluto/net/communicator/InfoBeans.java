/*
 * Serializable request and response: the client sets handler, server address and arguments, the
 * server runs the handler against it, and the same object comes back with whatever the handler
 * changed. Everything put in args must be serializable.
 */
package pluto.net.communicator;

import java.io.Serializable;
import java.util.Properties;

/**
 * InfoComunicator 와 InfoServer 가 주고받는 요청/응답
 */
public class InfoBeans implements Serializable {
	private static final long serialVersionUID = 1L;

	private Properties args = new Properties();
	private String handler = null;
	private String serverIP = null;
	/**
	 * InfoComunicator uses serverIP and serverPORT to open its socket.
	 */
	private int serverPORT = 0;

	public Properties getArgs() {
		return args;
	}

	public void setArgs(Properties args) {
		this.args = args;
	}

	public String getHandler() {
		return handler;
	}

	public void setHandler(String handler) {
		this.handler = handler;
	}

	public String getServerIP() {
		return serverIP;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public int getServerPORT() {
		return serverPORT;
	}

	public void setServerPORT(int serverPORT) {
		this.serverPORT = serverPORT;
	}

	public String getProperty(String key) {
		return args.getProperty(key);
	}

	public String getProperty(String key, String def) {
		return args.getProperty(key, def);
	}
}
