package com.minonix.authorManager;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import org.apache.log4j.BasicConfigurator;

public class Main {

	public static void main(String[] args) {
		BasicConfigurator.configure();
		LoggerI log = Log5jImp.getInstance();
		log.debug("Starting Test");
		int j = 0;
		while (j < 10){
			++j;
			Author author  = new Author();
			author.loadTwitterAuthor = true;
			handleTestRequest(author);
		}

	}
	public static void handleTestRequest(Author author){
	}

}
