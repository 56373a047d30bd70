/*
 * Builds the JSON list of dispositions a tenant can choose from. It reads the tenant's non-deleted
 * rows from the dispositions table and then appends a built-in default entry after them.
 */
package com.minonix.data;

import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;

import org.json.JSONArray;

public class DispositionManager {

	//********************************************************
	//** FIELDS  
	//********************************************************
	private static String DEFAULT_DISPOSITION = "Review - No Action Taken";
	/**
	 * Id of the built-in default disposition that getDispositions appends; it is not read from the
	 * table.
	 */
	public static Long		DEFAULT_DISPOSITIONID = 0L;
	//********************************************************
	//** METHODS  
	//********************************************************
	public static JSONArray getDispositions(String pUsername,Long tenantId)
	{
		LoggerI log = Log5jImp.getInstance();
		JSONArray lvJsonArray = new JSONArray();
		try {
			Class.forName("com.mysql.jdbc.Driver");
		}
		catch (ClassNotFoundException e) {

			log.exception(e,"Agent[%s]:  getDisposition - EXCEPTION drive name",pUsername);
			// A missing driver yields an empty array with no default entry, and so does a missing
			// connection just below.
			return lvJsonArray;
		}

		ODBCAccess	odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId,TenantAccessManager.READ_CONNECTION);
		if ( odbcAccess == null )
			return lvJsonArray;

		try{

			String lvQuery = "SELECT id,disposition,isClose FROM dispositions WHERE deletionTime = 0 and tenantId = ?";
			log.debug("Agent[%s]:  getDisposition query [%s] ",pUsername,lvQuery);
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1,tenantId);
			ResultSet r = odbcAccess.Select();
			while (r.next()) {
				Disposition lvDisposition = new Disposition(r.getLong("id"),r.getString("disposition"),r.getInt("isClose"));
				lvJsonArray.put(lvDisposition.toJSON());
			}
			// Added after the query rows, so the default always comes last and carries isClose 0;
			// if the query throws, the rows added so far are returned without it.
			Disposition lvDisposition = new Disposition(DEFAULT_DISPOSITIONID,DEFAULT_DISPOSITION,0);
			lvJsonArray.put(lvDisposition.toJSON());
			log.debug("Agent[%s]:  getDisposition Added default disposition ",pUsername);
			return lvJsonArray;
		}
		catch(Exception e)
		{
			log.exception(e,"Agent[%s]:  getDisposition - EXCEPTION select",pUsername);
			return lvJsonArray;

		} 
		finally
		{
			// Runs on every path once a connection was obtained, including the returns inside the
			// try and the catch.
			odbcAccess.Disconnect();
		}
	}




}
