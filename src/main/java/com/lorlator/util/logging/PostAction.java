/*
 * Adapts SLF4J calls onto java.util.logging. getLogger hands out one adapter per name, cached in a
 * concurrent map, and each adapter forwards to the JUL logger of that name. Each SLF4J level maps
 * to a single JUL level, and write builds a LogRecord only when the JUL logger accepts that level.
 * Calls with format arguments check the level first, so their message is formatted only when it
 * would be written.
 */
package com.lorlator.util.logging;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

/**
 * The logger factory that SLF4J is bound to (through org.slf4j.impl.StaticLoggerBinder): one
 * logger a name, each writing to the java.util.logging logger of the same name. The application's
 * own loggers write to SLF4J, so these loggers must not hand messages back to them.
 */
public final class PostAction implements ILoggerFactory {

	/**
	 * Keyed by logger name; an adapter, once made, stays here for the factory's lifetime and is
	 * never removed.
	 */
	private final ConcurrentMap<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();

	@Override
	public Logger getLogger(final String name) {
		// computeIfAbsent creates an adapter at most once per name even when threads ask at the
		// same time, so repeated calls for a name return the same instance; a null name throws,
		// since ConcurrentHashMap takes no null keys.
		return loggers.computeIfAbsent(name, JdkLogger::new);
	}

	/**
	 * An SLF4J logger over a java.util.logging logger, ignoring markers: trace is FINEST, debug
	 * FINE, info INFO, warn WARNING and error SEVERE.
	 */
	static final class JdkLogger extends MarkerIgnoringBase {

		private static final long serialVersionUID = -3218093427536460127L;

		/**
		 * Marked transient, so it is left out when the adapter is serialized.
		 */
		private final transient java.util.logging.Logger target;

		JdkLogger(final String name) {
			// name is the protected field inherited from SLF4J's named base class, which also
			// answers getName.
			this.name = name;
			this.target = java.util.logging.Logger.getLogger(name);
		}

		/**
		 * The level check comes first so a disabled level costs no record; naming the logger and
		 * source class after the SLF4J name spares handlers from inferring the caller from the
		 * stack.
		 */
		private void write(final Level level, final String msg, final Throwable t) {
			if (target.isLoggable(level)) {
				final LogRecord record = new LogRecord(level, msg);
				record.setLoggerName(name);
				record.setSourceClassName(name);
				// A null throwable leaves the record without one.
				record.setThrown(t);
				target.log(record);
			}
		}

		/**
		 * The tuple holds the message with its {} placeholders filled, so format("user {} in {}",
		 * "a", "b") writes "user a in b", together with any throwable the formatter picked out of
		 * the arguments.
		 */
		private void format(final Level level, final FormattingTuple ft) {
			write(level, ft.getMessage(), ft.getThrowable());
		}

		@Override
		public boolean isTraceEnabled() {
			return target.isLoggable(Level.FINEST);
		}

		@Override
		public void trace(final String msg) {
			write(Level.FINEST, msg, null);
		}

		@Override
		public void trace(final String format, final Object arg) {
			// The check keeps MessageFormatter from running for a disabled level; write alone
			// would drop the message, but only after formatting it.
			if (isTraceEnabled()) {
				format(Level.FINEST, MessageFormatter.format(format, arg));
			}
		}

		@Override
		public void trace(final String format, final Object arg1, final Object arg2) {
			if (isTraceEnabled()) {
				format(Level.FINEST, MessageFormatter.format(format, arg1, arg2));
			}
		}

		@Override
		public void trace(final String format, final Object... args) {
			// The varargs form goes through arrayFormat; debug, info, warn and error below repeat
			// this pattern with FINE, INFO, WARNING and SEVERE.
			if (isTraceEnabled()) {
				format(Level.FINEST, MessageFormatter.arrayFormat(format, args));
			}
		}

		@Override
		public void trace(final String msg, final Throwable t) {
			write(Level.FINEST, msg, t);
		}

