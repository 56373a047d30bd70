/*
 * Holds one external account of an author (type, handle id and name, image and profile URLs,
 * update time and relation), and reads and writes such accounts in the tenant's authoraccounts
 * table. The instance methods bind this object's fields into prepared statements. The static
 * helpers look up rows by author id or handle and return ids, Author objects or maps of accounts.
 * Every database method follows the same order: load the MySQL JDBC driver class, get a read or
 * write ODBCAccess for the tenant from TenantAccessManager, prepare the statement, set its 1-based
 * parameters, run it, and disconnect in a finally block. Caught failures are logged and come back
 * as null, -1, -2 or 0.
 */
package com.minonix.authorManager;

import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

// Account management


public  class AuthorAccount {

	/**
	 * Default type of a new account. getTypeFromString has no branch for this value, so passing
	 * "Unknown" to it gives null, not this constant.
	 */
	public static String ACCOUNT_UNKNOWN				= "Unknown";

	/**
	 * Type constants are written to and matched against the type column by their string value, not
	 * their constant name. Changing a value therefore changes what is stored and what
	 * getTypeFromString and the queries match.
	 */
	public static String ACCOUNT_FACEBOOK				= "Facebook";
	public static String ACCOUNT_TWITTER				= "Twitter";
	public static String ACCOUNT_BEDO					= "debo";
	public static String ACCOUNT_BLOGGER				= "blogger";
	public static String ACCOUNT_DELICIOUS				= "delicious";
	public static String ACCOUNT_DEVIANART				= "devianart";
	public static String ACCOUNT_DIGG					= "digg";
	public static String ACCOUNT_EMAIL					= "Email";
	public static String ACCOUNT_FLICKR				= "flickr";
	public static String ACCOUNT_FRIENDFEED				= "friendfee";
	public static String ACCOUNT_GOOGLEPLUS				= "googleplus";
	public static String ACCOUNT_GOOGLE					= "google";
	public static String ACCOUNT_LASTFM					= "last.fm";
	public static String ACCOUNT_LINKEDIN				= "linkedin";
	public static String ACCOUNT_MYSPACE				= "myspace";
	public static String ACCOUNT_NEWSVINE				= "newsvine";
	public static String ACCOUNT_NING					= "ning";
	public static String ACCOUNT_ORKUT					= "orkut";
	public static String ACCOUNT_PINTEREST				= "pinterest";
	public static String ACCOUNT_REDDIT					= "reddit";
	public static String ACCOUNT_RSS					= "rss";
	public static String ACCOUNT_STUMBLEUPON			= "stumbleupon";
	public static String ACCOUNT_TECHNORATI				= "technoratir";
	public static String ACCOUNT_TUMBLR					= "tumblr";
	public static String ACCOUNT_VIMEO					= "vimeo";
	public static String ACCOUNT_WORDPRESS				= "wordpress";
	public static String ACCOUNT_YAHOO					= "yahoo";
	public static String ACCOUNT_YOUTUBE				= "youtube";
	public static String ACCOUNT_ARTICLE				= "article";
	public static String ACCOUNT_NOTE					= "note";
	public static String ACCOUNT_TWDM					= "twitter direct";
	public static String ACCOUNT_TELLIGENT_WIKI			= "Telligent WiKi";
	public static String ACCOUNT_TELLIGENT_BLOG			= "Telligent Blog";
	public static String ACCOUNT_TELLIGENT_FORUM		= "Telligent Forum";
	public static String ACCOUNT_TELLIGENT_STATUS		= "Telligent Status";
	public static String ACCOUNT_VOXEO					= "Twitter Voxeo"; 
	public static String ACCOUNT_FACEBOOK_PM			= "Facebook PM"; 

	public static String ACCOUNT_CHAT					= "Chat";



	/**
	 * Filled by the static loaders from the id column. updateAccount and saveAccount do not read
	 * it; they use their authorId parameter instead.
	 */
	private String 	authorId;
	private String	type 					= ACCOUNT_UNKNOWN;
	private String	handleName 				= "";
	private	String	handleId		 		= "";
	private String 	imageURL				= "";
	/**
	 * A positive value is written as is by saveAccount and updateAccount; zero or less makes them
	 * write the current time in seconds instead.
	 */
	private Long 	updateTime  			= 0L;
	/**
	 * Starts at -1 from the constructor. The loaders copy it from the relation column, where
	 * ResultSet.getInt turns SQL NULL into 0.
	 */
	private	int		relation;
	private String	profileURL;
	

	/**
	 * Type stays Unknown and the handle and image fields stay empty strings until their setters
	 * are called.
	 */
	public AuthorAccount() {

		this.authorId 	= null;
		this.relation	= -1;
		this.profileURL	= "";

	}
	
	public String  getProfileURL() {

		return this.profileURL;
	}
	
	public void setProfileURL(String profileURL) {
		
		this.profileURL = profileURL;
	}
	
	public int  getRelation() {

		return this.relation;
	}
	
	
	public void setRelation(int relation) {
		
		this.relation = relation;
	}

	

