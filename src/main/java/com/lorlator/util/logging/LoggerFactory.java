package com.lorlator.util.logging;

import com.lorlator.mail.LogContext;

import java.sql.Connection;
import java.util.function.Supplier;

import org.slf4j.Logger;

/**
 * Gives the application's logger. Messages go to SLF4J under the logger name set on
 * {@link BaseLogger} (this class's name where none is set), and to the listener of the
 * current thread.
 */
public final class LoggerFactory {

	/**
	 * The single instance; the constructor is private, so every caller shares this one and its
	 * setting.
	 */
	private static final LoggerFactory INSTANCE = new LoggerFactory();

	/**
	 * One logger for the whole application; every getLogger() call returns this same object.
	 */
	private static final Log LOG = new Log();

	/**
	 * Volatile, so a change made on one thread is seen by loggers running on others.
	 */
	private volatile boolean showEmptyValues;

	private LoggerFactory() {
	}

	/**
	 * The application's logger.
	 */
	public static Log getLogger() {
		return LOG;
	}

	public static LoggerFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Whether empty values are shown (and logged) rather than left out.
	 */
	public boolean isShowEmptyValues() {
		return showEmptyValues;
	}

	public void setShowEmptyValues(boolean showEmptyValues) {
		this.showEmptyValues = showEmptyValues;
	}

	public void info(String message) {
		getLogger().info(message);
	}

	public void error(String message, Throwable t) {
		getLogger().error(message, t);
	}

	/**
	 * Goes to the same shared logger as info and error, only called directly rather than through
	 * getLogger().
	 */
	public void warning(String message) {
		LOG.warning(message);
	}

	/**
	 * The application's logger, writing through SLF4J.
	 */
	public static final class Log extends BaseLogger {

		private Log() {
		}

		private static Logger target(String product) {
			// A product name that is null or empty counts as none, and the name set on BaseLogger
			// is used instead. If that is also null or empty, this class's own name is used.
			String name = product != null && !product.isEmpty() ? product : getLoggerName();
			return org.slf4j.LoggerFactory.getLogger(name != null && !name.isEmpty() ? name : LoggerFactory.class.getName());
		}

		/**
		 * The SLF4J method is picked by the text of the level's name. ERROR is checked before
		 * WARN. WARNING matches "WARN" and AE_TRACE matches "TRACE". A null level becomes "null",
		 * and like any other name it falls through to info.
		 */
		private static void write(Logger logger, LogLevel level, String msg, Throwable t) {
			String name = String.valueOf(level);
			if (name.contains("ERROR")) {
				logger.error(msg, t);
			} else if (name.contains("WARN")) {
				logger.warn(msg, t);
			} else if (name.contains("DEBUG")) {
				logger.debug(msg, t);
			} else if (name.contains("TRACE")) {
				logger.trace(msg, t);
			} else {
				logger.info(msg, t);
			}
		}

		@Override
		protected void logp0(LogLevel level, String product, String msg, Throwable t) {
			write(target(product), level, msg, t);
		}

		@Override
		public void log(LogLevel level, String str) {
			// No product is passed, so the logger name falls back as described in target.
			dispatch(level, null, str, null);
		}

		@Override
		public void log(LogLevel level, String str, Throwable t) {
			dispatch(level, null, str, t);
		}

		@Override
		public void error(String str) {
			log(LogLevel.ERROR, str);
		}

		public void error(String str, Throwable t) {
			log(LogLevel.ERROR, str, t);
		}

		/**
		 * Logs a failure with its cause.
		 */
		public void logError(String str, Throwable t) {
			log(LogLevel.ERROR, str, t);
		}

		/**
		 * Logs an exception caught and handled, with the message given.
		 */
		public void logException(String str, Throwable t) {
			log(LogLevel.ERROR, str, t);
		}

		/**
		 * Logs at debug level a message that is made only where debug logging is on.
		 */
		public void log(Supplier<String> message) {
			// Checked before the supplier is called, so the message is never built while debug is
			// off. The check uses the default-named logger, since no product is given.
			if (target(null).isDebugEnabled()) {
				debug(message.get());
			}
		}

		@Override
		public void debug(String str) {
			log(LogLevel.DEBUG, str);
		}

		@Override
		public void info(String str) {
			log(LogLevel.INFO, str);
		}

		@Override
		public void warning(String str) {
			log(LogLevel.WARNING, str);
		}

		@Override
		public void trace(String str) {
			log(LogLevel.TRACE, str);
		}

		@Override
		public void autoenrollTrace(String str) {
			log(LogLevel.AE_TRACE, str);
		}

		@Override
		public void logWithConnection(LogLevel level, String str, Throwable t, LogContext context,
				Connection connection, String sql) {
			logWithConnectionDetail(level, null, str, t, context, connection, sql);
		}

		@Override
		protected void logWithConnectionDetail(LogLevel level, String product, String msg, Throwable t,
				LogContext context, Connection connection, String sql) {
			// The SQL is added to the message in brackets. For example, "failed" with "SELECT 1"
			// gives "failed [SELECT 1]". A null sql leaves the message unchanged.
			dispatch(level, product, sql == null ? msg : msg + " [" + sql + "]", t);
		}
	}
}
