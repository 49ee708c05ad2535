/*
 * Shared helpers for the tests. Settings are loaded from conf/ems.properties, changed by the
 * caller and stored in a temp file named by the ems.config system property. On top of that it
 * starts the communicator server in a daemon thread and waits for its port. It also sends single
 * requests through InfoComunicator, runs a fake FTP server with one account and reads its files.
 * Finally it runs SQL over plain JDBC using the db.url, db.user and db.password settings.
 */
package support;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import pluto.config.eMsSystem;
import pluto.net.communicator.InfoBeans;
import pluto.net.communicator.InfoComunicator;
import pluto.net.communicator.InfoServer;

/** Settings, servers and database for the tests: conf/ems.properties with overrides. */
public class TestEnv {

	public static Properties settings() throws Exception {
		// A fresh copy on each call, so one test's overrides do not leak into another's settings
		// object.
		Properties prop = new Properties();
		try (InputStream in = new FileInputStream("conf/ems.properties")) {
			prop.load(in);
		}
		return prop;
	}

	/** Must run before the first eMsSystem call of the JVM. */
	public static void use(Properties prop) throws Exception {
		// Each call writes a new temp file, and ems.config is left pointing at the last one.
		Path file = Files.createTempFile("ems", ".properties");
		try (OutputStream out = new FileOutputStream(file.toFile())) {
			prop.store(out, null);
		}
		System.setProperty("ems.config", file.toString());
	}

	public static int freePort() throws Exception {
		// Binding port 0 makes the OS pick a free port; the socket is closed again before the
		// number is returned.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** The communicator server the README's way, on setting server.port. */
	public static void startInfoServer() throws Exception {
		// InfoServer.main keeps serving, so it runs in its own thread; as a daemon it does not
		// keep the JVM alive after the tests.
		Thread server = new Thread(() -> {
			try {
				InfoServer.main(new String[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		server.setDaemon(true);
		server.start();
		int port = Integer.parseInt(eMsSystem.getProperty("server.port"));
		// Tries to connect up to 100 times, 100 ms apart, and returns on the first accepted
		// connection; after about 10 s it returns anyway, leaving any failure to the first send.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("localhost", port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	/** One request to the communicator server; the answered args. */
	public static Properties send(String handler, String... keyValues) throws Exception {
		InfoBeans bean = new InfoBeans();
		// keyValues alternate key and value; an odd count throws ArrayIndexOutOfBoundsException
		// when reading the last value.
		for (int i = 0; i < keyValues.length; i += 2) {
			bean.getArgs().setProperty(keyValues[i], keyValues[i + 1]);
		}
		bean.setHandler(handler);
		bean.setServerIP("localhost");
		bean.setServerPORT(Integer.parseInt(eMsSystem.getProperty("server.port")));
		InfoComunicator comm = new InfoComunicator();
		comm.setInfoBeans(bean);
		try {
			// The reply bean's args are returned, and killSession runs even when execute throws.
			return comm.execute().getArgs();
		} finally {
			comm.killSession();
		}
	}

	/** FTP server with user ems/ems, home /home/ems. */
	public static FakeFtpServer startFtp(int port) {
		FakeFtpServer ftp = new FakeFtpServer();
		// Port 0 asks for a free port; callers read the chosen one back with getServerControlPort.
		ftp.setServerControlPort(port);
		UnixFakeFileSystem fs = new UnixFakeFileSystem();
		fs.add(new DirectoryEntry("/home/ems"));
		ftp.setFileSystem(fs);
		ftp.addUserAccount(new UserAccount("ems", "ems", "/home/ems"));
		ftp.start();
		// FakeFtpServer.start returns before the server is listening, so this spins until
		// isStarted reports true.
		while (!ftp.isStarted()) {
			Thread.yield();
		}
		return ftp;
	}

	public static byte[] ftpFile(FakeFtpServer ftp, String path) throws Exception {
		// A missing path gives null, while a directory at the path fails the cast with
		// ClassCastException.
		FileEntry entry = (FileEntry) ftp.getFileSystem().getEntry(path);
		if (entry == null) {
			return null;
		}
		try (InputStream in = entry.createInputStream()) {
			return in.readAllBytes();
		}
	}

	public static Connection db() throws Exception {
		Properties prop = settings();
		// A new connection per call, built from settings re-read from conf/ems.properties, not
		// from any overrides.
		return DriverManager.getConnection(prop.getProperty("db.url"), prop.getProperty("db.user"), prop.getProperty("db.password"));
	}

	/**
	 * Binds params as strings in order and returns the first column of the first row as a string,
	 * or null when no row matches.
	 */
	public static String queryOne(String sql, String... params) throws Exception {
		try (Connection conn = db(); java.sql.PreparedStatement st = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				st.setString(i + 1, params[i]);
			}
			java.sql.ResultSet rs = st.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	public static void update(String sql) throws Exception {
		try (Connection conn = db()) {
			// Nothing is bound here, so callers pass complete SQL such as DDL or literal inserts.
			conn.createStatement().executeUpdate(sql);
		}
	}
}
