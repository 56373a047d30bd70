/*
 * Holds one reply to an item: its string id, the parent's id, profile and user ids, a reply
 * timestamp, the reply text and a name, and converts them to a JSONObject that uses the field
 * names as keys.
 */
package com.minonix.data;

import org.json.JSONObject;

public class ItemReply {

	public ItemReply(String id, String parentId, Long profileId,
			Long replyTime, Long userId, String replyData, String name) {
		super();
		this.id = id;
		this.parentId = parentId;
		this.profileId = profileId;
		this.replyTime = replyTime;
		this.userId = userId;
		this.replyData = replyData;
		this.name = name;
	}
	
	
	
	/**
	 * All seven fields are put, but org.json's put with a null value drops the key, so null fields
	 * are absent from the output rather than written as JSON null.
	 */
	public JSONObject toJSON()
	{
		try{
			JSONObject lvJSON = new JSONObject();
			lvJSON.put("id", this.id);
			lvJSON.put("parentId", this.parentId);
			lvJSON.put("profileId", this.profileId);
			lvJSON.put("replyTime", this.replyTime);
			lvJSON.put("userId", this.userId);
			lvJSON.put("replyData", this.replyData);
			lvJSON.put("name", this.name);
			return lvJSON;
		}
		catch(Exception e)
		{
			// Any serialization failure is returned as null.
			return null;
		}
	}



	public String getId() {
		return id;
	}



	public String getParentId() {
		return parentId;
	}



	public Long getProfileId() {
		return profileId;
	}



	public Long getReplyTime() {
		return replyTime;
	}



	public Long getUserId() {
		return userId;
	}



	public String getReplyData() {
		return replyData;
	}



	/**
	 * The fields are package-private, so other classes in com.minonix.data can change them
	 * directly, and name has no getter.
	 */
	String 	id;
	String	parentId;
	Long 	profileId;
	Long	replyTime;
	Long	userId;
	String	replyData;
	String  name;



}