	/**
	 * Writes seven keys from the getters; authorId is left out. handleName goes through
	 * getHandleName, so it may carry the handle id. Any exception while building the object makes
	 * the method return null.
	 */
	public JSONObject toJSON() {

		try {

			JSONObject 		lvJSON		= new JSONObject();

			lvJSON.put("type", this.getType());
			lvJSON.put("handleName", this.getHandleName());
			lvJSON.put("handleId", this.getHandleId());
			lvJSON.put("imageURL", this.getImageURL());
			lvJSON.put("updateTime", this.getUpdateTime());
			lvJSON.put("relation", this.getRelation());
			lvJSON.put("profileURL", this.getProfileURL());
			
			return lvJSON;

		} catch (Exception e) {

			return null;
		}

	}

	/**
	 * map a type name (case insensitive) to the matching account type constant
	 * @param lvType
	 * @return the account type constant, or null if unknown
	 */
	public  static String getTypeFromString(String lvType) {
		
		// A null name gives null before any comparison is made.
		if ( lvType == null )
			return null;
				


		// The checks run in order and return the constant itself, which normalises the spelling.
		// For example "TWITTER" returns "Twitter" and "LinkedIn" returns "linkedin".
		if ( lvType.equalsIgnoreCase(AuthorAccount.ACCOUNT_TWITTER) )
			return  AuthorAccount.ACCOUNT_TWITTER;
		if ( lvType.equalsIgnoreCase(AuthorAccount.ACCOUNT_FACEBOOK) )
			return  AuthorAccount.ACCOUNT_FACEBOOK;
		if ( lvType.equalsIgnoreCase(ACCOUNT_BEDO) )
			return  ACCOUNT_BEDO;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_BLOGGER) )
			return  ACCOUNT_BLOGGER;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_DELICIOUS) )
			return  ACCOUNT_DELICIOUS;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_DEVIANART) )
			return  ACCOUNT_DEVIANART;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_DIGG) )
			return  ACCOUNT_DIGG;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_EMAIL) )
			return  ACCOUNT_EMAIL;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_FLICKR) )
			return  ACCOUNT_FLICKR;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_FRIENDFEED) )
			return  ACCOUNT_FRIENDFEED;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_GOOGLEPLUS) )
			return  ACCOUNT_GOOGLEPLUS;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_GOOGLE) )
			return  ACCOUNT_GOOGLE;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_LASTFM) )
			return  ACCOUNT_LASTFM;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_LINKEDIN) )
			return  ACCOUNT_LINKEDIN;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_MYSPACE) )
			return  ACCOUNT_MYSPACE;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_NEWSVINE) )
			return  ACCOUNT_NEWSVINE;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_NING) )
			return  ACCOUNT_NING;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_ORKUT) )
			return  ACCOUNT_ORKUT;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_PINTEREST) )
			return  ACCOUNT_PINTEREST;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_REDDIT) )
			return  ACCOUNT_REDDIT;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_RSS) )
			return  ACCOUNT_RSS;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_STUMBLEUPON) )
			return  ACCOUNT_STUMBLEUPON;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_TECHNORATI) )
			return  ACCOUNT_TECHNORATI;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_TUMBLR) )
			return  ACCOUNT_TUMBLR;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_VIMEO) )
			return  ACCOUNT_VIMEO;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_WORDPRESS) )
			return  ACCOUNT_WORDPRESS;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_YAHOO) )
			return  ACCOUNT_YAHOO;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_YOUTUBE) )
			return  ACCOUNT_YOUTUBE;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_ARTICLE) )
			return  ACCOUNT_ARTICLE;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_NOTE) )
			return  ACCOUNT_NOTE;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_TWDM) )
			return  ACCOUNT_TWDM;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_TELLIGENT_WIKI) )
			return  ACCOUNT_TELLIGENT_WIKI;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_TELLIGENT_BLOG) )
			return  ACCOUNT_TELLIGENT_BLOG;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_TELLIGENT_FORUM) )
			return  ACCOUNT_TELLIGENT_FORUM;			
		if ( lvType.equalsIgnoreCase(ACCOUNT_TELLIGENT_STATUS) )
			return  ACCOUNT_TELLIGENT_STATUS	;		
		if ( lvType.equalsIgnoreCase(ACCOUNT_VOXEO) )
			return  ACCOUNT_VOXEO	;		
		if ( lvType.equalsIgnoreCase(ACCOUNT_FACEBOOK_PM) )
			return  ACCOUNT_FACEBOOK_PM	;		
		if ( lvType.equalsIgnoreCase(ACCOUNT_CHAT) )
			return  ACCOUNT_CHAT	;		
		
		
		if ( lvType.equalsIgnoreCase(ACCOUNT_EMAIL) )
			return  ACCOUNT_EMAIL;			

		// Any name with no branch above ends here, so callers must handle null as "not
		// recognised".
		return  null;

	}

	
	

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	
	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * get the handle name if not null/empty, if null/empty return the handle id
	 * @return
	 */
	public String getHandleName() {
		
		// A name of one character counts as missing, just like null or empty. For example,
		// handleName "a" with handleId "12345" returns "12345". This fallback also decides what
		// toJSON and the SQL writes put into fullname.
		if ( handleName != null && handleName.length() > 1 )
			return handleName;

		return getHandleId();
		
		
	}

	public void setHandleName(String handleName) {

		this.handleName = handleName;
		
	}
	
	
	

	/**
	 * get the handle id
	 * @return
	 */
	public String getHandleId() {
		
		
		return handleId;
	}

	public void setHandleId(String handleId) {
		this.handleId = handleId;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
	
	
	/**
	 * Overwrites user, fullname, imageURL, profileURL and updateTime on the rows matching the
	 * given id and this account's type. Returns -2 for a null authorId or an image URL shorter
	 * than five characters, and -1 when the driver or connection is missing. Otherwise it returns
	 * what InsertUpdate reports.
	 */
	public int updateAccount(long tenantId,String authorId) {
		
		LoggerI lvLog = Log5jImp.getInstance();
		lvLog.debug("AuthorAccount: updateAccount[%s]",authorId);
		
		if ( authorId == null )
			return -2;
		
		
		// This test runs before the driver is loaded or a connection is opened, so an account
		// without a usable image URL never touches the row.
		if ( this.getImageURL() == null || this.getImageURL().length() < 5 ) {
			
			lvLog.debug("AuthorAccount: IGNORE UPDATE IMAGE NOT AVAILABLE [%s]",authorId);
			return -2;
		}

		try {

			// Loads the driver class by name. If it is missing, the method returns -1 without
			// opening a connection.
			Class.forName("com.mysql.jdbc.Driver");


		} catch (ClassNotFoundException e) {

			return -1;

		}

		// Stays 0 when the statement throws, so a caught exception reaches the caller as 0 and not
		// as a negative code.
		int 		lvResult	= 0;
		ODBCAccess	odbcAccess 	= null;

		//  open the db
		odbcAccess = TenantAccessManager.getInstance().getODBCAccess(	tenantId, TenantAccessManager.WRITE_CONNECTION); 

		// With no connection the method returns before the try, so there is nothing to disconnect.
		if ( odbcAccess == null )
			return -1;
		
		
		try {


			String query = "UPDATE authoraccounts set "+
					
						"user = ? , "+
						"fullname = ?, "+
						"imageURL = ? , "+
						"profileURL = ?,"+
						
						"updateTime = ? " +
						"WHERE id = ? AND type = ?";




			odbcAccess.CreatePrepareStatement(query);


			// The indexes follow the placeholder order in the query: the handle id goes to user,
			// and getHandleName goes to fullname.
			odbcAccess.SetField(1, getHandleId());
			odbcAccess.SetField(2, getHandleName());
			odbcAccess.SetField(3, getImageURL());
			odbcAccess.SetField(4, getProfileURL());
			
			// Integer division drops the milliseconds, so 12345678 ms becomes 12345. A positive
			// stored updateTime replaces this value.
			Long	updateTime = System.currentTimeMillis()/1000;
			
			if ( this.getUpdateTime() > 0 ) {
				
				updateTime =(this.getUpdateTime());
			}
			
			odbcAccess.SetField(5, updateTime);
			// The id and type in the WHERE clause are bound last, at indexes 6 and 7, after the
			// five SET values.
			odbcAccess.SetField(6, authorId);
			odbcAccess.SetField(7, getType());

			lvResult = odbcAccess.InsertUpdate();
			
			lvLog.debug("AuthorAccount: updateAccount[%s]  handle [%s] result [%d]",authorId,this.getHandleName(),lvResult);

			

		} catch (Exception e) {

			lvLog.exception(e,"EXCEPTION: updateFacebookAccount");

		}
		finally {

			// Runs on success and after a caught exception, once a connection was obtained.
			odbcAccess.Disconnect();

		}

		return lvResult;

	}
	

	
	/**
	 * Inserts a new row and writes authorId into both id and personId. tenantId must not be null,
	 * because it is dereferenced for the log line before any check. Unlike updateAccount, there is
	 * no image URL requirement. Returns -2 for a null authorId, -1 when the driver or connection
	 * is missing, the InsertUpdate result on success, and 0 after a caught exception.
	 */
	public int saveAccount(Long tenantId,String authorId) {
		
		LoggerI lvLog = Log5jImp.getInstance();
		
		lvLog.debug("AuthorAccount: saveAccount  tenantId [%s]  authorId[%s]",tenantId.toString(),authorId);

		if ( authorId == null )
			return -2;
		
		
		
		try {

			Class.forName("com.mysql.jdbc.Driver");


		} catch (ClassNotFoundException e) {

			return -1;

		}

		int 		lvResult	= 0;
		ODBCAccess	odbcAccess 	= null;

		//  open the db
		odbcAccess = TenantAccessManager.getInstance().getODBCAccess(	tenantId, TenantAccessManager.WRITE_CONNECTION); 

		if ( odbcAccess == null )
			return -1;
		
		
		try {
		
			// The nine columns and nine placeholders must stay in the same order as SetField
			// indexes 1 to 9 below.
			String query = "INSERT INTO authoraccounts (" +
					"id," +
					"tenantId, " +
					"type, " +
					"user, " +
					"fullname, " +
					"imageURL, " +
					"updateTime," +
					"personId," +
					"profileURL" +
					")" +
					
					"VALUES (?, ?, ?, ?, ?, ?, ?,?,?)";
	
			odbcAccess.CreatePrepareStatement(query);
			
			odbcAccess.SetField(1, authorId);
			odbcAccess.SetField(2, tenantId);
			odbcAccess.SetField(3, getType());
			odbcAccess.SetField(4, getHandleId());
			odbcAccess.SetField(5, getHandleName());
			odbcAccess.SetField(6, getImageURL());
			// Same rule as in updateAccount: the current time in seconds, unless updateTime is
			// positive.
			Long	updateTime = System.currentTimeMillis()/1000;
			if ( this.getUpdateTime() > 0 )
				updateTime =(this.getUpdateTime());
			
			
			
			odbcAccess.SetField(7, updateTime);
			odbcAccess.SetField(8, authorId);
			odbcAccess.SetField(9, getProfileURL());
			
			lvResult = odbcAccess.InsertUpdate();
			

		} catch (Exception e) {

			lvLog.exception(e,"EXCEPTION: saveFacebookAccount");

		}
		finally {

			odbcAccess.Disconnect();

		}

		return lvResult;

	}
	

	


	/**
	 * 
	 * @param tenantId
	 * @return id of the matching account, or null
	 */
	public String  getContactIdFromAccount(Long tenantId) {
		
		
		// Looks for a row of this tenant and this type whose user or fullname equals either the
		// handle id or getHandleName. Returns its id, or null when no row matches or on a driver,
		// connection or query failure.
		LoggerI lvLog = Log5jImp.getInstance();
		
		try {

			Class.forName("com.mysql.jdbc.Driver");


		} catch (ClassNotFoundException e) {

			return null;
		}

		ODBCAccess 		odbcAccess 	= null;

		//  open the db
		odbcAccess = TenantAccessManager.getInstance().getODBCAccess(	tenantId, TenantAccessManager.READ_CONNECTION); 

		if ( odbcAccess == null )
			return null;
		
	
		try {

			String query = "SELECT id FROM authoraccounts WHERE tenantId = ? AND (user = ? OR fullname = ? OR user = ? OR fullname = ?) AND type = ?";
			



			odbcAccess.CreatePrepareStatement(query);

			// Each handle value is bound twice, once for user and once for fullname, to match the
			// four comparisons in the WHERE clause.
			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, getHandleId());
			odbcAccess.SetField(3, getHandleId());
			odbcAccess.SetField(4, getHandleName());
			odbcAccess.SetField(5, getHandleName());
			odbcAccess.SetField(6, getType());

			ResultSet r = odbcAccess.Select();
			
			
			
			// Only the first returned row is read. The query sets no ORDER BY, so which row comes
			// first among several matches is up to the database.
			if ( !r.next() )
				return null;

			// we just use the first one,  if we have more then one this means we have a bug
			// so we need to get the one that is older(we need first in the result) 
			return r.getString("id");


		} catch (Exception e) {

			lvLog.exception(e,"EXCEPTION: getContactIdFromAccount");

			return null;
		}
		finally {

			odbcAccess.Disconnect();

		}

		
	}



	/**
	 * return a map with the authoiId and all his accounts
	 * @param tenantId
	 * @return
	 */
	public static Map<String,List<AuthorAccount>> getAccounts(String pUsername,Long tenantId,String listOfAuthors) {
		
		// Loads every account of the listed authors for one tenant and groups them by author id.
		// Returns an empty map, without opening a connection, when the list yields no ids. Returns
		// null when the driver or connection is missing or the select throws.
		LoggerI lvLog = Log5jImp.getInstance();
		lvLog.debug("Agent[%s]: getAccounts [%s]",pUsername,listOfAuthors);
		
		String lvQuery;

		try {

			Class.forName("com.mysql.jdbc.Driver");


		} catch (ClassNotFoundException e) {
			
			lvLog.exception(e,"Agent[%s]: getAccounts - EXCEPTION drive name",pUsername);

			return null;
		}

		// Splitting first lets each id be bound as its own parameter. For example, 'a1', "b2" ,,
		// yields [a1, b2].
		List<String> lvAuthorIds = splitAuthorIds(listOfAuthors);
		if ( lvAuthorIds.isEmpty() )
			return new ConcurrentHashMap<String,List<AuthorAccount>>();

		ODBCAccess 	odbcAccess 	= null;


		//  open the db
		odbcAccess = TenantAccessManager.getInstance().getODBCAccess(	tenantId, TenantAccessManager.READ_CONNECTION); 

		if ( odbcAccess == null )
			return null;


		try {


			
			// Builds one placeholder per id, so three ids give "?,?,?" and the IN list grows with
			// the input.
			StringBuilder lvPlaceholders = new StringBuilder();
			for ( int i = 0; i < lvAuthorIds.size(); i++ ) {
				if ( i > 0 )
					lvPlaceholders.append(",");
				lvPlaceholders.append("?");
			}

			lvQuery = "SELECT id,type,user as handleId,fullname as handleName,imageURL,profileURL,relation FROM authoraccounts " ;
			lvQuery += "WHERE tenantId = ? and id in ( "+lvPlaceholders.toString() + " )";


			lvLog.debug("Agent[%s]:  getAccounts query [%s] ",pUsername,lvQuery);

			odbcAccess.CreatePrepareStatement(lvQuery);

			// The tenant takes index 1, so the author ids start at index 2, in list order.
			odbcAccess.SetField(1, tenantId);

			int lvIndex = 2;
			for ( String lvAuthorId : lvAuthorIds ) {
				odbcAccess.SetField(lvIndex++, lvAuthorId);
			}

			ResultSet r = odbcAccess.Select();
			
			
			AuthorAccount lvAccount;
	
			
			// Authors with no rows are absent from the map, not mapped to an empty list.
			Map<String,List<AuthorAccount>>	lvAccountIdMap = new ConcurrentHashMap<String,List<AuthorAccount>>(); 


				
				while( r.next() ) {
					
					lvAccount = new AuthorAccount();

					String authorId = r.getString("id");
					
					lvAccount.setAuthorId(authorId);
					lvAccount.setType(r.getString("type"));
					lvAccount.setHandleId(r.getString("handleId"));
					lvAccount.setHandleName(r.getString("handleName"));
					lvAccount.setImageURL(r.getString("imageURL"));
					lvAccount.setProfileURL(r.getString("profileURL"));
					lvAccount.setRelation(r.getInt("relation"));
				
					// The first row of an author creates that author's LinkedList; later rows
					// append to it, keeping the order in which the database returned them.
					List<AuthorAccount> lvListAccounts = lvAccountIdMap.get(authorId);
					
					if ( lvListAccounts == null) {
						

						lvListAccounts = new LinkedList<AuthorAccount>();
						lvListAccounts.add(lvAccount);
						lvAccountIdMap.put(authorId, lvListAccounts);
					}
					else {
						
						lvListAccounts.add(lvAccount);

					}
					
				}	
				
				lvLog.debug("Agent[%s]:  getAccounts",pUsername);

				return lvAccountIdMap;
				
			
	
		} catch (Exception e) {

			lvLog.exception(e,"Agent[%s]:  getAccounts - EXCEPTION select",pUsername);

			return null;
		}
		finally {

			odbcAccess.Disconnect();

		}

	}
	
	
	
	
	/**
	 * split a comma separated list of author ids, optionally quoted
	 */
	private static List<String> splitAuthorIds(String listOfAuthors) {

		// Returns an empty list for null. Duplicate ids are kept, so they repeat in the IN list.
		List<String> lvIds = new LinkedList<String>();

		if ( listOfAuthors == null )
			return lvIds;

		// String.split drops trailing empty parts, and the length check below drops empty ones in
		// between.
		for ( String lvPart : listOfAuthors.split(",") ) {

			String lvId = lvPart.trim();

			// Strips one pair of matching single or double quotes. The minimum length of 2 means a
			// lone quote character is kept as is, and mismatched quotes such as 'x" are not
			// touched. For example, "" becomes empty and is then dropped.
			if ( lvId.length() >= 2 && ( ( lvId.startsWith("'") && lvId.endsWith("'") ) || ( lvId.startsWith("\"") && lvId.endsWith("\"") ) ) )
				lvId = lvId.substring(1, lvId.length() - 1);

			if ( lvId.length() > 0 )
				lvIds.add(lvId);
		}

		return lvIds;
	}


	/**
	 * return a list with all accounts of author
	 * @param tenantId
	 * @return
	 */
	public static void getAccountsOfAuthor(Long tenantId,Author author) {
		
		// Adds every account row of author.getId() in the tenant to the author through addAccount.
		// author must not be null. Nothing is returned, so a missing driver, a missing connection
		// or a failed select can only be seen in the log. After a failure, the author keeps any
		// accounts added before it.
		LoggerI lvLog = Log5jImp.getInstance();
		lvLog.debug("AuthorAccount::getAccountsOfAuthor [%s]",author.getId());
				
		String lvQuery;

		try {

			Class.forName("com.mysql.jdbc.Driver");


		} catch (ClassNotFoundException e) {

			lvLog.exception(e," AuthorAccount::getAccountsOfAuthor - EXCEPTION drive name");

			return;
		}

		ODBCAccess 	odbcAccess 	= null;


		//  open the db
		odbcAccess = TenantAccessManager.getInstance().getODBCAccess(	tenantId, TenantAccessManager.READ_CONNECTION); 

		// Returns without logging and leaves the author unchanged.
		if ( odbcAccess == null )
			return;


		try {

			
			lvQuery = "SELECT id,type,user as handleId,fullname as handleName,imageURL,profileURL,relation FROM authoraccounts " ;
			lvQuery += "WHERE tenantId = ? and id = ?";


			lvLog.debug("AuthorAccount::getAccountsOfAuthor getAccounts query [%s] ",lvQuery);

			odbcAccess.CreatePrepareStatement(lvQuery);

			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, author.getId());

			ResultSet r = odbcAccess.Select();
			
			
			AuthorAccount lvAccount;
				
			// Every row has the same id, so each account's authorId repeats author.getId(). Rows
			// are added in the order the database returns them.
			while( r.next() ) {
					
					lvAccount = new AuthorAccount();

					String authorId = r.getString("id");
					
					lvAccount.setAuthorId(authorId);
					lvAccount.setType(r.getString("type"));
					lvAccount.setHandleId(r.getString("handleId"));
					lvAccount.setHandleName(r.getString("handleName"));
					lvAccount.setImageURL(r.getString("imageURL"));
					lvAccount.setProfileURL(r.getString("profileURL"));
					lvAccount.setRelation(r.getInt("relation"));
				
					author.addAccount(lvAccount);
					
			}	
				
			lvLog.debug("AuthorAccount::getAccountsOfAuthor Success");

			
	
		} catch (Exception e) {

			lvLog.exception(e,"AuthorAccount::getAccountsOfAuthor - EXCEPTION select");

		}
		finally {

			odbcAccess.Disconnect();

		}

	}
	
	
	
	
	
	
	


	/**
	 *	Check if we have a account with the same twitter name
	 * 
	 * @param	: tenant
	 * @param	: twitt-name
	 * @return	: account
	 */


	public static Author gotAccountImageURLInDatabase(Long tenantId,String handleId,String type) {

		// Finds the first row in the tenant with the given type whose user or fullname equals
		// handleId. It then returns AuthorManager.getAuthor for that row's id. Returns null when
		// no row matches or on a driver, connection or query failure.
		LoggerI lvLog = Log5jImp.getInstance();
		lvLog.debug("gotAccountInforamtionInDatabase [%s]",handleId);


		String lvQuery;

		try {

			Class.forName("com.mysql.jdbc.Driver");


		} catch (ClassNotFoundException e) {

			lvLog.exception(e,"gotAccountInforamtionInDatabase - EXCEPTION drive name");


			return null;
		}

		ODBCAccess 	odbcAccess 	= null;


		//  open the db
		odbcAccess = TenantAccessManager.getInstance().getODBCAccess(	tenantId, TenantAccessManager.READ_CONNECTION); 

		if ( odbcAccess == null )
			return null;


		try {


			lvQuery = "SELECT id,imageURL FROM authoraccounts WHERE tenantId = ? AND (user = ? OR fullname = ?) AND type = ?"  ;


			lvLog.debug("gotAccountInforamtionInDatabase query [%s] ",lvQuery);

			odbcAccess.CreatePrepareStatement(lvQuery);

			odbcAccess.SetField(1, tenantId);
			// handleId is bound to both columns, so a match in either user or fullname counts.
			odbcAccess.SetField(2, handleId);
			odbcAccess.SetField(3, handleId);
			odbcAccess.SetField(4, type);


			ResultSet r = odbcAccess.Select();
			
			
			
			if ( !r.next() )
				return null;

			// we just use the first one,  if we have more then one this means we have a bug
			// so we need to get the one that is older(we need first in the result) 
			AuthorAccount lvAuthorAccount = new AuthorAccount();

			lvAuthorAccount.setImageURL(r.getString("imageURL"));
			lvAuthorAccount.setAuthorId(r.getString("id"));

			lvLog.debug("gotAccountInforamtionInDatabase query FOUND AUTHOR Id[%s] ",lvAuthorAccount.getAuthorId());
			
			// Called inside the try, so this tenant's read connection is still open during the
			// lookup and is disconnected only afterwards.
			Author lvAuthor = AuthorManager.getAuthor(tenantId,lvAuthorAccount.getAuthorId());

			return lvAuthor;

		} catch (Exception e) {

			lvLog.exception(e,"gotAccountInforamtionInDatabase - EXCEPTION select");

			return null;
		}
		finally {

			odbcAccess.Disconnect();

		}

	}
	
	


	/**
	 *	Check if we have a account with the same twitter name
	 * 
	 * @param	: tenant
	 * @param	: twitt-name
	 * @return	: account
	 */


	public static Author gotFacebookAccountInDatabase(Long tenantId,String handleId,String type) {

		// Works like gotAccountImageURLInDatabase, but handleId is compared with the user column
		// only, so a match in fullname alone is not found.
		LoggerI lvLog = Log5jImp.getInstance();
		lvLog.debug("gotFAcebookAccountInDatabase [%s]",handleId);


		String lvQuery;

		try {

			Class.forName("com.mysql.jdbc.Driver");


		} catch (ClassNotFoundException e) {

			lvLog.exception(e,"gotFAcebookAccountInDatabase - EXCEPTION drive name");


			return null;
		}

		ODBCAccess 	odbcAccess 	= null;


		//  open the db
		odbcAccess = TenantAccessManager.getInstance().getODBCAccess(	tenantId, TenantAccessManager.READ_CONNECTION); 

		if ( odbcAccess == null )
			return null;


		try {


			
			lvQuery = "SELECT id,imageURL FROM authoraccounts WHERE tenantId = ? AND user = ? AND type = ? "  ;


			lvLog.debug("gotFAcebookAccountInDatabase query [%s] ",lvQuery);

			odbcAccess.CreatePrepareStatement(lvQuery);

			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, handleId);
			odbcAccess.SetField(3, type);


			ResultSet r = odbcAccess.Select();
			
			
			if ( !r.next() )
				return null;

			// we just use the first one,  if we have more then one this means we have a bug
			// so we need to get the one that is older(we need first in the result) 
			AuthorAccount lvAuthorAccount = new AuthorAccount();

			lvAuthorAccount.setImageURL(r.getString("imageURL"));
			lvAuthorAccount.setAuthorId(r.getString("id"));

			lvLog.debug("gotFAcebookAccountInDatabase query FOUND AUTHOR Id[%s] ",lvAuthorAccount.getAuthorId());
			
			// As in the method above, the author is loaded before the finally block disconnects
			// this connection.
			Author lvAuthor = AuthorManager.getAuthor(tenantId,lvAuthorAccount.getAuthorId());

			return lvAuthor;

		} catch (Exception e) {

			lvLog.exception(e,"gotFAcebookAccountInDatabase - EXCEPTION select");

			return null;
		}
		finally {

			odbcAccess.Disconnect();

		}

	}
	
	
	
	/**
	 * update the relation of the author accounts of the given type
	 * @param tenantId
	 * @return number of updated rows, -1 / -2 on error
	 */
	public static int updateAccountRelation(long tenantId,String authorId,int relation,String type) {
		
		
		// Sets relation on every row with the given id and type. tenantId only chooses the write
		// connection; the statement itself filters by id and type alone. Returns -2 for a null
		// authorId, -1 when the driver or connection is missing, the InsertUpdate result on
		// success, and 0 after a caught exception.
		LoggerI lvLog = Log5jImp.getInstance();
		lvLog.debug("updateAccountRelation: updateAccount[%s]",authorId);
		
		
		if ( authorId == null )
			return -2;
		
		
		
		try {

			Class.forName("com.mysql.jdbc.Driver");


		} catch (ClassNotFoundException e) {

			return -1;

		}

		int 		lvResult	= 0;
		ODBCAccess	odbcAccess 	= null;

		//  open the db
		odbcAccess = TenantAccessManager.getInstance().getODBCAccess(	tenantId, TenantAccessManager.WRITE_CONNECTION); 

		if ( odbcAccess == null )
			return -1;

		
		
		try {


			String query = "UPDATE authoraccounts set "+
							
						"relation = ? " +
						"WHERE id = ? AND type = ?";




			odbcAccess.CreatePrepareStatement(query);


			odbcAccess.SetField(1, relation);
			odbcAccess.SetField(2, authorId);
			odbcAccess.SetField(3, type);

			lvResult = odbcAccess.InsertUpdate();
			

		} catch (Exception e) {

			lvLog.exception(e,"EXCEPTION: updateAccountRelation");

		}
		finally {

			odbcAccess.Disconnect();

		}

		return lvResult;
		
		
	}
	
	

	/**
	 *	Check if we have a account with the same handleName name (fullname)
	 * 
	 * @param	: 
	 * @param	: handle - name 
	 * @return	: id of account
	 */

	public static String accountExistsFromHandleName(Long tenantId,String handleName) {

		
		// Returns the id of the first row whose fullname equals handleName and whose tenantId
		// equals the given tenant. Returns null for an unusable name, when no row matches, or on
		// failure.
		LoggerI lvLog = Log5jImp.getInstance();
		
		
		lvLog.debug("accountExistsFromHandleName [%s]",handleName);


		String lvQuery;

		// The driver is loaded before the name is checked, so a missing driver returns null even
		// for names that would be rejected anyway.
		try {

			Class.forName("com.mysql.jdbc.Driver");


		} catch (ClassNotFoundException e) {

			lvLog.exception(e,"accountExistsFromHandleName - EXCEPTION drive name");
			return null;
			

		}



		// A name is unusable when it is null, shorter than 2 characters, or contains "null" in any
		// letter case. For example, "Nullah" is rejected.
		if ( handleName == null || handleName.toLowerCase().contains("null") || handleName.length() < 2  )
			return null;


		ODBCAccess 	odbcAccess 	= null;


		//  open the db
		odbcAccess = TenantAccessManager.getInstance().getODBCAccess(	tenantId, TenantAccessManager.READ_CONNECTION); 

		if ( odbcAccess == null )
			return null;

		

		try {

			

			
			// The SQL has no tenant condition. Rows of every tenant with this fullname are read,
			// and the loop below picks the first one in the requested tenant.
			lvQuery = "SELECT id,tenantId FROM authoraccounts WHERE fullname = ?";
			
			lvLog.debug("accountExistsFromHandleName query [%s] ",lvQuery);


			

			odbcAccess.CreatePrepareStatement(lvQuery);

			
			odbcAccess.SetField(1, handleName);


			ResultSet r = odbcAccess.Select();
			
			
			long lvTenantId;
			String personId;
			
			while( r.next() ) {
			
				lvTenantId = r.getLong("tenantId");
				personId =  r.getString("id");
			
				// Comparing the long with the Long unboxes tenantId. If tenantId is null, reading
				// a row throws here, the exception is caught and null is returned.
				if ( lvTenantId == tenantId ) {
					
					lvLog.debug("accountExistsFromHandleName personId found [%s] ",personId);

					return (personId);

				}	
					
				
			}
			
			
			
			return null;
			
			

		} catch (Exception e) {

			lvLog.exception(e,"accountExistsFromHandleName - EXCEPTION select");

			return null;
		}
		finally {

			odbcAccess.Disconnect();

		}

	}
	
	
	
	

	/**
	 *	Check if we have a account with the same handleId or HandleName, if handle name exist we wil use it else we will user the handle id
	 * 
	 * @param	: 
	 * @param	: handle - Id or Name 
	 * @return	: id of account
	 */


	public String accountExists(Long tenantId) {

		// Chooses the lookup by which handle fields are usable, using the same rules as
		// accountExistsFromHandleName. If the handle name is usable, the result comes from
		// accountExistsFromHandleName alone, which ignores the handle id and the type. Only when
		// just the handle id is usable does this method run its own query.
		LoggerI lvLog = Log5jImp.getInstance();
		
		
		lvLog.debug("accountExists [%s] [%s]",handleId,handleName);


		String lvQuery;

		try {

			Class.forName("com.mysql.jdbc.Driver");


		} catch (ClassNotFoundException e) {

			lvLog.exception(e,"accountExists - EXCEPTION drive name");
			return null;
			

		}



		boolean lvUseHandleId = true;
		boolean lvUseHandleName = true;




		// Like the name check, this rejects null ids, ids shorter than 2 characters and ids
		// containing "null" in any case.
		if ( handleId == null || handleId.toLowerCase().contains("null") || handleId.length() < 2  )
			lvUseHandleId = false;

		if ( handleName == null || handleName.toLowerCase().contains("null") || handleName.length() < 2  )
			lvUseHandleName = false;



		if ( !lvUseHandleId && !lvUseHandleName )
			return null;

		// These assignments change this object's own fields. For example, handleId "12345" with
		// handleName "" leaves handleName set to "12345", which later getters, toJSON and writes
		// will see.
		if ( lvUseHandleId && !lvUseHandleName )
			handleName = handleId;

		if ( !lvUseHandleId && lvUseHandleName )
			handleId = handleName;

		
		// Tests the flag, not the field, so a name copied from the handle id above still goes to
		// the query below.
		if ( lvUseHandleName )
			return accountExistsFromHandleName(tenantId,handleName);
		

		
		ODBCAccess 	odbcAccess 	= null;


		//  open the db
		odbcAccess = TenantAccessManager.getInstance().getODBCAccess(	tenantId, TenantAccessManager.READ_CONNECTION); 

		if ( odbcAccess == null )
			return null;

		

		try {

			

			// Reached only when the handle name was unusable, so both placeholders carry the
			// handle id and a match in either column counts.
			lvQuery = "SELECT id FROM authoraccounts WHERE tenantId = ? AND (user = ? OR fullname = ?)";
			
			lvLog.debug("accountExists query [%s] ",lvQuery);


			

			odbcAccess.CreatePrepareStatement(lvQuery);

			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, handleId);
			odbcAccess.SetField(3, handleName);


			ResultSet r = odbcAccess.Select();
			
			
			
			
			// Only the first returned row is used. The query sets no order.
			if ( !r.next() )
				return null;

			// we just use the first one,  if we have more then one this means we have a bug
			// so we need to get the one that is older(we need first in the result) 

		
			return r.getString("id");


		} catch (Exception e) {

			lvLog.exception(e,"accountExists - EXCEPTION select");

			return null;
		}
		finally {

			odbcAccess.Disconnect();

		}

	}
	
	
	
	
	/**
	 *	Check if we have a account with the same handleId or HandleName, if handle name exist we wil use it else we will user the handle id
	 * 
	 * @param	: 
	 * @param	: handle - Id or Name 
	 * @return	: id of account
	 */

	public static  String  authorAccountExistsInDB(Long tenantId,String handleId,String handleName) {

		// Static form of accountExists that works on its parameters. The reassignments below
		// change only the local copies, not any AuthorAccount object. The decision path and the
		// return values are the same as in accountExists.
		LoggerI lvLog = Log5jImp.getInstance();
		
		
		lvLog.debug("authorAccountExistsInDB");


		String lvQuery;

		try {

			Class.forName("com.mysql.jdbc.Driver");


		} catch (ClassNotFoundException e) {

			lvLog.exception(e,"accountExists - EXCEPTION drive name");
			return null;
			

		}



		boolean lvUseHandleId = true;
		boolean lvUseHandleName = true;




		if ( handleId == null || handleId.toLowerCase().contains("null") || handleId.length() < 2  )
			lvUseHandleId = false;

		if ( handleName == null || handleName.toLowerCase().contains("null") || handleName.length() < 2  )
			lvUseHandleName = false;



		if ( !lvUseHandleId && !lvUseHandleName )
			return null;

		if ( lvUseHandleId && !lvUseHandleName )
			handleName = handleId;

		if ( !lvUseHandleId && lvUseHandleName )
			handleId = handleName;

		
		// As in accountExists, a usable name sends the whole lookup to
		// accountExistsFromHandleName.
		if ( lvUseHandleName )
			return accountExistsFromHandleName(tenantId,handleName);
		

		
		ODBCAccess 	odbcAccess 	= null;


		//  open the db
		odbcAccess = TenantAccessManager.getInstance().getODBCAccess(	tenantId, TenantAccessManager.READ_CONNECTION); 

		if ( odbcAccess == null )
			return null;

		

		try {

			

			
			// Reached only when handleName was unusable, so both placeholders hold the handle id.
			lvQuery = "SELECT id FROM authoraccounts WHERE tenantId = ? AND (user = ? OR fullname = ?)";
			
			lvLog.debug("accountExists query [%s] ",lvQuery);


			

			odbcAccess.CreatePrepareStatement(lvQuery);

			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, handleId);
			odbcAccess.SetField(3, handleName);


			ResultSet r = odbcAccess.Select();
			
			
			
			
			if ( !r.next() )
				return null;

			// we just use the first one,  if we have more then one this means we have a bug
			// so we need to get the one that is older(we need first in the result) 

		
			return r.getString("id");


		} catch (Exception e) {

			lvLog.exception(e,"accountExists - EXCEPTION select");

			return null;
		}
		finally {

			odbcAccess.Disconnect();

		}

	}
	
	
	

}
