/*
 * Rate-limits requests made with one access token: addRequest counts a request while fewer than
 * 160 have been made in the current 15-minute window, and otherwise queues its Author for later
 * draining through poll. canExecuteRequests rolls the window forward and resets the count, while
 * reachedLimit forces the count to the cap so the rest of the window is refused.
 */
package com.minonix.authorManager;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.util.concurrent.ConcurrentLinkedQueue;

public class TwitterAccessTokenControl {

	private static int MAX_REQUESTS_QUEUED = 20000;
	private ConcurrentLinkedQueue<Author> listOfRequests = null;
	private static int PERIOD_DURATION = 15 * 60; // 15 minutes in seconds
	private static int TOTAL_REQUESTS_ALLOWED = 160;

	private String accessToken = null;
	private int numberOfRequestsForPeriod = 0;
	private long periodTime; // time in seconds

	public TwitterAccessTokenControl(  )
	{
		numberOfRequestsForPeriod = 0;
		periodTime = System.currentTimeMillis() / 1000; // Time in seconds
		listOfRequests = new ConcurrentLinkedQueue<Author>();
	}
	
	public void reachedLimit() {
		numberOfRequestsForPeriod = TOTAL_REQUESTS_ALLOWED;
	}
	
	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	
	
	public void addRequestToQueue( Author request )
	{
		LoggerI log = Log5jImp.getInstance();

		int size = listOfRequests.size();
		// Size is checked before adding, so the queue can reach MAX_REQUESTS_QUEUED + 1 entries;
		// beyond that the request is logged and dropped.
		if ( size > MAX_REQUESTS_QUEUED )
		{
			log.error( "TwitterAccessTokenControl:  MAX INTERNAL QUEUE LIMIT REACHED accessToken[%s] size[%d]", accessToken, size );
			return;
		}

		log.debug( "TwitterAccessTokenControl:  Adding request to internal Twitter Control Queue accessToken[%s] size[%d]", accessToken, size );

		listOfRequests.add( request );
	}

	public Author poll( )
	{
		return listOfRequests.poll();
	}

	public int size( )
	{
		return listOfRequests.size();
	}

	public boolean canExecuteRequests()
	{
		Long now = System.currentTimeMillis() / 1000;

		Long difference = now - periodTime;

		if ( difference > PERIOD_DURATION )
		{
			// Advances by whole periods so windows stay aligned to construction time; e.g.
			// difference 2000 gives 2000/900 = 2, moving periodTime 1800 s, leaving 200 s already
			// elapsed in the new window.
			periodTime = periodTime + ( difference / PERIOD_DURATION ) * PERIOD_DURATION;
			numberOfRequestsForPeriod = 0;
		}
		if ( numberOfRequestsForPeriod < TOTAL_REQUESTS_ALLOWED )
			return true;
		else
			return false;
	}
	
	boolean addRequest( Author author )
	{
		if ( canExecuteRequests() )
		{
			// count the request
			numberOfRequestsForPeriod++;
			return true;
		}

		// Refused requests are queued without being counted; poll returns null once the queue is
		// empty.
		addRequestToQueue( author );
		return false;
	}

}
