/*
 * Drives AuthorManager's background request thread end to end against the test database and a
 * local HTTP server from SocialNetworkStub. Both API base properties point at that server, so
 * every Author lookup goes there. Each test works in a fresh tenant and waits for its asynchronous
 * requests through a marker request. The last test exercises RateLimits on its own, with no
 * thread, server or database.
 */
package com.minonix.authorManager;

import static com.minonix.TestDb.column;
import static com.minonix.TestDb.newTenant;
import static com.minonix.TestDb.update;
import static com.minonix.TestDb.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import socialnetwork.SocialNetworkStub;

public class AuthorManagerTest {

	private static HttpServer cSocialNetwork;

	@BeforeClass
	public static void startSocialNetwork() throws Exception {
		// two Twitter calls per token within 15 minutes
		cSocialNetwork = SocialNetworkStub.start(0, "stubs/profiles.json", 2);
		String lvBase = "http://127.0.0.1:" + cSocialNetwork.getAddress().getPort();
		// Author reads these properties on each lookup, so setting them once before any test is
		// enough.
		System.setProperty("twitter.api.url", lvBase + "/1.1");
		System.setProperty("facebook.graph.url", lvBase);
	}

	@AfterClass
	public static void stopSocialNetwork() {
		cSocialNetwork.stop(0);
	}

	/**
	 * Only undeleted authors count, so authors merged away by assignAuthorId drop out.
	 */
	private static List<String> authorIds(long tenant, String name) throws Exception {
		return column("SELECT id FROM author WHERE tenantId = ? AND name = ? AND deletionTime = 0", tenant, name);
	}

	private static Author author(long tenant, String id, String name) {
		Author lvAuthor = new Author();
		lvAuthor.setTenantId(tenant);
		lvAuthor.setId(id);
		lvAuthor.setName(name);
		return lvAuthor;
	}

	/**
	 * No handle name is set, so stored accounts built here carry only type, handle id and image.
	 */
	private static AuthorAccount account(String type, String handle) {
		AuthorAccount lvAccount = new AuthorAccount();
		lvAccount.setType(type);
		lvAccount.setHandleId(handle);
		lvAccount.setImageURL("http://images.example/" + handle + ".png");
		return lvAccount;
	}

	private static void addItem(long tenant, String itemId) throws Exception {
		// 'raw' marks an item that no author has been assigned to yet.
		update("INSERT INTO socialitems (id, tenantId, personId) VALUES (?, ?, 'raw')", itemId, tenant);
	}

	private static String personOfItem(long tenant, String itemId) throws Exception {
		return column("SELECT personId FROM socialitems WHERE tenantId = ? AND id = ?", tenant, itemId).get(0);
	}

	// the thread handles requests in order: once this one is saved, all handed on before it are done
	private static void waitForEarlierRequests(long tenant) throws Exception {
		// The random name keeps this marker from matching any other author's name.
		String lvName = "marker " + UUID.randomUUID();
		AuthorManager.getInstance().addRequest(author(tenant, null, lvName));
		waitFor(() -> !authorIds(tenant, lvName).isEmpty());
	}

	@Test
	public void mainSavesEachNewTwitterUserOnceWithItsAccount() throws Exception {
		long lvTenant = newTenant();

		// Passes the tenant, a token and three handles, the first one repeated.
		Main.main(new String[] { String.valueOf(lvTenant), "main-token", "alice", "bob", "alice" });
		waitForEarlierRequests(lvTenant);

		// The repeated handle still yields exactly one author, because the second request finds
		// the Twitter account already stored.
		assertEquals(1, authorIds(lvTenant, "Bob Marley").size());
		List<String> lvAlice = authorIds(lvTenant, "Alice Liddell");
		assertEquals(1, lvAlice.size());
		JSONObject lvJSON = AuthorManager.getAuthor(lvTenant, lvAlice.get(0)).toJSON();
		assertEquals("Oxford", lvJSON.getString("locationName"));
		assertEquals(1, lvJSON.getJSONArray("accounts").length());
		JSONObject lvAccount = lvJSON.getJSONArray("accounts").getJSONObject(0);
		assertEquals(AuthorAccount.ACCOUNT_TWITTER, lvAccount.getString("type"));
		assertEquals("alice", lvAccount.getString("handleId"));
		assertEquals("http://images.example/alice.png", lvAccount.getString("imageURL"));
		// The handle is longer than three characters, so it is appended to the profile base.
		assertEquals("https://www.twitter.com/alice", lvAccount.getString("profileURL"));
	}

