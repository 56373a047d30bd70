/*
 * Holds one user's notification row and turns it into a JSON object. An item can be attached after
 * construction with setItem, and its JSON is then nested under the "item" key.
 */
package com.minonix.data;

import org.json.JSONObject;

public class UserNotification {
	
	String 		id; 
	Long 		userId;
	String 		subject;
	String 		itemId;
	Long 		dueDate;
	Long 		creationTime;
	/**
	 * A 0/1 flag: UserNotificationManager writes 0 when a notification is updated and 1 when it is
	 * marked expired.
	 */
	int 		expired;
	
	//aggregated object
	Item 		item;

	public UserNotification (String id,Long userId,String subject, String itemId,Long dueDate,Long creationTime, int  expired){
		this.id             = id;			
	    this.userId         = userId      ;					
	    this.subject        = subject;		
	    this.itemId         = itemId;				
	    this.dueDate        = dueDate;			
	    this.creationTime   = creationTime;		
	    this.expired        = expired;
	    // The item always starts unset, so toJSON leaves out the "item" key until setItem is
	    // called.
	    this.item  = null;		
	}

	public JSONObject toJSON(){
		 
		 try{
			JSONObject lvJSON = new JSONObject();

			lvJSON.put("id",id);			 
			lvJSON.put( "userId",userId);         					
			lvJSON.put( "expired",expired);                
			lvJSON.put( "subject",subject);              		
			lvJSON.put( "itemId",itemId);                	 
			lvJSON.put( "dueDate",dueDate);         				 
			lvJSON.put( "creationTime",creationTime);      
			// The nested item's JSON is built only when an item is attached, which keeps toJSON
			// usable on rows read straight from the table.
			if (item != null){
			    lvJSON.put( "item",item.toJSON());
			}
            return     lvJSON;
         }catch(Exception e) {
            return null;
         }
    }

	public String getId() {
		return id;
	}
	public String getSubject() {
		return subject;
	}
	public String getItemId() {
		return itemId;
	}
	public Long getDueDate() {
		return dueDate;
	}
	public Long getCreationTime() {
		return creationTime;
	}
	
	public Long getUserId() {
		return userId;
	}

	public int getExpired() {
		return expired;
	}
    public void setItem(Item item) {
		this.item = item;
	}
 

}
