// Stand-in for com.re.common.ODBCAccess of the shared com.re.common library, which is not in this
// repository: one JDBC connection and the prepared statement the caller runs on it.
package com.re.common;

import com.re.common.logger.Log5jImp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ODBCAccess {

	private final Connection connection;
	private PreparedStatement statement;

	public ODBCAccess(Connection connection) {
		this.connection = connection;
	}

	// a second statement on the same object replaces the first
	public void CreatePrepareStatement(String sql) throws SQLException {
		if (statement != null)
			statement.close();
		statement = connection.prepareStatement(sql);
	}

	// any value the callers pass: String, Long, long, int, Double, double, or null
	public void SetField(int index, Object value) throws SQLException {
		statement.setObject(index, value);
	}

	public ResultSet Select() throws SQLException {
		return statement.executeQuery();
	}

	public int InsertUpdate() throws SQLException {
		return statement.executeUpdate();
	}

	// closes the connection, and with it the statement and its results
	public void Disconnect() {
		try {
			connection.close();
		} catch (SQLException e) {
			Log5jImp.getInstance().exception(e, "ODBCAccess: Disconnect");
		}
	}
}
