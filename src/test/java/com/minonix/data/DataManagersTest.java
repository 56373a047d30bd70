/*
 * Checks DispositionManager, GroupManager and UserNotificationManager against the test database.
 * Each test seeds rows with plain SQL in a fresh tenant, calls the manager, then compares the
 * returned values or reads the table back. Rows carrying a nonzero deletionTime stand for deleted
 * data and must not show up in the lists.
 */
package com.minonix.data;

import static com.minonix.TestDb.column;
import static com.minonix.TestDb.newTenant;
import static com.minonix.TestDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;

public class DataManagersTest {

	@Test
	public void dispositionsAreTheTenantsStoredOnesAndTheDefault() throws Exception {
		long lvTenant = newTenant();
		update("INSERT INTO dispositions (tenantId, disposition, isClose) VALUES (?, 'Answered', 1)", lvTenant);
		// deletionTime 5 marks this row deleted, so only the first row is returned.
		update("INSERT INTO dispositions (tenantId, disposition, isClose, deletionTime) VALUES (?, 'Old', 0, 5)", lvTenant);

		JSONArray lvDispositions = DispositionManager.getDispositions("agent", lvTenant);

		// Two entries: the live stored disposition first, then the default appended last.
		assertEquals(2, lvDispositions.length());
		assertEquals("Answered", lvDispositions.getJSONObject(0).getString("disposition"));
		assertEquals(1, lvDispositions.getJSONObject(0).getInt("isClose"));
		assertEquals(DispositionManager.DEFAULT_DISPOSITIONID.longValue(), lvDispositions.getJSONObject(1).getLong("id"));
		assertEquals("Review - No Action Taken", lvDispositions.getJSONObject(1).getString("disposition"));
	}

	@Test
	public void groupsHoldTheirEnabledUsers() throws Exception {
		long lvTenant = newTenant();
		// Ids are derived from the tenant so that runs on one database don't collide; tenant 1234
		// gives group 12341. Users and groups reuse the same numbers in separate tables.
		long lvSales = lvTenant * 10 + 1, lvOld = lvTenant * 10 + 2;
		long lvAnn = lvTenant * 10 + 1, lvBen = lvTenant * 10 + 2, lvCid = lvTenant * 10 + 3;
		// One user has chat enabled, one has nothing enabled and one has email enabled; the user
		// with nothing enabled is left out of every group below.
		update("INSERT INTO users (id, email, chatEnabled, emailEnabled, socialEnabled) VALUES (?, 'ann@mail.example', 1, 0, 0), (?, 'ben@mail.example', 0, 0, 0), (?, 'cid@mail.example', 0, 1, 0)",
				lvAnn, lvBen, lvCid);
		update("INSERT INTO groups (id, tenantId, name, deletionTime) VALUES (?, ?, 'Sales', 0), (?, ?, 'Old', 5)", lvSales, lvTenant, lvOld, lvTenant);
		update("INSERT INTO groupusers (groupId, userId) VALUES (?, ?), (?, ?), (?, ?), (?, ?)", lvSales, lvAnn, lvSales, lvBen, lvSales, lvCid, lvOld, lvAnn);
		update("INSERT INTO profiles (id, groupId) VALUES (?, ?)", lvTenant, lvSales);

		List<Group> lvGroups = GroupManager.getTenantGroups(lvTenant);
		// The group with deletionTime 5 is not listed, even though a user belongs to it.
		assertEquals(1, lvGroups.size());
		assertEquals("Sales", lvGroups.get(0).getName());
		assertEquals(Arrays.asList(lvAnn, lvCid), toLongs(lvGroups.get(0).toJSON().getJSONArray("users")));

		Map<Long, List<Long>> lvUsersGroups = GroupManager.getUsersGroups(lvTenant);
		// The map holds only members of live groups. getUserGroups for the same user also returns
		// the deleted group, as the next assertion shows.
		assertEquals(new HashSet<Long>(Arrays.asList(lvAnn, lvCid)), lvUsersGroups.keySet());
		assertEquals(Collections.singletonList(lvSales), lvUsersGroups.get(lvAnn));
		assertEquals(new HashSet<Long>(Arrays.asList(lvSales, lvOld)), new HashSet<Long>(GroupManager.getUserGroups(lvTenant, lvAnn)));

		// The profile id equals the tenant number here; the next id up has no profile, so the
		// lookup returns null.
		Long lvGroupId = GroupManager.getGroupIdFromProfileId(lvTenant, lvTenant);
		assertEquals(Long.valueOf(lvSales), lvGroupId);
		assertEquals(new HashSet<String>(Arrays.asList("ann@mail.example", "cid@mail.example")),
				new HashSet<String>(GroupManager.getUsersEmailFromGroup(lvTenant, lvGroupId)));
		assertNull(GroupManager.getGroupIdFromProfileId(lvTenant, lvTenant + 1));
	}