	@Test
	public void facebookUserIsSavedOnceWithItsAccount() throws Exception {
		long lvTenant = newTenant();
		// The same Facebook id is requested twice; only one author may result.
		for (int i = 0; i < 2; i++) {
			Author lvRequest = author(lvTenant, null, null);
			lvRequest.loadFacebookAuthor = true;
			lvRequest.facebookUserId = "100001";
			AuthorManager.getInstance().addRequest(lvRequest);
		}
		waitForEarlierRequests(lvTenant);

		List<String> lvCarol = authorIds(lvTenant, "Carol Ann Smith");
		assertEquals(1, lvCarol.size());
		JSONObject lvJSON = AuthorManager.getAuthor(lvTenant, lvCarol.get(0)).toJSON();
		assertEquals("Ann", lvJSON.getString("mname"));
		assertEquals("en_GB", lvJSON.getString("locale"));
		JSONObject lvAccount = lvJSON.getJSONArray("accounts").getJSONObject(0);
		assertEquals(AuthorAccount.ACCOUNT_FACEBOOK, lvAccount.getString("type"));
		assertEquals("100001", lvAccount.getString("handleId"));
		assertEquals("carol.smith", lvAccount.getString("handleName"));
		// The image is built from the graph base property plus the id, not taken from the
		// response.
		assertEquals(System.getProperty("facebook.graph.url") + "/100001/picture", lvAccount.getString("imageURL"));
		// The username is longer than five characters, so the profile address uses it and not the
		// id.
		assertEquals("https://www.facebook.com/carol.smith", lvAccount.getString("profileURL"));
	}

	/**
	 * Three requests take the three paths. A match by a stored account updates the name but keeps
	 * the stored bio, and the item is reassigned. A match by email adds the new account, and the
	 * item is reassigned. With no match, a new author is saved and its item keeps 'raw'.
	 */
	@Test
	public void requestWithAuthorDataIsMergedByAccountOrEmailElseSavedNew() throws Exception {
		long lvTenant = newTenant();
		Author lvDora = author(lvTenant, "dora", "Dora");
		lvDora.setBio("stored bio");
		lvDora.addAccount(account(AuthorAccount.ACCOUNT_EMAIL, "dora@mail.example"));
		lvDora.saveNewAuthorInDatabase();
		lvDora.saveAuthorAccounts(null);
		Author lvEve = author(lvTenant, "eve", "Eve");
		lvEve.setEmail("eve@mail.example");
		lvEve.saveNewAuthorInDatabase();
		addItem(lvTenant, "item-dora");
		addItem(lvTenant, "item-eve");
		addItem(lvTenant, "item-frank");

		Author lvByAccount = author(lvTenant, null, "Dora Explorer");
		lvByAccount.itemId = "item-dora";
		lvByAccount.setBio("new bio");
		lvByAccount.addAccount(account(AuthorAccount.ACCOUNT_EMAIL, "dora@mail.example"));
		AuthorManager.getInstance().addRequest(lvByAccount);
		Author lvByEmail = author(lvTenant, null, "Eve Online");
		lvByEmail.itemId = "item-eve";
		lvByEmail.setEmail("eve@mail.example");
		lvByEmail.addAccount(account(AuthorAccount.ACCOUNT_TWITTER, "eve_tweets"));
		AuthorManager.getInstance().addRequest(lvByEmail);
		Author lvNew = author(lvTenant, null, "Frank");
		lvNew.itemId = "item-frank";
		lvNew.setEmail("frank@mail.example");
		AuthorManager.getInstance().addRequest(lvNew);
		waitForEarlierRequests(lvTenant);

		assertEquals("dora", personOfItem(lvTenant, "item-dora"));
		assertEquals("Dora Explorer", AuthorManager.getAuthor(lvTenant, "dora").getName());
		assertEquals("stored bio", AuthorManager.getAuthor(lvTenant, "dora").toJSON().getString("bio"));
		assertEquals("eve", personOfItem(lvTenant, "item-eve"));
		assertEquals("eve_tweets", AuthorManager.getAuthor(lvTenant, "eve").getAccount(AuthorAccount.ACCOUNT_TWITTER).getHandleId());
		assertEquals(1, authorIds(lvTenant, "Frank").size());
		assertEquals("raw", personOfItem(lvTenant, "item-frank"));
		// Four authors: the two stored ones, the new one and the marker. Neither merge inserted a
		// row.
		assertEquals(4, column("SELECT id FROM author WHERE tenantId = ?", lvTenant).size());
	}

