/*
 * Hands out JDBC connections wrapped as eMsConnection, reusing ones returned through release and
 * opening a new one from db.url, db.user and db.password when none is idle or the idle one is
 * closed.
 */
package pluto.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedList;

import pluto.config.eMsSystem;

/**
 * JDBC 연결 풀 (설정 db.url, db.user, db.password)
 */
public class ConnectionPool {
	private static final LinkedList<Connection> IDLE = new LinkedList<Connection>();
	private static int COUNT = 0;

	public static eMsConnection getConnection() throws SQLException {
		Connection conn = null;
		synchronized (IDLE) {
			conn = IDLE.poll();
		}
		if (conn == null || conn.isClosed()) {
			conn = DriverManager.getConnection(eMsSystem.getProperty("db.url"),
					eMsSystem.getProperty("db.user"), eMsSystem.getProperty("db.password"));
		}
		// COUNT only numbers the wrapper's name; it does not limit connections.
		return new eMsConnection(conn, "eMsConnection" + (++COUNT));
	}

	static void release(Connection conn) {
		synchronized (IDLE) {
			IDLE.add(conn);
		}
	}
}
