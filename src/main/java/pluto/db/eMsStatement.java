/*
 * Runs SQL on one connection, either as plain text through a single Statement or through prepare,
 * which expands placeholders from Properties into a PreparedStatement. Only the latest
 * PreparedStatement is kept: each prepare closes the previous one, and close releases both.
 */
package pluto.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import pluto.lang.Tracer;

public class eMsStatement {
	private Connection conn = null;
	private Statement stmt = null;
	private PreparedStatement prepared = null;

	eMsStatement(Connection conn) throws SQLException {
		this.conn = conn;
		this.stmt = conn.createStatement();
	}

	public eMsResultSet executeQuery(String sql) throws SQLException {
		return new eMsResultSet(stmt.executeQuery(sql));
	}

	public int executeUpdate(String sql) throws SQLException {
		return stmt.executeUpdate(sql);
	}

	public boolean execute(String sql) throws SQLException {
		return stmt.execute(sql);
	}

	public eMsResultSet executeQuery(String sql, Properties values, String open, String close) throws SQLException {
		return new eMsResultSet(prepare(sql, values, open, close).executeQuery());
	}

	public int executeUpdate(String sql, Properties values, String open, String close) throws SQLException {
		return prepare(sql, values, open, close).executeUpdate();
	}

	/**
	 * '${KEY}' 는 바인드 변수 ? 로, 따옴표 없는 ${KEY} (테이블 이름 등) 는 값 그대로 쓴다.
	 */
	private PreparedStatement prepare(String sql, Properties values, String open, String close) throws SQLException {
		StringBuilder text = new StringBuilder(sql.length());
		List<String> params = new ArrayList<String>();
		int pos = 0;
		int start = 0;
		// Scans for open markers left to right; an open with no later close stops the scan, and
		// the rest is copied as is.
		while ((start = sql.indexOf(open, pos)) >= 0) {
			int end = sql.indexOf(close, start + open.length());
			if (end < 0) {
				break;
			}
			// An absent key gives "", whether bound or inlined.
			String value = values.getProperty(sql.substring(start + open.length(), end), "");
			// Quoted only when a quote sits directly before open and directly after close; with
			// open "${" and close "}", NAME='${N}' becomes NAME=? with N's value bound, while FROM
			// ${T} inlines T's value.
			boolean quoted = start > 0 && sql.charAt(start - 1) == '\'' && sql.startsWith("'", end + close.length());
			if (quoted) {
				text.append(sql, pos, start - 1).append('?');
				params.add(value);
				// The extra 1 skips the closing quote, just as start - 1 above dropped the opening
				// one.
				pos = end + close.length() + 1;
			} else {
				text.append(sql, pos, start).append(value);
				pos = end + close.length();
			}
		}
		text.append(sql.substring(pos));
		Tracer.debug("eMsStatement", "SQL", text);
		if (prepared != null) {
			prepared.close();
		}
		prepared = conn.prepareStatement(text.toString());
		for (int i = 0; i < params.size(); i++) {
			// JDBC parameter indexes start at 1, in the order the quoted keys appeared.
			prepared.setString(i + 1, params.get(i));
		}
		return prepared;
	}

	public void close() {
		try {
			if (prepared != null) {
				prepared.close();
			}
			stmt.close();
		} catch (SQLException e) {
			Tracer.error("eMsStatement", e);
		}
	}
}
