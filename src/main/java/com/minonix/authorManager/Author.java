/*
 * Holds a resolution request and the author record it produces in one object. The public request
 * fields pick a source. loadTwitterInformation or loadFacebookInformation fetches a profile over
 * HTTP, copies its fields in and appends one AuthorAccount to the shared accounts list. The
 * database methods then read or write that same state, each opening its own tenant connection from
 * TenantAccessManager and disconnecting before it returns. The author and item writes go through
 * executeUpdate, which binds its values in order and reports -1 for any failure.
 * saveAuthorAccounts(null) falls back to the author's own id, so it belongs after
 * saveNewAuthorInDatabase has set one.
 */
package com.minonix.authorManager;

import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

// An author of social items with his accounts, and the request to resolve him handed to AuthorManager

public class Author {

	// request data, set by whoever hands the request to AuthorManager.addRequest
	public boolean	loadTwitterAuthor		= false;
	/**
	 * Read by whoever processes the request; loadFacebookInformation does not check it.
	 */
	public boolean	loadFacebookAuthor		= false;
	public String	twitterUserName;
	/**
	 * Sent as a Bearer token in the Authorization header of the Twitter lookup.
	 */
	public String	twitterAccessToken;
	/**
	 * Used in the Graph API path in preference to facebookUserName when both are set.
	 */
	public String	facebookUserId;
	public String	facebookUserName;
	/**
	 * Row id in socialitems that updateSocialItemAuthor points at a person; with a null value that
	 * update matches no row.
	 */
	public String	itemId;

	// author data, as the author table holds it
	private String	id;
	/**
	 * Picks the connection in TenantAccessManager and scopes every query and account save, so it
	 * must be set before any database call.
	 */
	private Long	tenantId;
	private String	name;
	private String	fname;
	private String	mname;
	private String	lname;
	private String	email;
	/**
	 * Stored as a double, unlike the other scores; toJSON turns a NaN or infinite value into a
	 * null result.
	 */
	private double	influenceScore;
	private int		enterpriseScore;
	private int		spamScore;
	private int		gender;
	/**
	 * Written to the birthday column and serialized as a plain number.
	 */
	private long	birthDate;
	private String	locale;
	private String	locationName;
	private String	bio;

	/**
	 * Kept in insertion order, which decides which account getAccount,
	 * checkIfAccountsExistsInDatabase and the JSON array see first.
	 */
	private List<AuthorAccount> accounts = new LinkedList<AuthorAccount>();


	public boolean isLoadTwitterAuthor() {
		return loadTwitterAuthor;
	}

	public boolean isLoadFacebookAuthor() {
		return loadFacebookAuthor;
	}

	public String getTwitterUserName() {
		return twitterUserName;
	}

	public String getTwitterAccessToken() {
		return twitterAccessToken;
	}

	public String getFacebookUserId() {
		return facebookUserId;
	}

	public String getFacebookUserName() {
		return facebookUserName;
	}

