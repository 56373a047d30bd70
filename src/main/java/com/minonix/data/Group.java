/*
 * Group with an id, a name and a list of member user ids. GroupManager fills the list one row at a
 * time through addUser, and toJSON writes it out as a users array.
 */
package com.minonix.data;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Group {

	private long	id;
	private String  name;
	private List<Long>	users;

	public Group(long id, String name) {
		super();
		this.id = id;
		this.name = name;
		this.users = new LinkedList<Long>();
	}

	public void	addUser(Long userId)
	{
		// Ids of zero or below are skipped silently, and a null userId throws NullPointerException
		// when it is unboxed for this comparison.
		if ( userId <= 0 )
			return;
		users.add(userId);
	}



	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public JSONObject toJSON()
	{
		try{
			JSONObject lvJSON = new JSONObject();
			lvJSON.put("id", this.id);
			lvJSON.put("name", this.name);
			// The users key is left out entirely when no member was added, instead of being
			// written as an empty array.
			if ( users != null && users.size() > 0 )
			{
				JSONArray	lvUsers = new JSONArray();
				for(long userId: users)
				{
					lvUsers.put(userId);
				}
				lvJSON.put("users", lvUsers);
			}
			return lvJSON;
		}
		catch(Exception e)
		{
			return null;
		}
	}

}