	/**
	 * The stub allows two Twitter calls per token. The first run spends both; the third call, for
	 * the other tenant, gets 429.
	 */
	@Test
	public void twitterRateLimitAnswerLeavesAuthorUnsaved() throws Exception {
		long lvTenant = newTenant();
		long lvOtherTenant = newTenant();
		Main.main(new String[] { String.valueOf(lvTenant), "limited-token", "alice", "bob" });
		Main.main(new String[] { String.valueOf(lvOtherTenant), "limited-token", "alice" });
		// Both runs share one queue, so waiting on the other tenant's marker covers the first
		// tenant's requests too.
		waitForEarlierRequests(lvOtherTenant);

		assertEquals(1, authorIds(lvTenant, "Bob Marley").size());
		assertTrue(authorIds(lvOtherTenant, "Alice Liddell").isEmpty());
		// Only the marker is stored for the other tenant; the rate-limited lookup saved nothing.
		assertEquals(1, column("SELECT id FROM author WHERE tenantId = ?", lvOtherTenant).size());
	}

	@Test
	public void searchGetAndAssignAuthors() throws Exception {
		long lvTenant = newTenant();
		Author lvGina = author(lvTenant, "gina", "Gina");
		lvGina.addAccount(account(AuthorAccount.ACCOUNT_TWITTER, "gina"));
		lvGina.saveNewAuthorInDatabase();
		lvGina.saveAuthorAccounts(null);
		author(lvTenant, "gino", "Gino").saveNewAuthorInDatabase();
		author(lvTenant, "hugo", "Hugo").saveNewAuthorInDatabase();
		addItem(lvTenant, "item-gino");
		// Sets every item of the tenant, here the single one, to the second author.
		update("UPDATE socialitems SET personId = 'gino' WHERE tenantId = ?", lvTenant);

		// The pattern matches two of the three names, returned in name order with their accounts
		// loaded; a null pattern returns null.
		List<Author> lvFound = AuthorManager.searchAuthors(lvTenant, "^Gin");
		assertEquals(2, lvFound.size());
		assertEquals("Gina", lvFound.get(0).getName());
		assertEquals("gina", lvFound.get(0).getAccount(AuthorAccount.ACCOUNT_TWITTER).getHandleId());
		assertEquals("Gino", lvFound.get(1).getName());
		assertNull(AuthorManager.searchAuthors(lvTenant, null));

		assertEquals("gina", AuthorManager.getAuthor(lvTenant, "gina").getAccount(AuthorAccount.ACCOUNT_TWITTER).getHandleName());
		assertNull(AuthorManager.getAuthor(lvTenant, "nobody"));
		// The same id is not found from another tenant.
		assertNull(AuthorManager.getAuthor(newTenant(), "gina"));

		// Moves the items of the second author to the first and removes the second: it is no
		// longer found, and the search drops to one match.
		assertTrue(AuthorManager.assignAuthorId(lvTenant, "gina", "gino"));
		assertEquals("gina", personOfItem(lvTenant, "item-gino"));
		assertNull(AuthorManager.getAuthor(lvTenant, "gino"));
		assertEquals(1, AuthorManager.searchAuthors(lvTenant, "^Gin").size());
		// A null source id returns false.
		assertFalse(AuthorManager.assignAuthorId(lvTenant, "gina", null));
	}

	@Test
	public void twitterLimitIsCountedPerToken() {
		RateLimits lvLimits = new RateLimits();
		Author lvRequest = new Author();
		// 160 requests on one token are accepted; the 161st is refused.
		for (int i = 0; i < 160; i++)
			assertTrue(lvLimits.addTwitterRequest("token-a", lvRequest));
		assertFalse(lvLimits.addTwitterRequest("token-a", lvRequest));
		assertTrue(lvLimits.addTwitterRequest("token-b", lvRequest));
		// A null token is refused and not queued, so the queue below holds one request, not two.
		assertFalse(lvLimits.addTwitterRequest(null, lvRequest));

		// the request over the limit waits in token-a's queue until its period is over
		assertTrue(lvLimits.getRequests().isEmpty());
		assertEquals(1, lvLimits.getRequestsWihtoutCheck().size());

		// a rate limit answer stops token-b too, queued requests included
		lvLimits.setLimitError("token-b", lvRequest);
		// After a rate limit error, a request queued for that token is not handed out, and new
		// ones are refused.
		lvLimits.addTwitterRequestToInternalQueue("token-b", lvRequest);
		assertTrue(lvLimits.getRequests().isEmpty());
		assertFalse(lvLimits.addTwitterRequest("token-b", lvRequest));
	}
}
