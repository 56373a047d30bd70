/*
 * Command-line test entry: sets up basic log4j console logging, then queues one Twitter-loading
 * Author per user name argument, all sharing the tenant id and access token.
 */
package com.minonix.authorManager;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import org.apache.log4j.BasicConfigurator;

public class Main {

	public static void main(String[] args) {
		BasicConfigurator.configure();
		LoggerI log = Log5jImp.getInstance();
		log.debug("Starting Test");
		// Main <tenantId> <accessToken> <userName>...: one request per user name
		int j = 1;
		// With five arguments j runs 2, 3, 4, so each argument after the token is used exactly
		// once.
		while (j < args.length - 1){
			++j;
			Author author  = new Author();
			author.loadTwitterAuthor = true;
			author.setTenantId(Long.valueOf(args[0]));
			author.twitterAccessToken = args[1];
			author.twitterUserName = args[j];
			handleTestRequest(author);
		}

	}
	public static void handleTestRequest(Author author){
		AuthorManager.getInstance().addRequest(author);
	}

}
