package com.lorlator.util.logging;

import com.lorlator.mail.LogContext;

import java.sql.Connection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import org.slf4j.Logger;

/**
 * The default logger of the application: the thread's listener hears each message at once, and
 * the message is written to SLF4J on a background thread of its own, so that callers do not
 * wait for the log's output.
 */
public final class AsyncExecutor extends BaseLogger {

    /**
     * A single thread writes messages in the order they were handed over. Its queue has no bound,
     * and being a daemon thread it does not keep the JVM alive, so messages still queued at exit
     * are not written.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor(runnable -> {
        final Thread thread = new Thread(runnable, "log-writer");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Package-private, so instances are made only inside this package.
     */
    AsyncExecutor() {
    }

    /** The application's default logger. */
    public static AsyncExecutor getInstance() {
        return getDefaultLogger();
    }

    /**
     * Logs a debug message that is only worked out, on the background thread, when debug
     * messages are written.
     */
    public void submit(final Supplier<String> message) {
        // The level is checked on the calling thread, but the supplier runs later on the writer
        // thread. It must not rely on the caller's thread-locals, and what it captures may change
        // before it runs.
        if (isDebugEnabled()) {
            // Resolved now, so the logger name in force at the call applies, not the one in force
            // when the message is written.
            final Logger logger = target(null);
            // Goes straight to the writer thread, without passing through dispatch.
            writer.execute(() -> logger.debug(message.get()));
        }
    }

    public void log(final Supplier<String> message) {
        submit(message);
    }

    private static Logger target(final String product) {
        // Falls back from product, to the logger name, to this class's name; an empty name counts
        // as none.
        final String name = product != null && !product.isEmpty() ? product : getLoggerName();
        return org.slf4j.LoggerFactory.getLogger(name != null && !name.isEmpty() ? name : AsyncExecutor.class.getName());
    }

    /**
     * Whether messages of the level are written.
     */
    public boolean isLoggable(final LogLevel level) {
        return isLoggable(target(null), level);
    }

    /** Whether the SLF4J logger writes messages of the level (shared with {@link com.lorlator.util.logging.Logger}). */
    static boolean isLoggable(final Logger logger, final LogLevel level) {
        // OPML_INFO falls to the default and is checked as INFO.
        switch (level) {
            case ERROR:
                return logger.isErrorEnabled();
            case WARNING:
                return logger.isWarnEnabled();
            case DEBUG:
                return logger.isDebugEnabled();
            case TRACE:
            case AE_TRACE:
                return logger.isTraceEnabled();
            default:
                return logger.isInfoEnabled();
        }
    }

    public boolean isDebugEnabled() {
        return isLoggable(LogLevel.DEBUG);
    }

    public boolean isTraceEnabled() {
        return isLoggable(LogLevel.TRACE);
    }

    @Override
    protected void logp0(final LogLevel level, final String product, final String msg, final Throwable t) {
        // The SLF4J logger is picked on the calling thread; only the writing is deferred.
        final Logger logger = target(product);
        writer.execute(() -> write(logger, level, msg, t));
    }

    /** Writes the message to the SLF4J logger at the level (shared with {@link com.lorlator.util.logging.Logger}). */
    static void write(final Logger logger, final LogLevel level, final String msg, final Throwable t) {
        // Must map the levels exactly as isLoggable does, so that a level that is checked is also
        // the level written.
        switch (level) {
            case ERROR:
                logger.error(msg, t);
                break;
            case WARNING:
                logger.warn(msg, t);
                break;
            case DEBUG:
                logger.debug(msg, t);
                break;
            case TRACE:
            case AE_TRACE:
                logger.trace(msg, t);
                break;
            default:
                logger.info(msg, t);
                break;
        }
    }

    @Override
    public void log(final LogLevel level, final String str) {
        dispatch(level, null, str, null);
    }

    @Override
    public void log(final LogLevel level, final String str, final Throwable t) {
        dispatch(level, null, str, t);
    }

    @Override
    public void error(final String str) {
        // Each shorthand goes through log(LogLevel, String), so overriding that one method covers
        // them all.
        log(LogLevel.ERROR, str);
    }

    @Override
    public void debug(final String str) {
        log(LogLevel.DEBUG, str);
    }

    @Override
    public void info(final String str) {
        log(LogLevel.INFO, str);
    }

    @Override
    public void warning(final String str) {
        log(LogLevel.WARNING, str);
    }

    @Override
    public void trace(final String str) {
        log(LogLevel.TRACE, str);
    }

    @Override
    public void autoenrollTrace(final String str) {
        log(LogLevel.AE_TRACE, str);
    }

    @Override
    public void logWithConnection(final LogLevel level, final String str, final Throwable t, final LogContext context,
            final Connection connection, final String sql) {
        logWithConnectionDetail(level, null, str, t, context, connection, sql);
    }

    @Override
    protected void logWithConnectionDetail(final LogLevel level, final String product, final String msg, final Throwable t,
            final LogContext context, final Connection connection, final String sql) {
        // The SQL is appended in brackets: "insert failed" with sql "INSERT ..." gives "insert
        // failed [INSERT ...]".
        dispatch(level, product, sql == null ? msg : msg + " [" + sql + "]", t);
    }
}
