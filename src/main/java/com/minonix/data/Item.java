/*
 * Holds one social-media item: its identifiers, publication data, scores, workflow task states,
 * media links and JSON lists of attached next best actions, rules, knowledge entries and replies.
 * Many string setters replace null or the text "null" with "" or a sentinel, and several numeric
 * setters map non-positive values to sentinels. toJSON turns the item into a flat JSONObject.
 * compareTo orders items by datePublished, with the direction set by the runtime isLIFO flag,
 * while equals and hashCode use only id. The static saveItem writes the item to the socialitems
 * table and then its raw data to socialitemsdata over a tenant write connection.
 */
package com.minonix.data;

import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.minonix.authorManager.Author;
import com.minonix.authorManager.AuthorAccount;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Equality uses only id while ordering uses only datePublished, so two items with different ids
 * but the same publish time compare as 0 without being equal.
 */
public class Item implements Comparable<Item>{
	
	private String id;										// representing the Id
	private String tenantId;								// representing the tenant ID
	private String profileId;								// representing the profile ID
	private String socialItemId;
	private String url;										// representing the URL link of the item
	private String title;									// representing the title of the item
	private String publicationId; 							// representing the item publication Id
	private String authorAccount; 							// representing the author account the item relates to
	/**
	 * Null until a setter runs; getDatePublished, compareTo and saveItem all unbox or dereference
	 * it, so it must be set before any of them is used.
	 */
	private Long datePublished; 								// representing the date item is published on social media
	private int mediatype;
	private String author; 									// representing the raw author name who posted the item
	private Double influenceScore = 0.0;							// representing the influence score of the author account on the social media
	private Double relevancy = 0.0;								// representing how much relevant to the item
	private long startTime; 								// representing the start time when the item loaded
	private long workedById; 								// representing the user account who last worked on the item
	private String dispositionId;							// representing the disposition code of the item
	private long wasResponded; 								// representing respond time if responded, 0 if not responded
	private String itemStartData;							// representing any additional data the item has on start loading
	private int NLUTask; 									// representing Natural Language Understanding Task status
	private long NLUTime = 0; 								// representing the time processed in Natural Language Understanding task
	private int rulesTask; 									// representing the Rules Engine Task status
	private long rulesTime = 0;								// representing the time processed in Rules Engine Task
	private int NBATask; 									// representing Next Best Action Task status
	private long NBATime = 0;								// representing the time processed in Next Best Action Task
	private String topicThreadId = "-1";
	private String topic = "";
	/**
	 * -1 means no assignment time; setAssignedTime maps any non-positive value to -1.
	 */
	private Long assignedTime = -1L;
	
	private String authorEmail; 
	/**
	 * Defaults to "-1", but setAuthorId turns null or "null" into "", so an unset id and a cleared
	 * id differ.
	 */
	private String authorId = "-1";
	/**
	 * setCluserId normalises non-positive values to -1, but setClusterId stores its argument as
	 * given.
	 */
	private Long clusterId = -1L;
	private Double sentiment = 0.0;
	private Double spam = 0.0;
	private int enterpriseInfluence = 0;
	private int authorSpam = 0;
	private String lockByName = "";
	/**
	 * These arrays hold JSON forms appended by AddNBA, AddRule, AddTelligent and AddReply; the
	 * matching setters replace the whole array, and a later Add call appends to whichever array is
	 * current.
	 */
	private JSONArray listOfNBA = new JSONArray();
	private JSONArray listOfRules = new JSONArray();
	private JSONArray listOfTelligent = new JSONArray();
	private JSONArray listOfReplies = new JSONArray();
	private String itemResponseData; 
	private String respondedDate;
	private String personId;
	
	private String Source;
	
	
	//not in database, run time
	private boolean isLIFO = true;
	
