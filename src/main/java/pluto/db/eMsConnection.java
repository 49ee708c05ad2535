/*
 * Named wrapper over one JDBC connection that makes eMsStatement objects and returns the
 * connection to ConnectionPool on recycle.
 */
package pluto.db;

import java.sql.Connection;
import java.sql.SQLException;

import pluto.lang.Name;

public class eMsConnection extends Name {
	private Connection conn = null;

	eMsConnection(Connection conn, String name) {
		this.conn = conn;
		setName(name);
	}

	public eMsStatement createStatement() throws SQLException {
		return new eMsStatement(conn);
	}

	public void recycleStatement(eMsStatement stmt) {
		stmt.close();
	}

	/** 연결을 풀로 돌려준다. */
	public void recycle() {
		if (conn != null) {
			ConnectionPool.release(conn);
		}
		// Clearing the field makes a second recycle a no-op instead of pooling the same connection
		// twice.
		conn = null;
	}
}
