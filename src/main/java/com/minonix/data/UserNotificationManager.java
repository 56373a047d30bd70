/*
 * Stores, changes and reads user notification rows in the usernotifications table, each call
 * scoped to one tenant. Every method loads the MySQL JDBC driver class and takes a read or write
 * ODBCAccess from TenantAccessManager. It then binds positional values with SetField into a
 * prepared statement, runs it, and calls Disconnect in a finally block. Deletion only stamps
 * deletionTime, and both readers keep rows whose deletionTime is 0. Reading expired notifications
 * flags each returned row as expired through MarkNotificationsAsExpired, so a later call skips it.
 */
package com.minonix.data;

import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class UserNotificationManager {
    
    /**
     * Returns true only when the insert reports at least one affected row. A null notification, a
     * missing driver, no connection, zero rows or any exception all give false.
     */
    public static boolean AddNotification( Long tenantId,UserNotification userNotification){
		if (userNotification == null )
		  return false ;
		      
		LoggerI log = Log5jImp.getInstance();	
		// The due date must be non-null: toString is called here, before any try block, so a null
		// due date throws instead of returning false.
		log.debug("AddNotification::  id[%s] itemId[%s] due date[%s]",userNotification.getId(),userNotification.getItemId(),userNotification.getDueDate().toString());
		
		try
		{	Class.forName("com.mysql.jdbc.Driver");
			
		}catch(ClassNotFoundException e)
		{
			log.exception(e,"AddNotification:: - EXCEPTION drive name");
			return false;
		}
		// When the tenant has no write connection the method returns false instead of throwing.
		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId,TenantAccessManager.WRITE_CONNECTION);
		if (odbcAccess==null)
			return false;
		try
		{
	        
			String lvQuery = 
			  "INSERT into usernotifications (id,subject,itemId,dueDate,creationTime,userId,expired,tenantId) VALUES (?,?,?,?,?,?,?,?)";

					  
			odbcAccess.CreatePrepareStatement(lvQuery);

			// Indexes 1 to 8 follow the column order of the INSERT, with tenantId bound last.
			odbcAccess.SetField(1,userNotification.getId());
			odbcAccess.SetField(2,userNotification.getSubject());
			odbcAccess.SetField(3,userNotification.getItemId());
			odbcAccess.SetField(4,userNotification.getDueDate());
			odbcAccess.SetField(5,userNotification.getCreationTime());
			odbcAccess.SetField(6,userNotification.getUserId());
			odbcAccess.SetField(7,userNotification.getExpired());
			odbcAccess.SetField(8,tenantId);
			
		
			int lvResult = odbcAccess.InsertUpdate();
			log.debug("AddNotification:: added notification [%s] result[%d] ",userNotification.getId(),lvResult);
			if (lvResult <= 0) {
				 return false;
			}
			
			return true;

		}catch (Exception e)
		{
			log.exception(e,"AddNotification:: EXCEPTION INSERT");
			return false;
		}finally
		{
			// Runs on every path once a connection was obtained, including the returns inside the
			// try block.
			odbcAccess.Disconnect();

		}

	}
    /**
     * Changes subject and due date by id and resets expired to 0. A rescheduled notification can
     * therefore be reported as expired again once its new due date passes.
     */
    public static boolean UpdateNotification( Long tenantId,UserNotification userNotification){
		if (userNotification == null )
		  return false ;
		      
		LoggerI log = Log5jImp.getInstance();	
		// Same non-null due date precondition as AddNotification.
		log.debug("UpdateNotification::  id[%s] itemId[%s] due date[%s]",userNotification.getId(),userNotification.getItemId(),userNotification.getDueDate().toString());
		
		try
		{	Class.forName("com.mysql.jdbc.Driver");

		}catch(ClassNotFoundException e)
		{
			log.exception(e,"UpdateNotification:: - EXCEPTION drive name");
			return false;
		}
		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId,TenantAccessManager.WRITE_CONNECTION);
		if (odbcAccess==null)
			return false;
		try
		{
	        
			String lvQuery = 
			  " UPDATE usernotifications SET  subject = ?,dueDate =?, expired = 0  WHERE id = ? ";

					  
			odbcAccess.CreatePrepareStatement(lvQuery);

			odbcAccess.SetField(1,userNotification.getSubject());
			odbcAccess.SetField(2,userNotification.getDueDate());
			odbcAccess.SetField(3,userNotification.getId());
			
		
			int lvResult = odbcAccess.InsertUpdate();
			log.debug("UpdateNotification::  notification [%s] result[%d] ",userNotification.getId(),lvResult);
			if (lvResult <= 0) {
				 return false;
			}
			
			return true;

		}catch (Exception e)
		{
			log.exception(e,"UpdateNotification:: EXCEPTION UPDATE");
			return false;
		}finally
		{
			odbcAccess.Disconnect();

		}

	}
    /**
     * Sets expired to 1 for one id and returns nothing. The affected row count is discarded, so a
     * failure shows up only in the log.
     */
    public static void MarkNotificationsAsExpired( Long tenantId,String id){
		if (id == null)
		  return   ;
		      
		LoggerI log = Log5jImp.getInstance();	
		log.debug("MarkNotificationsAsExpired::  notification [%s]",id);
		
		try
		{	Class.forName("com.mysql.jdbc.Driver");

		}catch(ClassNotFoundException e)
		{
			log.exception(e,"MarkNotificationsAsExpired:: - EXCEPTION drive name");
			return  ;
		}
		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId,TenantAccessManager.WRITE_CONNECTION);
		if (odbcAccess==null)
			return  ;
		try
		{
	        
			String lvQuery = 
			  " UPDATE usernotifications SET  expired = 1   WHERE id = ? ";

					  
			odbcAccess.CreatePrepareStatement(lvQuery);

			odbcAccess.SetField(1,id);
			odbcAccess.InsertUpdate();

		}catch (Exception e)
		{
			log.exception(e,"MarkNotificationsAsExpired:: EXCEPTION UPDATE");
			return  ;
		}finally
		{
			odbcAccess.Disconnect();

		}

	}
    /**
     * Deletion only stamps deletionTime on the row, and the readers below then skip it. Returns
     * false on null id, failure, or when no row matched.
     */
    public static boolean DeleteNotification( Long tenantId,String id){
		if (id == null)
		  return false;
		      
		LoggerI log = Log5jImp.getInstance();	
		log.debug("DeleteNotification::  id[%s] ",id);
		
		try
		{	Class.forName("com.mysql.jdbc.Driver");
			
		}catch(ClassNotFoundException e)
		{
			log.exception(e,"DeleteNotification:: - EXCEPTION drive name");
			return false;
		}
		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId,TenantAccessManager.WRITE_CONNECTION);
		if (odbcAccess==null)
			return false;
		try {

			String lvQuery = "UPDATE usernotifications SET deletionTime = ? WHERE id = ? ";

			odbcAccess.CreatePrepareStatement(lvQuery);

			// Integer division turns milliseconds into whole seconds, for example 1,234,567 ms
			// becomes 1,234.
			odbcAccess.SetField(1, ( System.currentTimeMillis() /1000));
			odbcAccess.SetField(2, id);
			
			int lvResult = odbcAccess.InsertUpdate();
			log.debug("DeleteNotification::  notification [%s] result[%d] ",id,lvResult);
			if (lvResult <= 0) {
				 return false;
			}
			
			return true;

		}catch (Exception e)
		{
			log.exception(e,"DeleteNotification:: EXCEPTION INSERT");
			return false;
		}finally
		{
			odbcAccess.Disconnect();

		}

	}

    /**
     * Returns at most 50 non-deleted notifications for the user, oldest creationTime first.
     * Returns an empty list when none match, and null on a null userId, a missing driver, no
     * connection or any exception.
     */
    public static List<UserNotification> getUserNotifications( Long tenantId, Long userId){
		if (userId == null )
		  return null;
		      
		LoggerI log = Log5jImp.getInstance();	
		log.debug("getUserNotifications::  userId[%s]",userId.toString());
		
		try
		{	Class.forName("com.mysql.jdbc.Driver");
			
		}catch(ClassNotFoundException e)
		{
			log.exception(e,"getUserNotifications:: - EXCEPTION drive name");
			return null;
		}
		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId,TenantAccessManager.READ_CONNECTION);
		if (odbcAccess==null)
			return null;
		try
		{
	        
			String lvQuery =
			  "  SELECT id,subject,itemId,dueDate,creationTime,expired   FROM usernotifications   WHERE tenantId = ? AND userId = ? AND deletionTime = 0   ORDER by creationTime LIMIT 50";

					  
			odbcAccess.CreatePrepareStatement(lvQuery);

			odbcAccess.SetField(1,tenantId);
			odbcAccess.SetField(2,userId);
			
		
			ResultSet r = odbcAccess.Select();
			
			UserNotification userNotification = null;
			List<UserNotification> listOfNotification = new LinkedList<UserNotification>();
			
		
			while (r.next())
			{
				
				// userId comes from the argument because the query does not select it. Per JDBC,
				// getLong and getInt return 0 for SQL NULL columns.
				userNotification  = new UserNotification( 
					                                r.getString("id"),
													userId,			
													r.getString("subject"),
													r.getString("itemId"),
													r.getLong("dueDate"),   
													r.getLong("creationTime"),
													r.getInt("expired")
													);
				listOfNotification.add(userNotification);
			}
			log.debug("getUserNotifications:: for [%s] total[%d] ",userId,listOfNotification.size());
			return listOfNotification;
		
		}catch (Exception e)
		{
			log.exception(e,"getUserNotifications:: EXCEPTION INSERT");
			return null;
		}finally
		{
			odbcAccess.Disconnect();

		}

	}
	
	/**
	 * Returns, as JSON, up to 200 of the oldest non-deleted notifications that are not yet expired
	 * and whose dueDate in seconds lies before now. Each one is marked expired on the way out.
	 * Null tenant or user ids give null.
	 */
	public static JSONArray getListOfExpiredNotification( Long tenantId,Long userId){
			if (tenantId == null || userId == null)
			  return null;
			      
			LoggerI log = Log5jImp.getInstance();	
			log.debug("getListOfExpiredNotification::  tenantId[%s] userId [%s]",tenantId.toString(),userId.toString());
			
			try
			{	Class.forName("com.mysql.jdbc.Driver");
				
			}catch(ClassNotFoundException e)
			{
				log.exception(e,"getListOfExpiredNotification:: - EXCEPTION drive name");
				return null;
			}
			ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId,TenantAccessManager.READ_CONNECTION);
			if (odbcAccess==null)
				return null;
			try
			{
		        
				String lvQuery =
				  "  SELECT id,subject,itemId,dueDate,creationTime,expired,userId   FROM usernotifications   WHERE tenantId = ? AND userId = ? AND deletionTime = 0   AND expired = 0 AND dueDate < ?   ORDER by creationTime LIMIT 200";
	
						  
				odbcAccess.CreatePrepareStatement(lvQuery);
	
				odbcAccess.SetField(1,tenantId);
				odbcAccess.SetField(2,userId);
				// dueDate is compared in seconds. For example, at 1,000,500 ms "now" is 1,000, so
				// a dueDate of 999 qualifies and 1,000 does not.
				odbcAccess.SetField(3, ( System.currentTimeMillis() /1000));
				
			
				ResultSet r = odbcAccess.Select();
				
				UserNotification userNotification = null;
				JSONArray listOfNotification = new JSONArray();
				
			
				while (r.next())
				{				
					// expired is passed as 1 although the row still holds 0, because the next step
					// flags it.
					userNotification  = new UserNotification( 
														r.getString("id"),
														r.getLong("userId"),			
														r.getString("subject"),
														r.getString("itemId"),
														r.getLong("dueDate"),   
														r.getLong("creationTime"),
														1
														);
					listOfNotification.put(userNotification.toJSON());	
					// Each row triggers its own write, with a separate connection, while this read
					// result set is still open. A failed mark is only logged, and the row is still
					// returned, so it may come back on the next call.
					MarkNotificationsAsExpired(tenantId,userNotification.getId());				
				}
				log.debug("getListOfExpiredNotification:: tenantId [%s] total[%d] ",tenantId.toString(),listOfNotification.length());
				return listOfNotification;
			
			}catch (Exception e)
			{
				// Rows already marked expired before the exception stay marked even though the
				// caller receives null.
				log.exception(e,"getListOfExpiredNotification:: EXCEPTION SELECT");
				return null;
			}finally
			{
				odbcAccess.Disconnect();
	
			}
	
		}
}
