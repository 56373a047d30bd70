/*
 * Read-only holder for a disposition record (a numeric id, a text label and an int close flag)
 * that serializes itself to an org.json JSONObject under the keys id, disposition and isClose.
 */
package com.minonix.data;

import org.json.JSONObject;

public class Disposition {

	//********************************************************
	//** METHODS  
	//********************************************************

	public Disposition(long id, String disposition, int isClose) {
		super();
		this.id = id;
		this.disposition = disposition;
		this.isClose = isClose;
	}

	public int getIsClose() {
		return isClose;
	} 

	/**
	 * The primitive id is autoboxed to Long, so this getter never returns null.
	 */
	public Long getId() {
		return id;
	}


	public String getDisposition() {
		return disposition;
	}

	//********************************************************
	//** FIELDS
	//********************************************************
	private long id;
	private String disposition;
	private int isClose;

	public JSONObject toJSON()
	{
		try{
			JSONObject lvJSON = new JSONObject();
			lvJSON.put("id", this.id);
			lvJSON.put("disposition", this.disposition);
			lvJSON.put("isClose", this.isClose);
			return lvJSON;
		}
		catch(Exception e)
		{
			// Any failure while building the JSON becomes a null return rather than an exception,
			// so callers must null-check.
			return null;
		}
	}
}
