// Stand-in for com.re.common.logger.Log5jImp of the shared com.re.common library, which is not in this
// repository: the one LoggerI, handing on to log4j 1.2.
package com.re.common.logger;

import org.apache.log4j.Logger;

public class Log5jImp implements LoggerI {

	private static final Log5jImp cInstance = new Log5jImp();
	private final Logger logger = Logger.getLogger("com.minonix");

	public static LoggerI getInstance() {
		return cInstance;
	}

	public void debug(String format, Object... args) {
		if (logger.isDebugEnabled())
			logger.debug(String.format(format, args));
	}

	public void error(String format, Object... args) {
		logger.error(String.format(format, args));
	}

	public void exception(Exception e, String format, Object... args) {
		logger.error(String.format(format, args), e);
	}
}
