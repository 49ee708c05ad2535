/*
 * Thin wrapper over a JDBC ResultSet that can copy the current row into Properties, and that logs
 * rather than throws a failure to close.
 */
package pluto.db;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Properties;

import pluto.lang.Tracer;

public class eMsResultSet {
	private ResultSet rs = null;

	eMsResultSet(ResultSet rs) {
		this.rs = rs;
	}

	public boolean next() throws SQLException {
		return rs.next();
	}

	public String getString(String column) throws SQLException {
		return rs.getString(column);
	}

	/** 현재 행의 모든 컬럼을 레이블(대문자, lower 이면 소문자) 로 넣는다. NULL 은 "" */
	public void putToMap(Properties map, boolean lower) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			String label = meta.getColumnLabel(i);
			String value = rs.getString(i);
			// Keys are column labels, so aliases apply; two columns with the same label keep the
			// later value.
			map.setProperty(lower ? label.toLowerCase() : label.toUpperCase(), value == null ? "" : value);
		}
	}

	public void close() {
		try {
			rs.close();
		} catch (SQLException e) {
			Tracer.error("eMsResultSet", e);
		}
	}
}