		@Override
		public boolean isDebugEnabled() {
			// A JUL logger whose level is CONFIG or higher reports debug as disabled.
			return target.isLoggable(Level.FINE);
		}

		@Override
		public void debug(final String msg) {
			write(Level.FINE, msg, null);
		}

		@Override
		public void debug(final String format, final Object arg) {
			if (isDebugEnabled()) {
				format(Level.FINE, MessageFormatter.format(format, arg));
			}
		}

		@Override
		public void debug(final String format, final Object arg1, final Object arg2) {
			if (isDebugEnabled()) {
				format(Level.FINE, MessageFormatter.format(format, arg1, arg2));
			}
		}

		@Override
		public void debug(final String format, final Object... args) {
			if (isDebugEnabled()) {
				format(Level.FINE, MessageFormatter.arrayFormat(format, args));
			}
		}

		@Override
		public void debug(final String msg, final Throwable t) {
			write(Level.FINE, msg, t);
		}

		@Override
		public boolean isInfoEnabled() {
			return target.isLoggable(Level.INFO);
		}

		@Override
		public void info(final String msg) {
			write(Level.INFO, msg, null);
		}

		@Override
		public void info(final String format, final Object arg) {
			if (isInfoEnabled()) {
				format(Level.INFO, MessageFormatter.format(format, arg));
			}
		}

		@Override
		public void info(final String format, final Object arg1, final Object arg2) {
			if (isInfoEnabled()) {
				format(Level.INFO, MessageFormatter.format(format, arg1, arg2));
			}
		}

		@Override
		public void info(final String format, final Object... args) {
			if (isInfoEnabled()) {
				format(Level.INFO, MessageFormatter.arrayFormat(format, args));
			}
		}

		@Override
		public void info(final String msg, final Throwable t) {
			write(Level.INFO, msg, t);
		}

		@Override
		public boolean isWarnEnabled() {
			return target.isLoggable(Level.WARNING);
		}

		@Override
		public void warn(final String msg) {
			write(Level.WARNING, msg, null);
		}

		@Override
		public void warn(final String format, final Object arg) {
			if (isWarnEnabled()) {
				format(Level.WARNING, MessageFormatter.format(format, arg));
			}
		}

		@Override
		public void warn(final String format, final Object arg1, final Object arg2) {
			if (isWarnEnabled()) {
				format(Level.WARNING, MessageFormatter.format(format, arg1, arg2));
			}
		}

		@Override
		public void warn(final String format, final Object... args) {
			if (isWarnEnabled()) {
				format(Level.WARNING, MessageFormatter.arrayFormat(format, args));
			}
		}

		@Override
		public void warn(final String msg, final Throwable t) {
			write(Level.WARNING, msg, t);
		}

		@Override
		public boolean isErrorEnabled() {
			// SEVERE is the highest JUL level, so error is off only when the JUL logger's level is
			// set above it, such as OFF.
			return target.isLoggable(Level.SEVERE);
		}

		@Override
		public void error(final String msg) {
			write(Level.SEVERE, msg, null);
		}

		@Override
		public void error(final String format, final Object arg) {
			if (isErrorEnabled()) {
				format(Level.SEVERE, MessageFormatter.format(format, arg));
			}
		}

		@Override
		public void error(final String format, final Object arg1, final Object arg2) {
			if (isErrorEnabled()) {
				format(Level.SEVERE, MessageFormatter.format(format, arg1, arg2));
			}
		}

		@Override
		public void error(final String format, final Object... args) {
			if (isErrorEnabled()) {
				format(Level.SEVERE, MessageFormatter.arrayFormat(format, args));
			}
		}

		@Override
		public void error(final String msg, final Throwable t) {
			// The overloads taking a Throwable skip formatting and write the message exactly as
			// given.
			write(Level.SEVERE, msg, t);
		}
	}
}