	public String getItemId() {
		return itemId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Long getTenantId() {
		return tenantId;
	}

	public void setTenantId(Long tenantId) {
		this.tenantId = tenantId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public void setMname(String mname) {
		this.mname = mname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setInfluenceScore(double influenceScore) {
		this.influenceScore = influenceScore;
	}

	public void setEnterpriseScore(int enterpriseScore) {
		this.enterpriseScore = enterpriseScore;
	}

	public void setSpamScore(int spamScore) {
		this.spamScore = spamScore;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setBirthDate(long birthDate) {
		this.birthDate = birthDate;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}


	/**
	 * No duplicate check: two accounts of the same type are both kept and saved, and getAccount
	 * returns the earlier one.
	 */
	public void addAccount(AuthorAccount account) {
		accounts.add(account);
	}

	/**
	 * the first account of the type, looked up when asked: a type may be set after the account was added
	 * @param type
	 * @return the account, or null
	 */
	public AuthorAccount getAccount(String type) {

		for ( AuthorAccount lvAccount : accounts ) {

			// Accounts with a null type never match, and getAccount(null) returns null because
			// equals(null) is false.
			if ( lvAccount.getType() != null && lvAccount.getType().equals(type) )
				return lvAccount;
		}
		return null;
	}


	/**
	 * Null fields are not written, because JSONObject.put with a null value removes the key, so
	 * readers must treat absent keys as null. Any failure while building the object makes the
	 * result null instead of an exception.
	 */
	public JSONObject toJSON() {

		try {

			JSONObject lvJSON = new JSONObject();

			// Keys follow the field names (fname, mname, lname), not the table columns (firstName,
			// middleName, lastName).
			lvJSON.put("id", id);
			lvJSON.put("tenantId", tenantId);
			lvJSON.put("name", name);
			lvJSON.put("fname", fname);
			lvJSON.put("mname", mname);
			lvJSON.put("lname", lname);
			lvJSON.put("email", email);
			lvJSON.put("influenceScore", influenceScore);
			lvJSON.put("enterpriseScore", enterpriseScore);
			lvJSON.put("spamScore", spamScore);
			lvJSON.put("gender", gender);
			lvJSON.put("birthDate", birthDate);
			lvJSON.put("locale", locale);
			lvJSON.put("locationName", locationName);
			lvJSON.put("bio", bio);

			JSONArray lvAccounts = new JSONArray();
			for ( AuthorAccount lvAccount : accounts )
				lvAccounts.put(lvAccount.toJSON());
			lvJSON.put("accounts", lvAccounts);

			return lvJSON;

		} catch (Exception e) {

			return null;
		}
	}


	/**
	 * insert the author under his id, a new unique one if he has none
	 * @return rows inserted, -1 on error
	 */
	public int saveNewAuthorInDatabase() {

		// The generated id stays on the object, so a later saveAuthorAccounts(null) files the
		// accounts under it.
		if ( id == null )
			id = UUID.randomUUID().toString();

		// Fifteen placeholders match fifteen values in column order. deletionTime is fixed at 0,
		// which is what getContactIdFromPersonalData filters on.
		return executeUpdate("INSERT INTO author (id,tenantId,name,firstName,middleName,lastName,email,influenceScore,enterpriseScore,spamScore,gender,birthday,locale,locationName,bio,deletionTime) " +
							 "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,0)",
							 id, tenantId, name, fname, mname, lname, email, influenceScore, enterpriseScore, spamScore, gender, birthDate, locale, locationName, bio);
	}

	/**
	 * update the stored author from this one, all but the bio
	 * @return rows updated, -1 on error
	 */
	public int updateAuthorInDatabaseWithNoBIOUpdate() {

		// bio is left out of the SET list, so a stored bio survives a merge. A tenant and id pair
		// with no row updates nothing and returns 0.
		return executeUpdate("UPDATE author SET name = ?, firstName = ?, middleName = ?, lastName = ?, email = ?, influenceScore = ?, enterpriseScore = ?, " +
							 "spamScore = ?, gender = ?, birthday = ?, locale = ?, locationName = ? WHERE tenantId = ? AND id = ?",
							 name, fname, mname, lname, email, influenceScore, enterpriseScore, spamScore, gender, birthDate, locale, locationName, tenantId, id);
	}

	/**
	 * point the item of the request at the person
	 * @return rows updated, -1 on error
	 */
	public int updateSocialItemAuthor(String personId) {

		// Uses this author's tenantId, so the item must belong to the same tenant as the request.
		return executeUpdate("UPDATE socialitems SET personId = ? WHERE tenantId = ? AND id = ?", personId, tenantId, itemId);
	}

	/**
	 * save the accounts under authorId, or under the author's own id when that is null
	 */
	public void saveAuthorAccounts(String authorId) {

		// With authorId null, the author's own id is used. A freshly inserted author calls this
		// with null right after saveNewAuthorInDatabase.
		String lvAuthorId = ( authorId == null ) ? id : authorId;

		for ( AuthorAccount lvAccount : accounts )
			lvAccount.saveAccount(tenantId, lvAuthorId);
	}

	/**
	 * update the accounts of a type that author already has, save the others under him
	 */
	public void updateAuthorAccounts(String authorId) {

		// A throwaway Author serves only as a holder for the accounts already stored for authorId,
		// so the loop can ask it by type.
		Author lvStoredAuthor = new Author();
		lvStoredAuthor.setId(authorId);
		AuthorAccount.getAccountsOfAuthor(tenantId, lvStoredAuthor);

		for ( AuthorAccount lvAccount : accounts ) {

			// The match is by type alone: a request Twitter account updates whatever Twitter
			// account the stored author has, even under another handle. A type the stored author
			// lacks is inserted as new.
			if ( lvStoredAuthor.getAccount(lvAccount.getType()) != null )
				lvAccount.updateAccount(tenantId, authorId);
			else
				lvAccount.saveAccount(tenantId, authorId);
		}
	}

	/**
	 * @return id of the stored author that holds one of the accounts (first found), or null
	 */
	public String checkIfAccountsExistsInDatabase() {

		// The first account, in list order, that is already stored decides the result; later
		// accounts are not checked.
		for ( AuthorAccount lvAccount : accounts ) {

			String lvAuthorId = lvAccount.accountExists(tenantId);
			if ( lvAuthorId != null )
				return lvAuthorId;
		}
		return null;
	}

	/**
	 * @return id of another stored author of the tenant with the same email, or null
	 */
	public String getContactIdFromPersonalData() {

		LoggerI lvLog = Log5jImp.getInstance();
		lvLog.debug("Author: getContactIdFromPersonalData id[%s] email[%s]", id, email);

		// A null or empty email returns null before any driver or connection work.
		if ( email == null || email.length() == 0 )
			return null;

		try {

			// The driver class is loaded on every call; if it cannot be found, the lookup returns
			// null.
			Class.forName("com.mysql.jdbc.Driver");

		} catch (ClassNotFoundException e) {

			lvLog.exception(e, "Author: getContactIdFromPersonalData - EXCEPTION drive name");
			return null;
		}

		// A read connection suffices here; a null connection means no match.
		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId, TenantAccessManager.READ_CONNECTION);

		if ( odbcAccess == null )
			return null;

		try {

			// MySQL's null-safe <=> lets the author exclude itself even when its id is null. With
			// a plain <> and a null id, the comparison would be unknown for every row and nothing
			// would match.
			odbcAccess.CreatePrepareStatement("SELECT id FROM author WHERE tenantId = ? AND email = ? AND deletionTime = 0 AND NOT id <=> ?");
			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, email);
			odbcAccess.SetField(3, id);

			ResultSet r = odbcAccess.Select();

			// With no ORDER BY, which of several authors sharing the email is returned is left to
			// the database.
			if ( !r.next() )
				return null;

			return r.getString("id");

		} catch (Exception e) {

			lvLog.exception(e, "Author: getContactIdFromPersonalData - EXCEPTION select");
			return null;
		}
		finally {

			// Runs on every path once a connection was obtained, including the returns inside try.
			odbcAccess.Disconnect();
		}
	}

	/**
	 * Shared by the author and item writes. Values bind positionally, the first value to parameter
	 * 1. The result is the count InsertUpdate reports, or -1 when the driver, the connection or
	 * the statement fails.
	 */
	private int executeUpdate(String query, Object... fields) {

		LoggerI lvLog = Log5jImp.getInstance();
		lvLog.debug("Author: executeUpdate id[%s] query [%s]", id, query);

		try {

			Class.forName("com.mysql.jdbc.Driver");

		} catch (ClassNotFoundException e) {

			lvLog.exception(e, "Author: executeUpdate - EXCEPTION drive name");
			return -1;
		}

		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId, TenantAccessManager.WRITE_CONNECTION);

		if ( odbcAccess == null )
			return -1;

		try {

			odbcAccess.CreatePrepareStatement(query);
			// Parameter positions count from 1, hence i + 1.
			for ( int i = 0; i < fields.length; i++ )
				odbcAccess.SetField(i + 1, fields[i]);

			return odbcAccess.InsertUpdate();

		} catch (Exception e) {

			lvLog.exception(e, "Author: executeUpdate - EXCEPTION id[%s]", id);
			return -1;
		}
		finally {

			odbcAccess.Disconnect();
		}
	}


	/**
	 * load the author from Twitter's users/show
	 * @return 0 on success, -2 when the rate limit is reached, -1 on any other failure
	 */
	public int loadTwitterInformation() {

		LoggerI lvLog = Log5jImp.getInstance();
		lvLog.debug("Author: loadTwitterInformation userName[%s]", twitterUserName);

		try {

			// The base comes from the twitter.api.url property on each call, so tests can redirect
			// it. A null twitterUserName makes URLEncoder.encode throw, which ends in -1.
			HttpURLConnection lvConnection = (HttpURLConnection) new URL(System.getProperty("twitter.api.url", "https://api.twitter.com/1.1") +
					"/users/show.json?screen_name=" + URLEncoder.encode(twitterUserName, "UTF-8")).openConnection();
			lvConnection.setRequestProperty("Authorization", "Bearer " + twitterAccessToken);

			// getResponseCode sends the request and waits for the status.
			int lvStatus = lvConnection.getResponseCode();
			lvLog.debug("Author: loadTwitterInformation userName[%s] status[%d]", twitterUserName, lvStatus);

			// HTTP 429 (Too Many Requests) gets its own code, so callers can tell a rate limit
			// from other failures.
			if ( lvStatus == 429 )
				return -2;
			if ( lvStatus != HttpURLConnection.HTTP_OK )
				return -1;

			JSONObject lvUser = readJSON(lvConnection);

			// These overwrite any earlier values, with null when the key is absent.
			name			= lvUser.optString("name", null);
			locationName	= lvUser.optString("location", null);
			bio				= lvUser.optString("description", null);
			locale			= lvUser.optString("lang", null);

			AuthorAccount lvAccount = new AuthorAccount();
			lvAccount.setHandleId(twitterUserName);
			lvAccount.setHandleName(twitterUserName);
			// A missing image becomes an empty string, not null.
			lvAccount.setImageURL(lvUser.optString("profile_image_url", ""));
			// The handle is the screen name. A handle of four or more characters is appended to
			// the profile base; one of three or fewer gets the bare base.
			if ( lvAccount.getHandleName() != null && lvAccount.getHandleName().length() > 3 ) {
				lvAccount.setProfileURL("https://www.twitter.com/" + lvAccount.getHandleName());
			} else {
				lvAccount.setProfileURL("https://www.twitter.com/");
			}
			lvAccount.setType(AuthorAccount.ACCOUNT_TWITTER);
			addAccount(lvAccount);

			return 0;

		} catch (Exception e) {

			lvLog.exception(e, "Author: loadTwitterInformation - EXCEPTION userName[%s]", twitterUserName);
			return -1;
		}
	}

	/**
	 * load the author from the Graph API, by user id or else user name
	 * @return 0 on success, -1 on failure
	 */
	public int loadFacebookInformation() {

		LoggerI lvLog = Log5jImp.getInstance();
		String lvGraphURL = System.getProperty("facebook.graph.url", "https://graph.facebook.com");
		// With both the id and the name null, encode throws and the method returns -1.
		String lvFBId = ( facebookUserId != null ) ? facebookUserId : facebookUserName;
		lvLog.debug("Author: loadFacebookInformation userId[%s]", lvFBId);

		try {

			// The Graph request carries no authorization header. Any non-200 status, 429 included,
			// ends in -1.
			HttpURLConnection lvConnection = (HttpURLConnection) new URL(lvGraphURL + "/" + URLEncoder.encode(lvFBId, "UTF-8")).openConnection();

			int lvStatus = lvConnection.getResponseCode();
			lvLog.debug("Author: loadFacebookInformation userId[%s] status[%d]", lvFBId, lvStatus);

			if ( lvStatus != HttpURLConnection.HTTP_OK )
				return -1;

			JSONObject lvUser = readJSON(lvConnection);

			// These fields are set before the id is read, so a response without an id still leaves
			// them changed although the method returns -1.
			name	= lvUser.optString("name", null);
			fname	= lvUser.optString("first_name", null);
			mname	= lvUser.optString("middle_name", null);
			lname	= lvUser.optString("last_name", null);
			locale	= lvUser.optString("locale", null);

			AuthorAccount lvAccount = new AuthorAccount();
			// getString throws when id is missing, which the catch turns into -1.
			lvAccount.setHandleId(lvUser.getString("id"));
			lvAccount.setHandleName(lvUser.optString("username", null));
			lvAccount.setImageURL(lvGraphURL + "/" + lvAccount.getHandleId() + "/picture");
			// A username longer than five characters builds the profile address; otherwise the
			// numeric id does. An 11-character username is used, while a 5-character one falls
			// back to the id.
			if ( lvAccount.getHandleName() != null && lvAccount.getHandleName().length() > 5 ) {
				lvAccount.setProfileURL("https://www.facebook.com/" + lvAccount.getHandleName());
			} else {
				lvAccount.setProfileURL("https://www.facebook.com/" + lvAccount.getHandleId());
			}
			lvAccount.setType(AuthorAccount.ACCOUNT_FACEBOOK);
			addAccount(lvAccount);

			return 0;

		} catch (Exception e) {

			lvLog.exception(e, "Author: loadFacebookInformation - EXCEPTION userId[%s]", lvFBId);
			return -1;
		}
	}

	/**
	 * Parses the whole response body as one JSON object and closes the stream on every path; a
	 * body that is not a JSON object throws.
	 */
	private static JSONObject readJSON(HttpURLConnection connection) throws IOException {

		try ( InputStream lvStream = connection.getInputStream() ) {

			return new JSONObject(new JSONTokener(lvStream));
		}
	}

}
