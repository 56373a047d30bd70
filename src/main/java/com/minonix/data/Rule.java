/*
 * Holds a rule's id and name, set once by the constructor with no setters, and renders them as a
 * JSON object.
 */
package com.minonix.data;

import org.json.JSONObject;

public class Rule {

	//********************************************************
	//** METHODS  
	//********************************************************

	public Rule(long id, String name) {
		super();
		this.id = id;
		this.name = name;
	}

	//********************************************************
	//** FIELDS
	//********************************************************
	private long id;
	private String name;

	public JSONObject toJSON()
	{
		try{
			JSONObject lvJSON = new JSONObject();
			lvJSON.put("id", this.id);
			lvJSON.put("name", this.name);
			return lvJSON;
		}
		catch(Exception e)
		{
			// Any exception while building the object returns null rather than a partial object,
			// so callers must check for null.
			return null;
		}
	}
}
