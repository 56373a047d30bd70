/*
 * Keeps one TwitterAccessTokenControl per access token in a concurrent map, created on the first
 * request seen for that token. Requests are routed to the control for their token. getRequests
 * takes at most one request from each token whose control allows execution, while
 * getRequestsWihtoutCheck drains every queue regardless of limits. setLimitError only marks an
 * existing control as having hit its limit.
 */
package com.minonix.authorManager;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RateLimits {
	private  Map<String,TwitterAccessTokenControl> mapOfTwitterLimits = new  ConcurrentHashMap<String, TwitterAccessTokenControl>();

	public void setLimitError(String accessToken,Author request){
		if (accessToken == null || request == null){
			return;
		}
		
		// Unknown tokens are ignored, so no limit is recorded for a token that has never had a
		// request added.
		TwitterAccessTokenControl lvControlLimit = mapOfTwitterLimits.get(accessToken);
		if (lvControlLimit == null){
			return;
		}
		lvControlLimit.reachedLimit();		
	}
	
	boolean addTwitterRequest(String accessToken,Author request){
		if (accessToken == null || request == null){
			return false;
		}
		TwitterAccessTokenControl lvControlLimit = mapOfTwitterLimits.get(accessToken);
		if (lvControlLimit == null){
			lvControlLimit = new TwitterAccessTokenControl();
			lvControlLimit.setAccessToken(accessToken);
			mapOfTwitterLimits.put(accessToken, lvControlLimit);
		}
		// The result is whatever the control's addRequest reports; this method itself returns
		// false only for a null token or request.
		return lvControlLimit.addRequest(request);		
	}
	
	void addTwitterRequestToInternalQueue(String accessToken,Author request){
		if (accessToken == null || request == null){
			return;
		}
		TwitterAccessTokenControl lvControlLimit = mapOfTwitterLimits.get(accessToken);
		if (lvControlLimit == null){
			lvControlLimit = new TwitterAccessTokenControl();
			lvControlLimit.setAccessToken(accessToken);
			mapOfTwitterLimits.put(accessToken, lvControlLimit);
		}
		lvControlLimit.addRequestToQueue(request);		
	}
	
	public List<Author> getRequests(){
		LoggerI log = Log5jImp.getInstance();
		
		List<Author> lvListOfRequests = new LinkedList<Author>();
		for (Map.Entry<String, TwitterAccessTokenControl> entry : mapOfTwitterLimits.entrySet()) {
			// The size check runs before each token, so up to four requests come back: with five
			// ready tokens, the list grows to 4 and the fifth entry sees 4 > 3 and returns.
			if (lvListOfRequests.size() > 3){
				return lvListOfRequests;
			}
			TwitterAccessTokenControl lvControlLimit = entry.getValue();
			if (lvControlLimit.canExecuteRequests()){
				
				log.debug("Twitter:: get Internal  Requests AccessToken [%s] size [%d] ",
						lvControlLimit.getAccessToken(),lvControlLimit.size());

				// Only one request per token is taken per call, so a busy token cannot fill the
				// batch alone.
				Author lvRequest = lvControlLimit.poll();
				if (lvRequest != null){
					log.debug("Twitter:: GOT REQUEST [%s] AccessToken [%s] size [%d]",
							lvRequest.getId(),lvControlLimit.getAccessToken(),lvControlLimit.size());

					lvListOfRequests.add(lvRequest);
				}
			}
		}
		return lvListOfRequests;
	}
	public List<Author> getRequestsWihtoutCheck(){
		List<Author> lvListOfRequests = new LinkedList<Author>();
		for (Map.Entry<String, TwitterAccessTokenControl> entry : mapOfTwitterLimits.entrySet()) {
			
			TwitterAccessTokenControl lvControlLimit = entry.getValue();
			Author lvRequest = lvControlLimit.poll();
			// Drains each token's queue completely without asking canExecuteRequests.
			while(lvRequest != null) {				
				lvListOfRequests.add(lvRequest);
				lvRequest = lvControlLimit.poll();
			}
		}
		return lvListOfRequests;
	}	
}
