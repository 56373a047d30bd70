package com.minonix;

import static org.junit.Assert.fail;

import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;

import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

// The tests' own access to the test database (db.url), through the same ODBCAccess as the code.
public class TestDb {

	// a tenant of its own for each test, so that runs on the same database don't see each other's rows
	public static long newTenant() {
		// Tenants range from 1000 to 1,000,000,999, which keeps them clear of small fixed ids. Two
		// runs can still draw the same tenant, just rarely.
		return 1000 + ThreadLocalRandom.current().nextInt(1000000000);
	}

	public static int update(String sql, Object... fields) throws Exception {
		ODBCAccess lvAccess = prepare(sql, fields);
		try {
			return lvAccess.InsertUpdate();
		} finally {
			lvAccess.Disconnect();
		}
	}

	// the first column of every row
	public static List<String> column(String sql, Object... fields) throws Exception {
		ODBCAccess lvAccess = prepare(sql, fields);
		try {
			List<String> lvValues = new LinkedList<String>();
			ResultSet r = lvAccess.Select();
			while (r.next())
				lvValues.add(r.getString(1));
			return lvValues;
		} finally {
			lvAccess.Disconnect();
		}
	}

	// polls a condition that the background thread makes true, for a bounded time
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The wait gives up after 60 seconds, checking every 50 ms. fail throws, which ends the
		// loop.
		long lvEnd = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
		while (!condition.call()) {
			if (System.nanoTime() > lvEnd)
				fail("condition not met in time");
			Thread.sleep(50);
		}
	}

	private static ODBCAccess prepare(String sql, Object... fields) throws Exception {
		// Every test statement goes through tenant 0's write connection. The test's own tenant is
		// bound inside the SQL instead.
		ODBCAccess lvAccess = TenantAccessManager.getInstance().getODBCAccess(0L, TenantAccessManager.WRITE_CONNECTION);
		lvAccess.CreatePrepareStatement(sql);
		for (int i = 0; i < fields.length; i++)
			lvAccess.SetField(i + 1, fields[i]);
		return lvAccess;
	}
}