	/**
	 * Turns a JSONArray into a List<Long> so that it compares equal to Arrays.asList; getLong
	 * throws on a non-numeric entry.
	 */
	private static List<Long> toLongs(JSONArray array) {
		Long[] lvValues = new Long[array.length()];
		for (int i = 0; i < lvValues.length; i++)
			lvValues[i] = array.getLong(i);
		return Arrays.asList(lvValues);
	}

	@Test
	public void userNotificationsAreAddedUpdatedListedExpiredAndDeleted() throws Exception {
		long lvTenant = newTenant();
		Long lvUser = lvTenant;
		// Times are in seconds. One notification is due in an hour, the other was due a minute
		// ago.
		long lvNow = System.currentTimeMillis() / 1000;
		UserNotification lvLater = new UserNotification(lvTenant + "-later", lvUser, "Call back", "item-1", lvNow + 3600, lvNow, 0);
		UserNotification lvDue = new UserNotification(lvTenant + "-due", lvUser, "Reply", "item-2", lvNow - 60, lvNow + 1, 0);

		assertTrue(UserNotificationManager.AddNotification(lvTenant, lvLater));
		assertTrue(UserNotificationManager.AddNotification(lvTenant, lvDue));
		// A second insert with the same id returns false, as does a null notification.
		assertFalse(UserNotificationManager.AddNotification(lvTenant, lvDue));
		assertFalse(UserNotificationManager.AddNotification(lvTenant, null));

		assertTrue(UserNotificationManager.UpdateNotification(lvTenant,
				new UserNotification(lvLater.getId(), lvUser, "Call back soon", "item-1", lvNow + 7200, lvNow, 0)));
		// Updating an id that does not exist returns false.
		assertFalse(UserNotificationManager.UpdateNotification(lvTenant,
				new UserNotification(lvTenant + "-none", lvUser, "x", "item-1", lvNow, lvNow, 0)));

		List<UserNotification> lvListed = UserNotificationManager.getUserNotifications(lvTenant, lvUser);
		assertEquals(2, lvListed.size());
		assertEquals("Call back soon", lvListed.get(0).getSubject());
		// The update took effect: the due date is now two hours ahead.
		assertEquals(Long.valueOf(lvNow + 7200), lvListed.get(0).getDueDate());

		JSONArray lvExpired = UserNotificationManager.getListOfExpiredNotification(lvTenant, lvUser);
		assertEquals(1, lvExpired.length());
		assertEquals(lvDue.getId(), lvExpired.getJSONObject(0).getString("id"));
		// Listing expired notifications also writes expired = 1 to the row. The next call
		// therefore returns none, and each expired notification is reported once.
		assertEquals(1, lvExpired.getJSONObject(0).getInt("expired"));
		assertEquals(Arrays.asList("1"), column("SELECT expired FROM usernotifications WHERE id = ?", lvDue.getId()));
		assertEquals(0, UserNotificationManager.getListOfExpiredNotification(lvTenant, lvUser).length());

		assertTrue(UserNotificationManager.DeleteNotification(lvTenant, lvLater.getId()));
		// A null id returns false, and only the other notification remains.
		assertFalse(UserNotificationManager.DeleteNotification(lvTenant, null));
		lvListed = UserNotificationManager.getUserNotifications(lvTenant, lvUser);
		assertEquals(1, lvListed.size());
		assertEquals(lvDue.getId(), lvListed.get(0).getId());
	}
}
