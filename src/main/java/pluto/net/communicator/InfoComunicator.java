/*
 * Client side of the InfoServer exchange: setInfoBeans, then execute writes the bean to a new
 * socket and blocks until the server's updated copy comes back; killSession closes that socket.
 */
package pluto.net.communicator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import pluto.lang.Tracer;

/**
 * InfoBeans 를 서버로 보내고 처리된 InfoBeans 를 돌려받는다.
 */
public class InfoComunicator {
	private InfoBeans bean = null;
	private Socket socket = null;

	public void setInfoBeans(InfoBeans bean) {
		this.bean = bean;
	}

	public InfoBeans execute() throws Exception {
		socket = new Socket(bean.getServerIP(), bean.getServerPORT());
		ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
		out.writeObject(bean);
		out.flush();
		// Opened only after the flush, because ObjectInputStream reads the peer's stream header on
		// construction, and the server writes its header only after reading the request.
		ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
		return (InfoBeans) in.readObject();
	}

	public void killSession() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			Tracer.error("InfoComunicator", e);
		}
		socket = null;
	}
}