	private String conversationName;
	private JSONArray conversationWordCloud;
	
	

	
	private String lang = "";
	private String linkURL = "";
	private String linkCaption = "";
	private String iconURL = "";
	private Long likeCount = 0L;
	private String pictureURL = "";
	private String description = "";
	private String place = "";
	private String videoURL = "";
	
	private String parentId = "";
	private String telligentId = "";
	private int retweet = 0;
	private int favorite = 0;
	
	private String contentId = "";
	private String telligentContainerId = "";
	
	
	private String itemContentData = "";												// all the raw data
	/**
	 * Stored in the replydata column of socialitemsdata by saveItem; toJSON does not emit it.
	 */
	private String replyData = "";
	
	
	
	/**
	 * Both stay null until set, and toJSON adds each key only when its array is non-null.
	 */
	private JSONArray attributes = null;
	private JSONArray chatCustomFields = null;
	
	private Author mAuthor = null;
	private int chatTerminated = 0;
	/**
	 * Kept as a string holding JSON text, and toJSON emits it as a string value rather than as a
	 * nested array.
	 */
	private String usernames = "[]";
	/**
	 * setAttachments ignores null, so once a value is stored it cannot be cleared back to null
	 * through that setter.
	 */
	private String attachments = null;
	
	
	/**
	 * All fields take the defaults declared above; those with no initializer stay null.
	 */
	public Item() {
	}
	
	
	public String getReplyData() {
		return replyData;
	}



	public void setReplyData(String replyData) {
		this.replyData = replyData;
	}



	public String getItemContentData() {
		return itemContentData;
	}



	public void setItemContentData(String itemContentData) {
		this.itemContentData = itemContentData;
	}



	public String getTelligentContainerId() {
		return telligentContainerId;
	}



	public void setTelligentContainerId(String telligentContainerId) {
		this.telligentContainerId = telligentContainerId;
	}



	public int getRetweet() {
		return retweet;
	}



	public void setRetweet(int retweet) {
		this.retweet = retweet;
	}



