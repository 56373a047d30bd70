/*
 * Exercises Item on its own and with the database: saveItem writes socialitems and socialitemsdata
 * and refuses duplicates. toJSON nests the author, actions, rules, knowledge links and replies.
 * compareTo sorts by publication date in either direction, and setDatePublished fills a missing
 * date. Only the first test touches the database; the others build items in memory.
 */
package com.minonix.data;

import static com.minonix.TestDb.column;
import static com.minonix.TestDb.newTenant;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minonix.authorManager.Author;
import com.minonix.authorManager.AuthorAccount;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class ItemTest {

	private static Item item(String id, String tenantId, long datePublished) {
		Item lvItem = new Item();
		lvItem.setId(id);
		lvItem.setTenantId(tenantId);
		lvItem.setDatePublished(datePublished);
		// Scores are set here so saved items carry values; the bare item below checks the unset
		// case.
		lvItem.setInfluenceScore(0.5);
		lvItem.setRelevancy(0.25);
		return lvItem;
	}

	@Test
	public void saveItemWritesTheItemAndItsData() throws Exception {
		// The tenant is a String because Item stores its tenantId as text.
		String lvTenant = String.valueOf(newTenant());
		Item lvItem = item("item-1", lvTenant, 1392812624L);
		lvItem.setTitle("Hello");
		lvItem.setSource(AuthorAccount.ACCOUNT_TWITTER);
		lvItem.setItemContentData("{\"text\":\"Hello\"}");

		assertTrue(Item.saveItem(lvItem));
		assertEquals(Arrays.asList("Hello"), column("SELECT title FROM socialitems WHERE tenantId = ? AND id = 'item-1'", lvTenant));
		// The content data goes to the separate socialitemsdata table under the same tenant and
		// id.
		assertEquals(Arrays.asList("{\"text\":\"Hello\"}"), column("SELECT fulldata FROM socialitemsdata WHERE tenantId = ? AND id = 'item-1'", lvTenant));
		// Saving the same id again returns false, and a null item returns false.
		assertFalse(Item.saveItem(lvItem));
		assertFalse(Item.saveItem(null));

		// an item whose influence score and relevancy were never set
		Item lvBare = new Item();
		lvBare.setId("item-bare");
		lvBare.setTenantId(lvTenant);
		lvBare.setDatePublished(1392812624L);
		assertTrue(Item.saveItem(lvBare));
	}

	@Test
	public void toJSONHoldsAuthorActionsRulesKnowledgeAndReplies() {
		Item lvItem = item("item-2", "7", 1392812624L);
		Author lvAuthor = new Author();
		lvAuthor.setName("Alice");
		lvItem.setmAuthor(lvAuthor);
		AuthorAccount lvAccount = new AuthorAccount();
		lvAccount.setType(AuthorAccount.ACCOUNT_TWITTER);
		lvAccount.setHandleId("alice");
		lvItem.addAuthorAccount(lvAccount);
		lvItem.AddNBA(new NextBestAction(3, "Offer a discount"));
		lvItem.AddRule(new Rule(4, "VIP customer"));
		// Each knowledge type string maps to a Telligent source constant: forum-thread,
		// blog-comment, wiki and status, kept in insertion order.
		lvItem.AddTelligent(new TelligentKnowledge("item-2", "How to", "http://forum.example/1", "forum-thread"));
		lvItem.AddTelligent(new TelligentKnowledge("item-2", "Comment", "http://blog.example/1", "blog-comment"));
		lvItem.AddTelligent(new TelligentKnowledge("item-2", "Page", "http://wiki.example/1", "wiki"));
		lvItem.AddTelligent(new TelligentKnowledge("item-2", "Status", "http://status.example/1", "status"));
		lvItem.AddReply(new ItemReply("reply-1", "item-2", 1L, 1392812700L, 9L, "Thanks", "agent"));

		JSONObject lvJSON = lvItem.toJSON();

		assertEquals("Alice", lvJSON.getJSONObject("author").getString("name"));
		assertEquals("alice", lvJSON.getJSONObject("author").getJSONArray("accounts").getJSONObject(0).getString("handleId"));
		assertEquals("Offer a discount", lvJSON.getJSONArray("NBAList").getJSONObject(0).getString("name"));
		assertEquals(4, lvJSON.getJSONArray("RulesList").getJSONObject(0).getLong("id"));
		assertEquals(AuthorAccount.ACCOUNT_TELLIGENT_FORUM, lvJSON.getJSONArray("telligentKnowledge").getJSONObject(0).getString("source"));
		assertEquals(AuthorAccount.ACCOUNT_TELLIGENT_BLOG, lvJSON.getJSONArray("telligentKnowledge").getJSONObject(1).getString("source"));
		assertEquals(AuthorAccount.ACCOUNT_TELLIGENT_WIKI, lvJSON.getJSONArray("telligentKnowledge").getJSONObject(2).getString("source"));
		assertEquals(AuthorAccount.ACCOUNT_TELLIGENT_STATUS, lvJSON.getJSONArray("telligentKnowledge").getJSONObject(3).getString("source"));
		assertEquals("Thanks", lvJSON.getJSONArray("repliesList").getJSONObject(0).getString("replyData"));
	}

	@Test
	public void itemsSortNewestFirstWhenLIFOAndOldestFirstWhenFIFO() {
		Item lvOld = item("old", "7", 100L), lvNew = item("new", "7", 200L);
		List<Item> lvItems = Arrays.asList(lvOld, lvNew);

		// By default the newer date, 200, sorts ahead of 100.
		Collections.sort(lvItems);
		assertEquals(Arrays.asList(lvNew, lvOld), lvItems);

		// Both items must be switched for the order to flip to oldest first.
		lvOld.setLIFO(false);
		lvNew.setLIFO(false);
		Collections.sort(lvItems);
		assertEquals(Arrays.asList(lvOld, lvNew), lvItems);
		// Equal publication dates compare as 0 whatever the ids.
		assertEquals(0, lvOld.compareTo(item("same", "7", 100L)));
	}

	@Test
	public void missingPublicationDateIsNowInSeconds() {
		Item lvItem = new Item();
		long lvBefore = System.currentTimeMillis() / 1000;
		// The literal string "null" is replaced by the current time in seconds, read back as a
		// numeric string.
		lvItem.setDatePublished("null");
		long lvDate = Long.parseLong(lvItem.getDatePublished());
		assertTrue(lvDate >= lvBefore && lvDate <= System.currentTimeMillis() / 1000);
	}
}
