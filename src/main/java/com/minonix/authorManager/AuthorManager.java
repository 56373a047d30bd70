/*
 * Reads and merges author records in a tenant's database and hands author requests to a background
 * worker. Each static query method loads the MySQL driver and borrows a tenant connection from
 * TenantAccessManager, read for lookups and write for merges. It runs a prepared statement and
 * calls Disconnect in a finally block once past the connection check, logging failures and
 * returning null or false instead of throwing. Search and single lookup both build Author objects
 * through createAuthorFromResultSet and then attach accounts from AuthorAccount. The instance side
 * is a lazily created singleton whose constructor starts its worker, so addRequest only queues
 * work and terminate only asks that worker to stop.
 */
package com.minonix.authorManager;

import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AuthorManager {
	/**
	 * getInstance is synchronized, so concurrent first calls through it see a single instance.
	 */
	private static AuthorManager cInstance = null;
	/**
	 * Each AuthorManager creates and starts its own worker rather than using
	 * AuthorManagerThread.getInstance, so requests added here land in this worker's own queue.
	 */
	private AuthorManagerThread authorManagerThread = new AuthorManagerThread();
	
	public static synchronized  AuthorManager getInstance(){
		if (cInstance == null){
			cInstance = new AuthorManager();
		}
		return cInstance;
	}
	public AuthorManager(){
		// Starting the worker in the constructor means the first getInstance call already launches
		// the background loop.
		authorManagerThread.start();
	}
	
	/**
	 * Only clears the worker's running flag and does not wait for it; the loop exits once its
	 * current poll of up to 30 seconds or its current request returns.
	 */
	public void terminate(){
		authorManagerThread.stopThread();
		
	}
	/**
	 * Does not block: the worker drops null requests and appends others to its unbounded queue.
	 */
	public  void addRequest(Author request){
		authorManagerThread.putRequest(request);
	}
	
	
	
	
	/**
	 * Returns up to 50 live authors of the tenant whose name matches a MySQL regular expression,
	 * ordered by name, each with its accounts attached. Returns null for a null pattern, a missing
	 * driver, no connection or any failure, and an empty list when nothing matches. tenantId must
	 * not be null, because the debug line calls toString on it first.
	 */
	public static List<Author> searchAuthors(Long tenantId,String regEx){
		LoggerI log = Log5jImp.getInstance();
		log.debug("AuthorManager: searchAuthors tenantId[%s] regEx[%s]", tenantId.toString(),regEx);
		
		if (regEx == null){
			return null;
		}
		
		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			log.exception(e, "AuthorManager: searchAuthors - EXCEPTION drive name");
			return null;
		}
		
		// The map indexes the same Author objects as the list by id, so accounts added through the
		// map appear in the returned list.
		Map<String,Author> lvMapOfAccounts = new HashMap<String,Author>();
		List<Author> lvListOfAuthor = new LinkedList<Author>();
		
		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId, TenantAccessManager.READ_CONNECTION);
		if (odbcAccess == null) {
			return null;
		}
				
		try{
			String lvQuery = "SELECT id,name, firstName, middleName,lastName,email,influenceScore,enterpriseScore,spamScore,gender,birthday,timezone,locale,locationName,bio " +
									" FROM author " +
									" WHERE author.tenantId = ? " +
									" AND deletionTime = 0 " +
									" AND name REGEXP ? " +
									" order by name " +
									" LIMIT 50";
			
			log.debug("AuthorManager:  searchAuthors query [%s] ", lvQuery);
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, regEx);
			
			ResultSet r = odbcAccess.Select();
			// Comma-joined list of quoted ids passed to AuthorAccount.getAccounts; it starts with
			// a seed entry so every author appends with a leading comma, e.g. authors a1 and a2
			// give '-100','a1','a2'.
			String lvListOfNewPersonIds = "'-100'";
			while (r.next()) {
				
				Author lvAuthor = AuthorManager.createAuthorFromResultSet(r,tenantId,r.getString("id"));
				// A row that fails to convert is skipped instead of ending the search.
				if (lvAuthor == null){
					continue;				
				}
				
				lvListOfNewPersonIds += ",'"+lvAuthor.getId()+"'";
				lvMapOfAccounts.put(lvAuthor.getId(), lvAuthor);
				lvListOfAuthor.add(lvAuthor);
			}
			// One batch query fetches the accounts of all found ids at once, keyed by author id.
			Map<String,List<AuthorAccount>> lvMapOfAuthorAccounts =  AuthorAccount.getAccounts("", tenantId, lvListOfNewPersonIds);
			
			for (Map.Entry<String, List<AuthorAccount>> entry : lvMapOfAuthorAccounts.entrySet()) {
				List<AuthorAccount> lvListAuthorAccounts = entry.getValue();
				String lvAccountsAuthorId = entry.getKey();
				Author lvCurrentAuthor = lvMapOfAccounts.get(lvAccountsAuthorId);
				// Account groups whose key matches no found author are ignored.
				if (lvCurrentAuthor == null) {
					continue;
				}

				for (AuthorAccount iAccount : lvListAuthorAccounts) {
					lvCurrentAuthor.addAccount(iAccount);
				}

			}
		}catch(Exception e){
			log.exception(e, "AuthorManager:  authorSearch - EXCEPTION select");
			return null;
		}finally {
			// Runs on every path past the connection check, including the return from the catch,
			// so the connection is released before the list is returned.
			odbcAccess.Disconnect();
		}
		return lvListOfAuthor;
	}
	/**
	 * Looks up one live author by id within the tenant and loads its accounts through
	 * AuthorAccount.getAccountsOfAuthor while the connection is still open. Returns null for a
	 * null id, an unknown or deleted author, or any failure; tenantId must not be null because of
	 * the debug line.
	 */
	public static Author getAuthor(Long tenantId,String authorId){
		LoggerI log = Log5jImp.getInstance();
		log.debug("AuthorManager: getAuthor tenantId[%s] authorId[%s]", tenantId.toString(),authorId);
		
		if (authorId == null){
			return null;
		}
		
		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			log.exception(e, "AuthorManager: getAuthor - EXCEPTION drive name");
			return null;
		}
		
		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId, TenantAccessManager.READ_CONNECTION);
		if (odbcAccess == null) {
			return null;
		}
				
		try{
			String lvQuery = " SELECT id,name, firstName, middleName,lastName,email,influenceScore,enterpriseScore,spamScore,gender,birthday,timezone,locale,locationName,bio " +
									" FROM author " +
									" WHERE tenantId = ? " +
									" AND id = ? " +
									" AND deletionTime = 0 ";
									
									
			
			log.debug("AuthorManager:  getAuthor query [%s] ", lvQuery);
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, authorId);
			
			
			
			ResultSet r = odbcAccess.Select();
			
			// Only the first row is used, as the id is expected to name one author.
			if (r.next()) {
				log.debug("AuthorManager:  found author in author table id  [%s] ",authorId);
				
				Author lvAuthor = AuthorManager.createAuthorFromResultSet(r,tenantId,authorId);
				if (lvAuthor != null) {
					//Get Accounts
				    AuthorAccount.getAccountsOfAuthor(tenantId, lvAuthor);
				}

				return lvAuthor;
				
			}
			log.debug("AuthorManager: ERROR  getAuthor not found tenantId[%s] authorId[%s]", tenantId.toString(),authorId);


		}catch(Exception e){
			log.exception(e, "AuthorManager:  authorSearch - EXCEPTION select");
			return null; 
		}finally {
			odbcAccess.Disconnect();
		}
		// Reached only when no row matched the tenant and id.
		return null;
	}
	
	/**
	 * Maps the current row of r to a new Author; tenantId and authorId come from the caller, not
	 * from the row. Numeric columns holding SQL NULL read as 0 through the JDBC getters. Any read
	 * error is logged and yields null, which callers treat as no author.
	 */
	public static Author createAuthorFromResultSet(ResultSet r,Long tenantId,String authorId) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("AuthorManager: createAuthorFromResultSet tenantId[%s] authorId[%s]", tenantId.toString(),authorId);
		
		if (r == null) {
			return null;
		}
		try{
			Author lvAuthor = new Author();
			
			lvAuthor.setTenantId(tenantId);
			lvAuthor.setId(authorId);
			lvAuthor.setName(r.getString("name"));
			lvAuthor.setFname(r.getString("firstName"));
			lvAuthor.setMname(r.getString("middleName"));
			lvAuthor.setLname(r.getString("lastName"));
			lvAuthor.setEmail(r.getString("email"));
			lvAuthor.setInfluenceScore(r.getDouble("influenceScore"));
			lvAuthor.setEnterpriseScore(r.getInt("enterpriseScore"));
			lvAuthor.setSpamScore(r.getInt("spamScore"));
			lvAuthor.setGender(r.getInt("gender"));
			lvAuthor.setBirthDate(r.getLong("birthday"));
			lvAuthor.setLocale(r.getString("locale"));
			lvAuthor.setLocationName(r.getString("locationName"));
			
			lvAuthor.setBio(r.getString("bio"));
			
			return lvAuthor;
			
		}catch(Exception e){
			log.exception(e, "AuthorManager:   EXCEPTION createAuthorFromResultSet");
			return null; 
		}
	}
	
	/**
	 * Merges authorId2 into authorId1. It first repoints every social item of the tenant from
	 * authorId2 to authorId1, then soft-deletes author authorId2 by setting deletionTime, which
	 * the lookups here filter out through deletionTime = 0. Returns true only when both updates
	 * ran without an exception.
	 */
	public static boolean assignAuthorId(Long tenantId,String authorId1,String authorId2){
		LoggerI log = Log5jImp.getInstance();
	    log.debug("AuthorManager: assignAuthorId tenantId[%s] authorId1[%s] authorId2[%s]", tenantId.toString(),authorId1,authorId2);
	    
	    if (authorId1 == null || authorId2 == null){
	        return false;
	    }
	    try {
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            log.exception(e, "AuthorManager: assignAuthorId - EXCEPTION drive name");
            return false;
        }
        
        // Write connection, because both statements modify rows.
        ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId, TenantAccessManager.WRITE_CONNECTION);
        if (odbcAccess == null) {
            return false;
        }
        try{
            String lvQuery = "UPDATE socialitems set personId = ? " +
                                    " WHERE   tenantId = ? " +
                                    " AND personId = ?";
            
            log.debug("AuthorManager:  assignAuthorId query [%s] ", lvQuery);
            odbcAccess.CreatePrepareStatement(lvQuery);
            odbcAccess.SetField(1, authorId1);
            odbcAccess.SetField(2, tenantId);
            odbcAccess.SetField(3, authorId2);
            odbcAccess.InsertUpdate();
            
            lvQuery = "UPDATE author set deletionTime = ? " +
                    " WHERE   tenantId = ? " +
                    " AND id = ? ";
            odbcAccess.CreatePrepareStatement(lvQuery);
            // deletionTime is stored in whole seconds, e.g. a clock of 5500 ms becomes 5.
            odbcAccess.SetField(1, System.currentTimeMillis()/1000);
            odbcAccess.SetField(2, tenantId);
            odbcAccess.SetField(3, authorId2);
            odbcAccess.InsertUpdate();
            return true;
        }catch(Exception e){
            log.exception(e, "AuthorManager:  assignAuthorId - EXCEPTION select");
            return false; 
        }finally {
            odbcAccess.Disconnect();
        }
	    
	}
}