	public int getFavorite() {
		return favorite;
	}



	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}



	public String getContentId() {
		return contentId;
	}



	public void setContentId(String contentId) {
		this.contentId = contentId;
	}




	/**
	 * Unlike the String overload, this stores its argument unchanged, including null.
	 */
	public void setDatePublished(Long datePublished) {
		this.datePublished = datePublished;
	}




	/**
	 * Boxed overload; a null stored here makes getInfluenceScore and getInfluenceScoreAsString
	 * throw when they unbox or dereference it.
	 */
	public void setInfluenceScore(Double influenceScore) {
		this.influenceScore = influenceScore;
	}




	public void setRelevancy(Double relevancy) {
		this.relevancy = relevancy;
	}




	/**
	 * Primitive overload with no range check; the Long overload clamps negative values to 0.
	 */
	public void setWorkedById(long workedById) {
		this.workedById = workedById;
	}




	public void setClusterId(Long clusterId) {
		this.clusterId = clusterId;
	}




	/**
	 * A null stored through this boxed overload makes getSentiment throw on unboxing, and saveItem
	 * calls getSentiment.
	 */
	public void setSentiment(Double sentiment) {
		this.sentiment = sentiment;
	}




	public void setSpam(Double spam) {
		this.spam = spam;
	}




	/**
	 * Passing null here makes a later AddNBA throw, and toJSON would then omit the NBAList key.
	 */
	public void setListOfNBA(JSONArray listOfNBA) {
		this.listOfNBA = listOfNBA;
	}




	public void setListOfRules(JSONArray listOfRules) {
		this.listOfRules = listOfRules;
	}




	public void setListOfTelligent(JSONArray listOfTelligent) {
		this.listOfTelligent = listOfTelligent;
	}




	public void setListOfReplies(JSONArray listOfReplies) {
		this.listOfReplies = listOfReplies;
	}




	public String getConversationName() {
		return conversationName;
	}




	public void setConversationName(String conversationName) {
		this.conversationName = conversationName;
	}




	public JSONArray getConversationWordCloud() {
		return conversationWordCloud;
	}




	public void setConversationWordCloud(JSONArray conversationWordCloud) {
		this.conversationWordCloud = conversationWordCloud;
	}




	public String getTopic() {
		return topic;
	}




	public void setTopic(String topic) {
		this.topic = topic;
	}




	public Long getAssignedTime() {
		return assignedTime;
	}




	/**
	 * A null argument throws on unboxing. Example: 0 or -3 becomes -1, while 5 is kept as 5.
	 */
	public void setAssignedTime(Long assignedTime) {
		if (assignedTime <= 0)
			this.assignedTime = -1L;
		else this.assignedTime = assignedTime;
	}




	public String getPersonId() {
		return personId;
	}




	public void setPersonId(String personId) {
		this.personId = personId;
	}




	public boolean isLIFO() {
		return isLIFO;
	}




	public void setLIFO(boolean isLIFO) {
		this.isLIFO = isLIFO;
	}




	@Override
	public boolean equals(Object o) {
		// Only the ids are compared; a null id on the receiver throws, while a null id on the
		// other item just yields false.
		if (o instanceof Item)
		{
			Item other = (Item) o;
			
			if (this.getId().equals(other.getId()))
				return true;
		
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Objects.hashCode gives 0 for a null id, which stays consistent with equals comparing
		// ids.
		return Objects.hashCode(getId());
	}
	
	
	/**
	 * Compares this object to the specified object to determine their relative
	 * order.
	 * 
	 * @param another
	 *            the object to compare to this instance.
	 * @return a negative integer if this instance is less than {@code another};
	 *         a positive integer if this instance is greater than
	 *         {@code another}; 0 if this instance has the same order as
	 *         {@code another}.
	 */
	@Override
	public int compareTo(Item o) {
		
		// Both datePublished values must be non-null, because the subtraction unboxes them.
		// Example: this=200 and other=100 give diff=100; with isLIFO the result is -1, so this
		// item sorts first, and without it the result is 1.
		Long diff = datePublished - o.datePublished;
		
		if (diff > 0)
		{
			if (isLIFO) return -1;
			return 1;
		}
		else if (diff == 0)
			return 0;
		else
		{
			if (isLIFO) return 1;
			return -1;
		}
	}



	/**
	 * Several keys differ from the field names, such as mediaType, NBAList, RulesList,
	 * telligentKnowledge and repliesList. The raw author string is not written; the author key
	 * carries mAuthor's JSON instead. With org.json, putting a null value removes the key, so null
	 * fields are absent from the output.
	 */
	public JSONObject toJSON()
	{
		try
		{
			JSONObject obj = new JSONObject();
			
			obj.put("id", id);
			obj.put("tenantId", tenantId);
			obj.put("profileId", profileId);
			obj.put("socialItemId", socialItemId);
			obj.put("url", url);
			obj.put("title", title);
			obj.put("publicationId", publicationId);
			obj.put("datePublished", datePublished);
			obj.put("mediaType", mediatype);
			obj.put("influenceScore", influenceScore);
			obj.put("relevancy", relevancy);
			obj.put("startTime", startTime);
			obj.put("workedById", workedById);
			obj.put("dispositionId", dispositionId);
			obj.put("wasResponded", wasResponded);
			obj.put("itemStartData", itemStartData);
			obj.put("NLUTask", NLUTask);
			obj.put("NLUTime", NLUTime);
			obj.put("rulesTask", rulesTask);
			obj.put("rulesTime", rulesTime);
			obj.put("NBATask", NBATask);
			obj.put("NBATime", NBATime);
			obj.put("authorEmail", authorEmail);
			obj.put("clusterId", clusterId);
			obj.put("sentiment", sentiment);
			obj.put("spam", spam);
			obj.put("enterpriseInfluence", enterpriseInfluence);
			obj.put("authorSpam", authorSpam);
			obj.put("authorId", authorId);
			obj.put("NBAList", listOfNBA);
			obj.put("RulesList", listOfRules);
			obj.put("lockByName", lockByName);
			obj.put("itemResponseData", itemResponseData);
			obj.put("respondedDate", respondedDate);
			obj.put("Source", Source);
			obj.put("topicThreadId", topicThreadId);
			obj.put("topic", topic);
			obj.put("assignedTime", assignedTime);
			obj.put("personId", personId);
			obj.put("conversationName", conversationName);
			obj.put("conversationWordCloud", conversationWordCloud);
			obj.put("lang", lang);
			obj.put("linkURL", linkURL);
			obj.put("linkCaption", linkCaption);
			obj.put("iconURL", iconURL);
			obj.put("likeCount", likeCount);
			obj.put("pictureURL", pictureURL);
			obj.put("description", description);
			obj.put("place", place);
			obj.put("videoURL", videoURL);
			obj.put("telligentId", telligentId);
			// Only ids longer than two characters are emitted. For example, the default "" or a
			// value such as "-1" has length 2 or less and is left out.
			if (parentId != null && parentId.length() > 2)
				obj.put("parentId", parentId);
			
			if (mAuthor != null)
				obj.put("author", mAuthor.toJSON());
			
			if (attributes != null)
				obj.put("attributes", attributes);
			
			if (chatCustomFields != null)
				obj.put("chatCustomFields", chatCustomFields);
			
			obj.put("telligentKnowledge", listOfTelligent);
			obj.put("repliesList", listOfReplies);
			obj.put("chatTerminated", chatTerminated);
			
			obj.put("usernames", usernames);
			
			if (attachments != null)
				obj.put("attachments", attachments);
			
			return obj;
		}
		catch(Exception e)
		{
			// Any failure while building the object is logged and turned into a null return, so
			// callers must check for null.
			Log5jImp.getInstance().exception(e, "EXCEPTION:: Item::toJSON id[%s]", id);
			return null;
		}
	}


	public void setAttachments(String attachments) {
		// A null argument is ignored and keeps the current value.
		if (attachments == null)
			return ;
		this.attachments = attachments;
		
	}


	public String getUsernames() {
		return usernames;
	}


	public void setUsernames(String usernames) {
		this.usernames = usernames;
	}


	public void setTelligentId(String telligentId) {
		this.telligentId = telligentId;
		
	}


	public void setAttributes(JSONArray attributes) {
		
		this.attributes = attributes;
		
	}


	public void setChatCustomFields(JSONArray chatCustomFields) {
		this.chatCustomFields = chatCustomFields;
	}
	
	public void setChatCustomFieldsString(String chatCustomFields) {
		// A null argument is ignored. Text that fails to parse as a JSON array is silently
		// dropped, and the previous chatCustomFields stays in place.
		if (chatCustomFields == null)
			return ;
		try {
			this.chatCustomFields = new JSONArray(chatCustomFields);
		}
		catch(Exception ex)
		{
			
		}
	}


	public void addAuthorAccount(AuthorAccount authorAccount) {
		// This is a no-op until setmAuthor has supplied an Author, so setmAuthor must be called
		// first for accounts to be kept.
		if (mAuthor == null)
			return ;
		mAuthor.addAccount(authorAccount);
	}


	public Author getmAuthor() {
		return mAuthor;
	}


	public void setmAuthor(Author mAuthor) {
		this.mAuthor = mAuthor;
	}


	public void setLang(String lang) {
		this.lang = lang;
		
	}


	public void setLinkURL(String linkURL) {
		this.linkURL = linkURL;
		
	}


	public void setLinkCaption(String linkCaption) {
		this.linkCaption = linkCaption;
		
	}


	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
		
	}


	public void setLikeCount(Long likeCount) {
		this.likeCount = likeCount;
		
	}


	public Long getClusterId() {
		return clusterId;
	}


	public JSONArray getListOfNBA() {
		return listOfNBA;
	}


	public JSONArray getListOfRules() {
		return listOfRules;
	}


	public JSONArray getListOfTelligent() {
		return listOfTelligent;
	}


	public JSONArray getListOfReplies() {
		return listOfReplies;
	}


	public String getLang() {
		return lang;
	}


	public String getLinkURL() {
		return linkURL;
	}


	public String getLinkCaption() {
		return linkCaption;
	}


	public String getIconURL() {
		return iconURL;
	}


	public Long getLikeCount() {
		return likeCount;
	}


	public String getPictureURL() {
		return pictureURL;
	}


	public String getDescription() {
		return description;
	}


	public String getPlace() {
		return place;
	}


	public String getVideoURL() {
		return videoURL;
	}
	
	public String getParentId() {
		return parentId;
	}

	public String getTelligentId() {
		return telligentId;
	}

	public JSONArray getAttributes() {
		return attributes;
	}
	

	public void setPictureURL(String pictureURL) {
		this.pictureURL = pictureURL;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPlace(String place) {
		this.place = place;
	}


	public void setVideoURL(String videoURL) {
		this.videoURL = videoURL;
	}


	public void setParentId(String parentId) {
		this.parentId = parentId;
	}


	public String getTopicThreadId() {
		return topicThreadId;
	}


	public void setTopicThreadId(String topicThreadId) {
		this.topicThreadId = topicThreadId;
	}


	public String getSource() {
		return Source;
	}


	public void setSource(String source) {
		Source = source;
	}


	public int getEnterpriseInfluence() {
		return enterpriseInfluence;
	}


	public void setEnterpriseInfluence(int enterpriseInfluence) {
		this.enterpriseInfluence = enterpriseInfluence;
	}


	public int getAuthorSpam() {
		return authorSpam;
	}


	public void setAuthorSpam(int authorSpam) {
		this.authorSpam = authorSpam;
	}


	public String getRespondedDate() {
		return respondedDate;
	}


	public void setRespondedDate(String respondedDate) {
		this.respondedDate = respondedDate;
	}


	public String getItemResponseData() {
		return itemResponseData;
	}


	public void setItemResponseData(String itemResponseData) {
		this.itemResponseData = itemResponseData;
	}


	public String getLockByName() {
		return lockByName;
	}


	public void setLockByName(String lockByName) {
		this.lockByName = lockByName;
	}


	/**
	 * Unboxes the Double field, so a null stored through the boxed setter throws here.
	 */
	public double getSentiment() {
		return sentiment;
	}


	public void setSentiment(double sentiment) {
		this.sentiment = sentiment;
	}


	public double getSpam() {
		return spam;
	}


	public void setSpam(double spam) {
		this.spam = spam;
	}


	/**
	 * Returns the same field as getClusterId.
	 */
	public Long getCluserId() {
		return clusterId;
	}


	public void setCluserId(Long cluserId) {
		// A null argument throws on unboxing. Example: 0 becomes -1, while 7 is stored as 7.
		if (cluserId <= 0)
			this.clusterId = -1L;
		else this.clusterId = cluserId;
	}


	public void AddNBA(NextBestAction nextBestAction) 
	{
		// Appends the action's JSON form to the current listOfNBA, which toJSON emits under
		// NBAList.
		listOfNBA.put(nextBestAction.toJSON());
	}


	public void AddTelligent(TelligentKnowledge telligentKnowledge) 
	{
		listOfTelligent.put(telligentKnowledge.toJSON());
	}


	public void AddRule(Rule rule) 
	{
		listOfRules.put(rule.toJSON());
	}

	public void AddReply(ItemReply reply) 
	{
		listOfReplies.put(reply.toJSON());
	}

	public String getAuthorId() {
		return authorId;
	}


	public void setAuthorId(String authorId) {
		// The comparison ignores case, so "NULL" and "Null" are also replaced by "".
		if (authorId == null || authorId.equalsIgnoreCase("null"))
		{
			this.authorId = "";
			return;
		}
		this.authorId = authorId;
	}


	public String getAuthorEmail() {
		return authorEmail;
	}


	public void setAuthorEmail(String authorEmail) {
		if (authorEmail == null || authorEmail.equalsIgnoreCase("null"))
		{
			this.authorEmail = "";
			return;
		}
		this.authorEmail = authorEmail;
	}


	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	public String getTenantId() {
		return tenantId;
	}


	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}


	public String getProfileId() {
		return profileId;
	}


	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}


	public String getSocialItemId() {
		return socialItemId;
	}


	public void setSocialItemId(String socialItemId) {
		this.socialItemId = socialItemId;
	}


	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		if (title == null || title.equalsIgnoreCase("null"))
		{
			this.title = "";
			return;
		}
		this.title = title;
	}


	public String getPublicationId() {
		return publicationId;
	}


	public void setPublicationId(String publicationId) {
		if (publicationId == null || publicationId.equalsIgnoreCase("null"))
		{
			this.publicationId = "";
			return;
		}
		this.publicationId = publicationId;
	}


	public String getAuthorAccount() {
		return authorAccount;
	}


	public void setAuthorAccount(String authorAccount) {
		if (authorAccount == null || authorAccount.equalsIgnoreCase("null"))
		{
			this.authorAccount = "";
			return;
		}
		this.authorAccount = authorAccount;
	}


	public String getDatePublished() {
		// Returns the decimal text of the stored value, for example "1500". saveItem binds this
		// string to both datePublished and creationtime.
		return datePublished.toString();
	}


	public void setDatePublished(String datePublished) {
		// Null or "null" falls back to the current time in epoch seconds. Any other text goes to
		// Long.parseLong, which throws NumberFormatException for non-numeric input such as "abc".
		if (datePublished == null || datePublished.equalsIgnoreCase("null"))
		{
			this.datePublished = System.currentTimeMillis()/1000;
			return;
		}
		this.datePublished = Long.parseLong(datePublished);
	}


	public int getMediatype() {
		return mediatype;
	}


	public void setMediatype(int mediatype) {
		this.mediatype = mediatype;
	}


	public String getAuthor() {
		return author;
	}


	public void setAuthor(String author) {
		if (author == null || author.equalsIgnoreCase("null"))
		{
			this.author = "";
			return;
		}
		this.author = author;
	}


	public double getInfluenceScore() {
		return influenceScore;
	}
	
	public String getInfluenceScoreAsString() {
		// Uses Double.toString, so the default score gives "0.0"; saveItem binds the score in this
		// text form.
		return influenceScore.toString();
	}


	public void setInfluenceScore(double influenceScore) {
		this.influenceScore = influenceScore;
	}


	public double getRelevancy() {
		return relevancy;
	}
	
	public String getRelevancyAsString() {
		return relevancy.toString();
	}


	public void setRelevancy(double relevancy) {
		this.relevancy = relevancy;
	}


	public long getStartTime() {
		return startTime;
	}


	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}


	public Long getWorkedById() {
		return workedById;
	}


	public void setWorkedById(Long workedById) {
		// A null argument throws on unboxing. Negative values are clamped to 0, so -5 is stored as
		// 0.
		if (workedById < 0 )
		{
			this.workedById = 0;
			return;
		}
		this.workedById = workedById;
	}


	public String getDispositionId() {
		return dispositionId;
	}


	public void setDispositionId(String dispositionId) {
		// Unlike most string setters here, null or "null" becomes the sentinel "-1" rather than
		// "".
		if (dispositionId == null || dispositionId.equalsIgnoreCase("null"))
		{
			this.dispositionId = "-1";
			return;
		}
		this.dispositionId = dispositionId;
	}


	public long getWasResponded() {
		return wasResponded;
	}


	public void setWasResponded(long wasResponded) {
		this.wasResponded = wasResponded;
	}


	public String getItemStartData() {
		return itemStartData;
	}


	public void setItemStartData(String itemStartData) {
		// Null or any case of "null" is stored as "".
		if (itemStartData == null || itemStartData.equalsIgnoreCase("null"))
		{
			this.itemStartData = "";
			return;
		}
		this.itemStartData = itemStartData;
	}


	public int getNLUTask() {
		return NLUTask;
	}


	public void setNLUTask(int nLUTask) {
		NLUTask = nLUTask;
	}


	public long getNLUTime() {
		return NLUTime;
	}


	public void setNLUTime(long nLUTime) {
		NLUTime = nLUTime;
	}


	public int getRulesTask() {
		return rulesTask;
	}


	public void setRulesTask(int rulesTask) {
		this.rulesTask = rulesTask;
	}


	public long getRulesTime() {
		return rulesTime;
	}


	public void setRulesTime(long rulesTime) {
		this.rulesTime = rulesTime;
	}


	public int getNBATask() {
		return NBATask;
	}


	public void setNBATask(int nBATask) {
		NBATask = nBATask;
	}


	public long getNBATime() {
		return NBATime;
	}


	public void setNBATime(long nBATime) {
		NBATime = nBATime;
	}
	
	public int getChatTerminated() {
		return chatTerminated;
	}


	public void setChatTerminated(int chatTerminated) {
		this.chatTerminated = chatTerminated;
	}


	/**
	 * Returns true only when both inserts affect at least one row. A null item returns false at
	 * once. A tenantId that is not numeric throws NumberFormatException from the connection
	 * lookup, which sits outside the try blocks, so the exception reaches the caller.
	 */
	public static boolean saveItem(Item sItem) {

		LoggerI log = Log5jImp.getInstance();
		
		int rowCount = 0;
		if (sItem == null)
			return false;
		
		// Epoch seconds at save time; this, not the item's startTime field, is written to the
		// startTime column.
		long date = System.currentTimeMillis() / 1000L;
		

		try {
			// Loads the MySQL JDBC driver class before a connection is requested; if it is
			// missing, the method logs and returns false.
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException cnf) {
			log.error("ERROR:: Item::saveItem No JDBC Driver found");
			return false;

		}
		

		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(Long.parseLong(sItem.getTenantId()),
				TenantAccessManager.WRITE_CONNECTION);
		if (odbcAccess == null) {
			log.error("ERROR:: Utilities::saveItem Error Connnecting to the Database");
			return false;
		}
		try {
			// There are 45 columns and 45 placeholders; each SetField index below must keep
			// matching this column order.
			String insert = "INSERT INTO socialitems ( id, tenantId, profileId, socialItemId, url, title, publicationId, authorAccount, datePublished, mediatype,  author, influenceScore, relevancy, startTime, workedById, dispositionId, wasResponded, resDate, gotAuthor, NLUTask, NLUTime, rulesTask, rulesTime, NBATask, NBATime,  assignedTime, source, authorId, sentiment, dispositionTime, personId, topicThreadId, lang, pictureURL, linkURL,  linkCaption, iconURL, likeCount, description, place, videoURL, parentId, retweet, favorite, contentid ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

			odbcAccess.CreatePrepareStatement(insert);

			odbcAccess.SetField(1, sItem.getId());
			odbcAccess.SetField(2, sItem.getTenantId());
			odbcAccess.SetField(3, sItem.getProfileId());
			odbcAccess.SetField(4, sItem.getSocialItemId());
			odbcAccess.SetField(5, sItem.getUrl());
			odbcAccess.SetField(6, sItem.getTitle());
			odbcAccess.SetField(7, sItem.getPublicationId());
			odbcAccess.SetField(8, sItem.getAuthorAccount());
			odbcAccess.SetField(9, sItem.getDatePublished());
			odbcAccess.SetField(10, sItem.getMediatype());
			odbcAccess.SetField(11, sItem.getAuthor());
			odbcAccess.SetField(12, sItem.getInfluenceScoreAsString());
			odbcAccess.SetField(13, sItem.getRelevancyAsString());
			// Index 14 is startTime, bound to the save time computed above.
			odbcAccess.SetField(14, date);
			odbcAccess.SetField(15, sItem.getWorkedById());
			odbcAccess.SetField(16, sItem.getDispositionId());
			odbcAccess.SetField(17, sItem.getWasResponded());
			// resDate takes respondedDate. Indexes 19 to 26, covering gotAuthor, the three task
			// statuses and times, and assignedTime, are written as 0 whatever the item holds.
			odbcAccess.SetField(18, sItem.getRespondedDate());
			odbcAccess.SetField(19, 0);
			odbcAccess.SetField(20, 0);
			odbcAccess.SetField(21, 0);
			odbcAccess.SetField(22, 0);
			odbcAccess.SetField(23, 0);
			odbcAccess.SetField(24, 0);
			odbcAccess.SetField(25, 0);
			odbcAccess.SetField(26, 0);
			odbcAccess.SetField(27, sItem.getSource());
			odbcAccess.SetField(28, sItem.getAuthorId());
			odbcAccess.SetField(29, sItem.getSentiment());
			// dispositionTime is written as 0.
			odbcAccess.SetField(30, 0);
			odbcAccess.SetField(31, sItem.getPersonId());
			odbcAccess.SetField(32, sItem.getTopicThreadId());
			odbcAccess.SetField(33, sItem.getLang());
			odbcAccess.SetField(34, sItem.getPictureURL());
			odbcAccess.SetField(35, sItem.getLinkURL());
			odbcAccess.SetField(36, sItem.getLinkCaption());
			odbcAccess.SetField(37, sItem.getIconURL());
			odbcAccess.SetField(38, sItem.getLikeCount());
			odbcAccess.SetField(39, sItem.getDescription());
			odbcAccess.SetField(40, sItem.getPlace());
			odbcAccess.SetField(41, sItem.getVideoURL());
			odbcAccess.SetField(42, sItem.getParentId());
			odbcAccess.SetField(43, sItem.getRetweet());
			odbcAccess.SetField(44, sItem.getFavorite());
			odbcAccess.SetField(45, sItem.getContentId());
			
			
			// The row count decides whether the data row is written; with no rows, the method
			// skips the second insert and returns false.
			rowCount = odbcAccess.InsertUpdate();
			
			if (rowCount > 0)
			{
				// Reset so that the return value reflects only the second insert.
				rowCount = 0;
				
				// The same connection prepares the second statement. Nothing in this method undoes
				// the first row if this insert fails.
				insert = "INSERT INTO socialitemsdata (id, tenantId, socialitemid, profileid, creationtime, fulldata, replydata, telligentKnowledged, telligentContainerId)VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

				odbcAccess.CreatePrepareStatement(insert);

				odbcAccess.SetField(1, sItem.getId());
				odbcAccess.SetField(2, sItem.getTenantId());
				odbcAccess.SetField(3, sItem.getSocialItemId());
				odbcAccess.SetField(4, sItem.getProfileId());
				// creationtime takes the publish date string, not the save time.
				odbcAccess.SetField(5, sItem.getDatePublished());
				odbcAccess.SetField(6, sItem.getItemContentData());
				odbcAccess.SetField(7, sItem.getReplyData());
				// The knowledge flag always starts as "N" for a newly saved item.
				odbcAccess.SetField(8, "N");
				odbcAccess.SetField(9, sItem.getTelligentContainerId());
				
				rowCount = odbcAccess.InsertUpdate();
				
			}
			
			return (rowCount > 0);
			
			
		} catch (Exception e) {
			log.exception(e, "EXCEPTION:: Utiliteis::saveItem Error in saveItemInDataBase()");
			
		} finally {
			// Runs on every path once a connection was obtained, including after the return inside
			// the try block.
			odbcAccess.Disconnect();
		}

		// Reached only when an exception was caught and logged.
		return false;
	}
	

}
