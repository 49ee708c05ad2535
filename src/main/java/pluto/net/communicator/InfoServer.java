/*
 * Listens on server.port (default 9991) and serves each connection on its own thread: it reads one
 * InfoBeans, instantiates its handler class by name with a no-argument constructor, runs it, and
 * writes the bean back.
 */
package pluto.net.communicator;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import pluto.config.eMsSystem;
import pluto.lang.Tracer;

/**
 * 설정 server.port 에서 InfoBeans 요청을 받아 handler 의 InfoActor 를 실행하고 결과를 돌려준다.
 */
public class InfoServer {

	public static void main(String[] args) throws Exception {
		ServerSocket server = new ServerSocket(Integer.parseInt(eMsSystem.getProperty("server.port", "9991")));
		Tracer.info("InfoServer", "LISTEN " + server.getLocalPort());
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	private static void serve(Socket socket) {
		try (Socket s = socket) {
			InfoBeans bean = (InfoBeans) new ObjectInputStream(s.getInputStream()).readObject();
			try {
				InfoActor actor = (InfoActor) Class.forName(bean.getHandler()).getDeclaredConstructor().newInstance();
				actor.execute(bean);
			} catch (Exception e) {
				// A failing handler is only logged; the reply is still sent, carrying whatever the
				// handler set before failing.
				Tracer.error("InfoServer " + bean.getHandler(), e);
			}
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.writeObject(bean);
			out.flush();
		} catch (Exception e) {
			Tracer.error("InfoServer", e);
		}
	}
}
