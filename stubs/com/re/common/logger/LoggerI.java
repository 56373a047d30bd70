// Stand-in for com.re.common.logger.LoggerI of the shared com.re.common library, which is not in this
// repository: the logging calls this project makes, with printf-style formats.
package com.re.common.logger;

public interface LoggerI {

	void debug(String format, Object... args);

	void error(String format, Object... args);

	void exception(Exception e, String format, Object... args);
}
