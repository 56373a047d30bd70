/*
 * A knowledge item with an id, a title and a link. Its raw source string is reduced to one of the
 * AuthorAccount Telligent constants, and toJSON writes title, linkURL and the mapped source but
 * not itemId.
 */
package com.minonix.data;

import com.minonix.authorManager.AuthorAccount;

import org.json.JSONObject;

public class TelligentKnowledge {

	
	private String	itemId;
	private String title;
	private String linkURL;
	private String source;
	
	public TelligentKnowledge(String itemId, String title, String linkURL,String source) {
		super();
		this.itemId = itemId;
		this.title = title;
		this.linkURL = linkURL;
		// source starts as null so that a null argument to setSource leaves it null.
		this.source = null;
		setSource(source);
	}
	
	public JSONObject toJSON()
	{
		try{
			JSONObject lvJSON = new JSONObject();
			lvJSON.put("title", this.title);
			lvJSON.put("linkURL", this.linkURL);
			lvJSON.put("source", this.source);
			return lvJSON;
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Matching is case-sensitive and by substring, and the first test to match wins. For example,
	 * "forum-comment" maps to the blog constant because blog and comment are checked before forum.
	 * Any other non-null string, including an empty one, falls back to the status constant, while
	 * null leaves the field unchanged.
	 */
	public void setSource(String source)
	{
		if ( source == null )
			return;
		if ( source.contains("blog") || source.contains("comment") )
		{
			this.source = AuthorAccount.ACCOUNT_TELLIGENT_BLOG;
			return;
		}
		if ( source.contains("forum") )
		{
			this.source = AuthorAccount.ACCOUNT_TELLIGENT_FORUM;
			return;
		}
		
		if ( source.contains("wiki") )
		{
			this.source = AuthorAccount.ACCOUNT_TELLIGENT_WIKI;
			return;
		}
		
		this.source = AuthorAccount.ACCOUNT_TELLIGENT_STATUS;
		return;
	}

	public String getItemId() {
		return itemId;
	}

	public String getTitle() {
		return title;
	}

	public String getLinkURL() {
		return linkURL;
	}
	
	
	
	
	
}
