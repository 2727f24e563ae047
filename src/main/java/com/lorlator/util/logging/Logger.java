package com.lorlator.util.logging;

import com.lorlator.mail.LogContext;

import java.sql.Connection;
import java.util.function.Supplier;

/**
 * The logger given by {@link AbstractLogger#getLogger()}: the thread's listener hears each
 * message, and the message is written to SLF4J under the category given (the logger name of
 * {@link BaseLogger}, or this class's name, where none is given).
 */
public final class Logger extends AbstractLogger {

    /**
     * Package-private, so instances are made only inside this package.
     */
    Logger() {
    }

    /** The application's logger. */
    public static Logger getInstance() {
        return getLogger();
    }

    private static org.slf4j.Logger target(final String category) {
        // Same fallback as AsyncExecutor, but it ends in this class's name, so unnamed messages of
        // the two loggers fall under different categories.
        final String name = category != null && !category.isEmpty() ? category : BaseLogger.getLoggerName();
        return org.slf4j.LoggerFactory.getLogger(name != null && !name.isEmpty() ? name : Logger.class.getName());
    }

    /**
     * Whether messages of the level are written.
     */
    public boolean isEnabled(final LogLevel level) {
        // Uses AsyncExecutor's level mapping, so both loggers agree on what a level enables.
        return AsyncExecutor.isLoggable(target(null), level);
    }

    /**
     * Whether empty values are shown (and logged) rather than left out.
     */
    public boolean isVerbose() {
        // This LoggerFactory is the one in this package, not SLF4J's, which is always named in
        // full here.
        return LoggerFactory.getInstance().isShowEmptyValues();
    }

    /**
     * Logs at debug level a message that is only worked out where debug messages are written.
     */
    public void log(final Supplier<String> message) {
        // The supplier runs on the calling thread. The message then goes through debug and
        // dispatchAndLog, unlike AsyncExecutor.submit.
        if (isEnabled(LogLevel.DEBUG)) {
            debug(message.get());
        }
    }

    /** Same as {@link #log(Supplier)}. */
    public void execute(final Supplier<String> message) {
        log(message);
    }

    @Override
    protected void writeLog(final LogLevel level, final String category, final String message, final Throwable throwable) {
        // Writes on the calling thread, with no background queue, so the caller waits for the
        // output.
        AsyncExecutor.write(target(category), level, message, throwable);
    }

    @Override
    public void log(final LogLevel level, final String message) {
        dispatchAndLog(level, null, message, null);
    }

    @Override
    public void log(final LogLevel level, final String message, final Throwable throwable) {
        dispatchAndLog(level, null, message, throwable);
    }

    @Override
    public void error(final String message) {
        // Each shorthand goes through log(LogLevel, String), so overriding that one method covers
        // them all.
        log(LogLevel.ERROR, message);
    }

    @Override
    public void debug(final String message) {
        log(LogLevel.DEBUG, message);
    }

    @Override
    public void info(final String message) {
        log(LogLevel.INFO, message);
    }

    @Override
    public void warning(final String message) {
        log(LogLevel.WARNING, message);
    }

    @Override
    public void trace(final String message) {
        log(LogLevel.TRACE, message);
    }

    @Override
    public void autoenrollTrace(final String message) {
        log(LogLevel.AE_TRACE, message);
    }

    @Override
    public void logToDatabase(final LogLevel level, final String message, final Throwable throwable, final LogContext config,
            final Connection connection, final String extra) {
        logToDatabaseWithCategory(level, null, message, throwable, config, connection, extra);
    }

    @Override
    protected void logToDatabaseWithCategory(final LogLevel level, final String category, final String message,
            final Throwable throwable, final LogContext config, final Connection connection, final String extra) {
        // The extra text is appended in brackets: "failed" with extra "x" gives "failed [x]".
        dispatchAndLog(level, category, extra == null ? message : message + " [" + extra + "]", throwable);
    }
}
