/*
 * Adapts the SLF4J Logger API onto an AsyncExecutor by turning each call into a single
 * backend.log(level, message, throwable) call. Parameterised calls are expanded by SLF4J's
 * MessageFormatter on the caller's thread before the backend sees them, so only the finished
 * string and any throwable are handed on. No method here checks a level before logging.
 */
package com.lorlator.util.logging;

import java.io.Serializable;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

public final class LoggerAdapter extends MarkerIgnoringBase implements Serializable {

	private static final long serialVersionUID = 6182834493563598289L;
	
	/**
	 * Transient, so default Java serialization does not write the backend, and it is not restored
	 * on deserialization.
	 */
	final transient AsyncExecutor backend;

	/**
	 * Package-private, so instances come only from code in this package that supplies the backend.
	 */
	LoggerAdapter(final AsyncExecutor backend) {
		this.backend = backend;
	}
	

	@Override
	public String getName() {
		return null;
	}

	/**
	 * Trace and debug ask the backend whether they are enabled, while info, warn and error always
	 * report true.
	 */
	@Override
	public boolean isTraceEnabled() {
		return backend.isTraceEnabled();
	}

	@Override
	public void trace(final String msg) {
		backend.log(LogLevel.TRACE, msg, null);
	}

	/**
	 * MessageFormatter replaces each {} with an argument. For example, trace("id={}", 7) logs
	 * "id=7" with a null throwable.
	 */
	@Override
	public void trace(final String format, final Object arg) {
		FormattingTuple ft = MessageFormatter.format(format, arg);
		backend.log(LogLevel.TRACE, ft.getMessage(), ft.getThrowable());
	}

	/**
	 * If the last argument is a Throwable and no {} consumes it, it goes to the backend as the
	 * throwable. For example, trace("id={}", 7, ex) logs "id=7" with ex.
	 */
	public void trace(String format, Object arg1, Object arg2) {
		FormattingTuple ft = MessageFormatter.format(format, arg1, arg2);
		backend.log(LogLevel.TRACE, ft.getMessage(), ft.getThrowable());
	}

	/**
	 * arrayFormat applies the same placeholder and trailing-Throwable rules to any number of
	 * arguments.
	 */
	@Override
	public void trace(final String format, final Object... args) {
		FormattingTuple ft = MessageFormatter.arrayFormat(format, args);
		backend.log(LogLevel.TRACE, ft.getMessage(), ft.getThrowable());
	}

	/**
	 * The message is passed through unformatted, so any {} in it stays literal.
	 */
	public void trace(String msg, Throwable t) {
		backend.log(LogLevel.TRACE, msg, t);
	}

	public boolean isDebugEnabled() {
		return backend.isDebugEnabled();
	}

	public void debug(String msg) {
		backend.log(LogLevel.DEBUG, msg, null);
	}

	public void debug(String format, Object arg) {
		FormattingTuple ft = MessageFormatter.format(format, arg);
		backend.log(LogLevel.DEBUG, ft.getMessage(), ft.getThrowable());
	}

	public void debug(String format, Object arg1, Object arg2) {
		FormattingTuple ft = MessageFormatter.format(format, arg1, arg2);
		backend.log(LogLevel.DEBUG, ft.getMessage(), ft.getThrowable());
	}

	public void debug(String format, Object... args) {
		FormattingTuple ft = MessageFormatter.arrayFormat(format, args);
		backend.log(LogLevel.DEBUG, ft.getMessage(), ft.getThrowable());
	}

	public void debug(String msg, Throwable t) {
		backend.log(LogLevel.DEBUG, msg, t);
	}

	/**
	 * Being always true, callers that guard on this check never skip info formatting.
	 */
	public boolean isInfoEnabled() {
		return true;
	}

	public void info(String msg) {
		backend.log(LogLevel.INFO, msg, null);
	}

	public void info(String format, Object arg) {
		FormattingTuple ft = MessageFormatter.format(format, arg);
		backend.log(LogLevel.INFO, ft.getMessage(), ft.getThrowable());
	}

	public void info(String format, Object arg1, Object arg2) {
		FormattingTuple ft = MessageFormatter.format(format, arg1, arg2);
		backend.log(LogLevel.INFO, ft.getMessage(), ft.getThrowable());
	}

	public void info(String format, Object... args) {
		FormattingTuple ft = MessageFormatter.arrayFormat(format, args);
		backend.log(LogLevel.INFO, ft.getMessage(), ft.getThrowable());
	}

	public void info(String msg, Throwable t) {
		backend.log(LogLevel.INFO, msg, t);
	}

	public boolean isWarnEnabled() {
		return true;
	}

	/**
	 * The SLF4J warn level is mapped to LogLevel.WARNING.
	 */
	public void warn(String msg) {
		backend.log(LogLevel.WARNING, msg, null);
	}

	public void warn(String format, Object arg) {
		FormattingTuple ft = MessageFormatter.format(format, arg);
		backend.log(LogLevel.WARNING, ft.getMessage(), ft.getThrowable());
	}

	public void warn(String format, Object arg1, Object arg2) {
		FormattingTuple ft = MessageFormatter.format(format, arg1, arg2);
		backend.log(LogLevel.WARNING, ft.getMessage(), ft.getThrowable());
	}

	public void warn(String format, Object... args) {
		FormattingTuple ft = MessageFormatter.arrayFormat(format, args);
		backend.log(LogLevel.WARNING, ft.getMessage(), ft.getThrowable());
	}

	public void warn(String msg, Throwable t) {
		backend.log(LogLevel.WARNING, msg, t);
	}

	public boolean isErrorEnabled() {
		return true;
	}

	public void error(String msg) {
		backend.log(LogLevel.ERROR, msg, null);
	}

	public void error(String format, Object arg) {
		FormattingTuple ft = MessageFormatter.format(format, arg);
		backend.log(LogLevel.ERROR, ft.getMessage(), ft.getThrowable());
	}

	public void error(String format, Object arg1, Object arg2) {
		FormattingTuple ft = MessageFormatter.format(format, arg1, arg2);
		backend.log(LogLevel.ERROR, ft.getMessage(), ft.getThrowable());
	}

	public void error(String format, Object... args) {
		FormattingTuple ft = MessageFormatter.arrayFormat(format, args);
		backend.log(LogLevel.ERROR, ft.getMessage(), ft.getThrowable());
	}

	/**
	 * Error calls follow the same path as the other levels, only tagged LogLevel.ERROR.
	 */
	public void error(String msg, Throwable t) {
		backend.log(LogLevel.ERROR, msg, t);
	}

}
