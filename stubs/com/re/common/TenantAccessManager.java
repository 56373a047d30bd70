// Stand-in for com.re.common.TenantAccessManager of the shared com.re.common library, which is not in this
// repository: one database holds every tenant, and each call gets a JDBC connection of its own to it.
// Settings: system properties db.url, db.user and db.password.
package com.re.common;

import com.re.common.logger.Log5jImp;

import java.sql.DriverManager;
import java.sql.SQLException;

public class TenantAccessManager {

	public static final int READ_CONNECTION = 0;
	public static final int WRITE_CONNECTION = 1;

	private static final TenantAccessManager cInstance = new TenantAccessManager();

	public static TenantAccessManager getInstance() {
		return cInstance;
	}

	// read and write connections go to the same database; null when it can't connect
	public ODBCAccess getODBCAccess(Long tenantId, int connectionType) {
		try {
			return new ODBCAccess(DriverManager.getConnection(
					System.getProperty("db.url", "jdbc:mysql://localhost:3306/minonix"),
					System.getProperty("db.user", "minonix"),
					System.getProperty("db.password", "minonix")));
		} catch (SQLException e) {
			Log5jImp.getInstance().exception(e, "TenantAccessManager: getODBCAccess tenantId[%s]", tenantId);
			return null;
		}
	}
}
