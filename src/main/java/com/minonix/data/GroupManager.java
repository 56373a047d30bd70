/*
 * Static read-only lookups over a per-tenant MySQL database that relate tenants, profiles, users
 * and groups. Each method runs the same sequence: log its argument, load the MySQL JDBC driver
 * class, get a read connection for the tenant from TenantAccessManager, prepare a query with a
 * single bound id, read the ResultSet, and disconnect in a finally block. A missing driver, no
 * connection or any exception during the query is reported as a null return. Where a method
 * returns a collection, "no rows" is an empty list or map and stays distinct from the null error
 * result.
 */
package com.minonix.data;

import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GroupManager {
	//********************************************************
	//** METHODS  
	//********************************************************
	public  static Long	 getGroupIdFromProfileId(Long tenantId,Long profileId)
	{
		// Returns the profile's groupId, or null when the profile row is missing, the driver can't
		// load, no connection is available or the query fails.
		LoggerI log = Log5jImp.getInstance();

		// profileId.toString() runs outside any try, so a null profileId throws
		// NullPointerException to the caller; the other methods do the same with their id
		// argument.
		log.debug( "GroupManager::  getGroupIdFromProfileId profileId[%s]",profileId.toString());
		try {
			Class.forName("com.mysql.jdbc.Driver");
		}
		catch (ClassNotFoundException e) {

			log.exception(e,  "GroupManager::  getGroupIdFromProfileId - EXCEPTION drive name");
			return null;
		}

		ODBCAccess	odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId,TenantAccessManager.READ_CONNECTION);
		// A null connection returns before the try, so Disconnect is never called on it.
		if ( odbcAccess == null )
			return null;

		try{

			String lvQuery = "SELECT groupId FROM profiles WHERE id = ?";
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1,profileId);
			ResultSet r = odbcAccess.Select();
			if ( !r.next() )
				return null;
			// JDBC getLong returns 0 for an SQL NULL, so a profile with no group yields 0 here,
			// not null.
			return r.getLong("groupId");

		}
		catch(Exception e)
		{
			log.exception(e, "GroupManager::  getGroupIdFromProfileId - EXCEPTION select");
			return null;

		}
		finally
		{
			// The finally block runs after the return value has been read from the ResultSet, so
			// the connection is released only once the result is complete.
			odbcAccess.Disconnect();
		}

	}



	/**
	 * Collects the email addresses of a group's members who have at least one of the chat, email
	 * or social flags set. Order follows the database and duplicates are kept.
	 */
	public  static List<String>	 getUsersEmailFromGroup(Long tenantId,Long groupId)
	{
		LoggerI log = Log5jImp.getInstance();

		log.debug( "GroupManager::  getUsersEmailFromGroup groupId[%s]",groupId.toString());
		try {
			Class.forName("com.mysql.jdbc.Driver");
		}
		catch (ClassNotFoundException e) {

			log.exception(e,  "GroupManager::  getUsersEmailFromGroup - EXCEPTION drive name");
			return null;
		}

		ODBCAccess	odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId,TenantAccessManager.READ_CONNECTION);
		if ( odbcAccess == null )
			return null;

		try{

			String lvQuery = "SELECT users.email FROM groupusers JOIN users on users.id = groupusers.userId WHERE groupId = ? AND  (chatEnabled = 1 OR emailEnabled = 1 OR socialEnabled = 1 )";
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1,groupId);
			ResultSet r = odbcAccess.Select();
			// An empty list means no matching rows, which differs from the null returned on error.
			List<String>	lvListOfUsers = new LinkedList<String>();
			while ( r.next() )
			{
				lvListOfUsers.add(r.getString("email"));
			}
			return lvListOfUsers;

		}
		catch(Exception e)
		{
			log.exception(e, "GroupManager::  getUsersEmailFromGroup - EXCEPTION select");
			return null;

		}
		finally
		{
			odbcAccess.Disconnect();
		}

	}





	/**
	 * Lists each groupId the user belongs to, read from groupusers alone, so unlike the tenant
	 * queries it checks neither the group's deletionTime nor the user's enabled flags.
	 */
	public  static List<Long>	 getUserGroups(Long tenantId,Long userId)
	{
		LoggerI log = Log5jImp.getInstance();

		log.debug( "GroupManager::  getUserGroups userId[%s]",userId.toString());
		try {
			Class.forName("com.mysql.jdbc.Driver");
		}
		catch (ClassNotFoundException e) {

			log.exception(e,  "GroupManager::  getUsersGroups - EXCEPTION drive name");
			return null;
		}

		ODBCAccess	odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId,TenantAccessManager.READ_CONNECTION);
		if ( odbcAccess == null )
			return null;

		try{

			String lvQuery = "SELECT groupId FROM groupusers WHERE userId = ?";
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1,userId);
			ResultSet r = odbcAccess.Select();
			List<Long>	lvListOfUsers = new LinkedList<Long>();
			while ( r.next() )
			{
				lvListOfUsers.add(r.getLong("groupId"));
			}
			return lvListOfUsers;

		}
		catch(Exception e)
		{
			log.exception(e, "GroupManager::  getUsersGroups - EXCEPTION select");
			return null;

		}
		finally
		{
			odbcAccess.Disconnect();
		}

	}


	/**
	 * Builds an index from userId to groupIds covering the tenant's groups with deletionTime 0,
	 * counting only users with an enabled channel.
	 */
	public  static Map<Long,List<Long>>	 getUsersGroups(Long tenantId)
	{
		LoggerI log = Log5jImp.getInstance();

		log.debug( "GroupManager::  getUsersGroups tenantId[%s]",tenantId.toString());
		try {
			Class.forName("com.mysql.jdbc.Driver");
		}
		catch (ClassNotFoundException e) {

			log.exception(e,  "GroupManager::  getUsersGroups - EXCEPTION drive name");
			return null;
		}

		ODBCAccess	odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId,TenantAccessManager.READ_CONNECTION);
		if ( odbcAccess == null )
			return null;

		try{

			String lvQuery = 
					" SELECT groups.id,groupusers.userId FROM groups " +
					" JOIN groupusers on groupusers.groupId = groups.id " +
					" JOIN users ON groupusers.userId = users.id "+
					" WHERE groups.tenantId = ? AND groups.deletionTime = 0 " +
					" AND (chatEnabled = 1 OR emailEnabled = 1 OR socialEnabled = 1 )";

			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1,tenantId);
			ResultSet r = odbcAccess.Select();
			// The join returns one row per membership, for example rows (group 1, user 5), (2, 5),
			// (1, 7) give {5: [1, 2], 7: [1]}.
			Map<Long, List<Long>> lvMapUserGroups = new HashMap<Long, List<Long>>();
			while ( r.next() )
			{
				Long lvUserId = r.getLong("userId");
				Long lvGroupId = r.getLong("id");
				List<Long> lvListOfUsers = lvMapUserGroups.get(lvUserId);
				// The per-user list is created the first time a user is seen, so each user id
				// appears once as a key.
				if ( lvListOfUsers == null )
				{
					lvListOfUsers = new LinkedList<Long>();
					lvMapUserGroups.put(lvUserId, lvListOfUsers);
				}
				lvListOfUsers.add(lvGroupId);
			}
			return lvMapUserGroups;

		}
		catch(Exception e)
		{
			log.exception(e, "GroupManager::  getUsersGroups - EXCEPTION select");
			return null;

		}
		finally
		{
			odbcAccess.Disconnect();
		}

	}



	/**
	 * Returns the tenant's groups with deletionTime 0, each with its enabled members, in the order
	 * each group first appears in the result set.
	 */
	public static List<Group> getTenantGroups(Long tenantId)
	{
		LoggerI log = Log5jImp.getInstance();

		log.debug( "GroupManager:: getTenantGroups tenant[%s]",tenantId.toString());
		try {
			Class.forName("com.mysql.jdbc.Driver");
		}
		catch (ClassNotFoundException e) {

			log.exception(e,  "GroupManager:: getTenantGroups - EXCEPTION drive name");
			return null;
		}

		ODBCAccess	odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId,TenantAccessManager.READ_CONNECTION);
		if ( odbcAccess == null )
			return null;

		try{

			String lvQuery = 
					" SELECT groups.id,groups.name,groupusers.userId FROM groups " +
					" JOIN groupusers ON groupusers.groupId = groups.id  " +
					" JOIN users ON groupusers.userId = users.id "+
					" WHERE groups.tenantId = ? AND groups.deletionTime = 0 " +
					" AND (chatEnabled = 1 OR emailEnabled = 1 OR socialEnabled = 1 )";

			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1,tenantId);
			ResultSet r = odbcAccess.Select();
			// The map merges the one-row-per-member join back into single groups, and the list
			// keeps first-seen order. For example, rows (10, A, 3), (10, A, 4), (11, B, 3) give
			// [group 10 with users 3 and 4, group 11 with user 3].
			Map<Long, Group> lvMapOfGroups = new HashMap<Long, Group>();
			List<Group> lvListOfGroups = new LinkedList<Group>();
			while ( r.next() )
			{
				Long lvGroupId = r.getLong("id");
				Group lvGroup = lvMapOfGroups.get(lvGroupId);
				if ( lvGroup == null )
				{
					lvGroup = new Group(lvGroupId,r.getString("name"));
					lvListOfGroups.add(lvGroup);
					lvMapOfGroups.put(lvGroupId, lvGroup);
				}
				// Because the joins are inner joins, a group with no enabled members produces no
				// rows and is missing from the result.
				lvGroup.addUser(r.getLong("userId"));
			}
			return lvListOfGroups;

		}
		catch(Exception e)
		{
			log.exception(e, "GroupManager:: getTenantGroups - EXCEPTION select");
			return null;

		}
		finally
		{
			odbcAccess.Disconnect();
		}


	}
}
