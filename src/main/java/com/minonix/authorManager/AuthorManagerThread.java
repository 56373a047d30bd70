/*
 * Runs a background worker that takes author requests from a blocking queue and decides for each
 * whether the author already exists in the tenant's database or must be saved as new. The run loop
 * waits up to 30 seconds for a request; when none arrives it retries requests that RateLimits held
 * back because of Twitter limits. handleRequest splits on request kind (Facebook, Twitter or plain
 * author data), then resolves an existing author id from a matched account or from personal data
 * and repoints the request's social item to it. The volatile alive flag, cleared by stopThread,
 * ends the loop.
 */
package com.minonix.authorManager;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AuthorManagerThread extends Thread {
	/**
	 * Singleton slot filled only through getInstance; the package-private constructor also allows
	 * separate instances such as the one AuthorManager starts.
	 */
	private static AuthorManagerThread cInstance = null;
	/**
	 * Unbounded LinkedBlockingQueue, so offer never blocks or rejects; putRequest produces and the
	 * run loop consumes.
	 */
	private BlockingQueue<Author> listOfRequests = null;
	/**
	 * Tracks Twitter limits by the request's access token and holds deferred Twitter requests for
	 * retry when the queue is idle.
	 */
	private RateLimits rateLimits = null;
	/**
	 * volatile so a stopThread call from another thread is seen by the run loop.
	 */
	private volatile boolean alive;

	public static synchronized AuthorManagerThread  getInstance() {
		if (cInstance == null) {
			cInstance = new AuthorManagerThread();
		}
		return cInstance;
	}

	AuthorManagerThread() {
		listOfRequests = new LinkedBlockingQueue<Author>();
		rateLimits = new RateLimits();
		alive = true;		
	}
	public void stopThread(){
		alive = false;
	}

	void putRequest(Author request) {
		if (request == null){
			return;
		}
		listOfRequests.offer(request);
	}
	
	/**
	 * Waits up to the given number of seconds; returns null on timeout or interrupt, which run
	 * treats as idle time.
	 */
	private Author getRequest(int timeInSeconds){
		try {
			return listOfRequests.poll(timeInSeconds, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			return null;
		}
	}
	public void run() {
		LoggerI log = Log5jImp.getInstance();
		log.debug("AuthorThread Started... v 8.8");
		
		// Checked once per iteration, so after stopThread the loop ends when the current wait or
		// request returns.
		while (alive) {
			
			try{
				
				Author lvCurrentRequest = getRequest(30);
				if (lvCurrentRequest != null){
						log.debug("Before request");
						handleRequest(lvCurrentRequest);
						log.debug("After request");

					// Skips the internal queue while fresh requests keep arriving; deferred
					// Twitter requests are retried only after a poll comes back empty.
					continue;
				}
				handleInternalQueuedRequest();
				
			} catch (Exception e) {
				log.exception(e, "EXCEPTION: FacebookAuthorThread");
			}
		}
		log.debug("AuthorThread Ended...");
	}
	
	/**
	 * Resolves which stored author a request belongs to, or stores it as new. Facebook and Twitter
	 * requests look for an existing account and otherwise load profile data; plain requests check
	 * their accounts first and return early on a match. Anything not settled falls through to the
	 * shared matching below. Errors are logged and the request is dropped.
	 */
	private void handleRequest(Author request){
		LoggerI log = Log5jImp.getInstance();
		if (request == null){return;}
		try{
			log.debug("handleRequest:: ******ID[%s]",request.getId());
			Author lvDatabaseAuthor = null;
			String lvPersonId = null;
			
			if (request.isLoadFacebookAuthor()) {
				log.debug("handleRequest:: Facabook  ******ID[%s]",request.getId());

				// Prefers the user id over the user name; stays empty when both are null, which
				// then skips the lookup.
				String lvFBId = "";
				if (request.getFacebookUserId() != null) {
					lvFBId = request.getFacebookUserId();
				} else if (request.getFacebookUserName() != null) {
					lvFBId = request.getFacebookUserName();
				}
				log.debug("handleRequest:: LOAD FACEBOOK INFO******ID[%s] userId[%s]",request.getId(),lvFBId);

				// Identifiers of three characters or fewer are not looked up, e.g. "abc" leads
				// straight to loadFacebookInformation.
				if (lvFBId != null && lvFBId.length() > 3) {
					lvDatabaseAuthor = AuthorAccount.gotFacebookAccountInDatabase(request.getTenantId(), lvFBId,AuthorAccount.ACCOUNT_FACEBOOK);
				}
				// Known account: a Facebook account built from the request's ids is attached
				// instead of fetching profile data again.
				if (lvDatabaseAuthor != null && lvDatabaseAuthor.getAccount(AuthorAccount.ACCOUNT_FACEBOOK) != null) {
					AuthorAccount authorAccount = new AuthorAccount();
					authorAccount.setHandleId(request.getFacebookUserId());
					authorAccount.setHandleName(request.getFacebookUserName());
					// The profile URL uses the handle name when it is longer than 5 characters,
					// otherwise the handle id.
					if (authorAccount.getHandleName() != null && authorAccount.getHandleName().length() > 5) {
						authorAccount.setProfileURL("https://www.facebook.com/" + authorAccount.getHandleName());
					} else {
						authorAccount.setProfileURL("https://www.facebook.com/" + authorAccount.getHandleId());
					}

					authorAccount.setType(AuthorAccount.ACCOUNT_FACEBOOK);
					request.addAccount(authorAccount);
					log.debug("handleRequest:: ******ID[%s] NAME[%s] FNAME[%s] Already contains Facebook Data",
							  request.getId(),request.getName(),request.getFname());
				} else {
					request.loadFacebookInformation();
				}

			} else if (request.isLoadTwitterAuthor()) {
				log.debug("handleRequest:: Twitter  ******ID[%s]",request.getId());
				// Twitter requests are matched by user name only.
				lvDatabaseAuthor = AuthorAccount.gotAccountImageURLInDatabase(request.getTenantId(),request.getTwitterUserName(), AuthorAccount.ACCOUNT_TWITTER);
				if (lvDatabaseAuthor != null && lvDatabaseAuthor.getAccount(AuthorAccount.ACCOUNT_TWITTER) != null) {

					AuthorAccount authorAccount = new AuthorAccount();
					authorAccount.setHandleId(request.getTwitterUserName());
					authorAccount.setHandleName(request.getTwitterUserName());
					if (authorAccount.getHandleName() != null && authorAccount.getHandleName().length() > 3) {
						authorAccount.setProfileURL("https://www.twitter.com/" + authorAccount.getHandleName());
					} else {
						authorAccount.setProfileURL("https://www.twitter.com/");
					}
					request.addAccount(authorAccount);

					authorAccount.setType(AuthorAccount.ACCOUNT_TWITTER);
					log.debug("handleRequest:: ******ID[%s] NAME[%s] FNAME[%s] Already contains Twitter Data",
							  request.getId(),request.getName(),request.getFname());
					
				} else {
					log.debug("handleRequest:: Twitter  ******ID[%s] NO AUTHR FOUND",request.getId());
					// When RateLimits refuses the token, the request is not processed further
					// here.
					if (!rateLimits.addTwitterRequest(request.getTwitterAccessToken(), request)) {
						log.debug("Twitter Limit Reached:: Queueing request");
						return;
					}				
					
					
					// A result of -2 is handled as a rate-limit hit: the token is marked and the
					// request goes on the internal queue, to be retried later through
					// handleInternalQueuedRequest.
					if (request.loadTwitterInformation() == -2) {
						rateLimits.setLimitError(request.getTwitterAccessToken(), request);
						rateLimits.addTwitterRequestToInternalQueue(request.getTwitterAccessToken(), request);
						log.debug("Twitter Limit Reached:: Adding to internal Queue");
						return;
					}
					
				}
				
			} else {
				log.debug("handleRequest::  REQUEST WITH AUTHOR DATA******ID[%s]",request.getId());
				// For plain requests a matching stored account settles the author: the social item
				// and the request's id move to the stored person id, and the stored record is
				// updated without changing its bio.
				lvPersonId = request.checkIfAccountsExistsInDatabase();
				if (lvPersonId != null){
					log.debug("Account with Request Author In Database previous Id  [%s]",lvPersonId);
					request.updateSocialItemAuthor(lvPersonId);
					request.setId(lvPersonId);
					request.updateAuthorInDatabaseWithNoBIOUpdate();
					return;
				}				
			}
			//For Facebook or Tiwtter Request
			String lvPreviousAuthorId = null;

			// lvDatabaseAuthor is set only when the Facebook or Twitter lookup returned an author,
			// so plain requests reach this point with it null.
			if (lvDatabaseAuthor != null) {
				log.debug("handleRequest:: WITH PREVIOUD ID lvPreviousAuthorId ******ID[%s] [%s]",request.getId(),lvDatabaseAuthor.getId());
				lvPreviousAuthorId = lvDatabaseAuthor.getId();
			}
			
		
			if (lvPreviousAuthorId != null) {
				log.debug("Found Previous AuthorId in Database [%s]", lvPreviousAuthorId);
				if (lvDatabaseAuthor == null) {
					request.saveNewAuthorInDatabase();
				}
				log.debug("Updating item with Previous AuthorId in Database itemId [%s] [%s]", request.getItemId(),lvPreviousAuthorId);

				// Links the request's accounts and its social item to the existing author instead
				// of creating a new one.
				request.updateAuthorAccounts(lvPreviousAuthorId);
				request.updateSocialItemAuthor(lvPreviousAuthorId);
				return;
			}
			log.debug("Previous AuthorId NOT FOUND in Database Cheking on Personal data");
			//CHECKING ON PERSONAL DATA, like EMAIL
			lvPreviousAuthorId = request.getContactIdFromPersonalData();			
			if (lvPreviousAuthorId != null){
				Author lvAuthor = AuthorManager.getAuthor(request.getTenantId(), lvPreviousAuthorId);
				// An id found this way may name an author that is missing or soft-deleted in the
				// author table; then the request is saved as new before its accounts and item are
				// linked to that id.
				if (lvAuthor == null){
					request.saveNewAuthorInDatabase();
				}
				request.updateAuthorAccounts(lvPreviousAuthorId);
				request.updateSocialItemAuthor(lvPreviousAuthorId);
				return;
			}
			
			log.debug("handleRequest:: Saving new Author lvPreviousAuthorId ******ID[%s]",request.getId());
			// No match anywhere: the request is stored as a new author together with its accounts.
			request.saveNewAuthorInDatabase();
			request.saveAuthorAccounts(null);			
			
		}catch(Exception e){
			log.exception(e, "handleRequest:: Twitter  ******ID[%s] EXCEPTION",request.getId());

		}
		
	}
	
	/**
	 * Takes the requests RateLimits now releases and runs each through handleRequest again, so a
	 * request that still hits the limit is deferred anew. Returns whether any were processed.
	 */
	private boolean handleInternalQueuedRequest(){
		List<Author> listOfauthors = rateLimits.getRequests();
		if (listOfauthors != null && listOfauthors.size() > 0)
		{
			for (Author request : listOfauthors) {
				handleRequest(request);
			}	
			return true;
		}
		return false;	
	}
}
