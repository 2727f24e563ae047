/*
 * Sends every logging call to two child loggers with the same arguments, always the first before
 * the second. A call to dispatch notifies this logger's own thread listener and then reaches
 * logp0. That method calls each child's dispatch, so each child notifies its own listener before
 * writing. If the first child throws, the second never receives the call.
 */
package com.lorlator.util.logging;

import com.lorlator.mail.LogContext;
import java.sql.Connection;

public final class CompositeLogger extends BaseLogger {

    private final BaseLogger first;
    private final BaseLogger second;

    public CompositeLogger(BaseLogger first, BaseLogger second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void logp0(LogLevel level, String product, String msg, Throwable t) {
        first.dispatch(level, product, msg, t);
        second.dispatch(level, product, msg, t);
    }

    @Override
    public void log(LogLevel level, String message) {
        // The plain log methods go straight to the children and notify no listener at this level.
        first.log(level, message);
        second.log(level, message);
    }

    @Override
    public void log(LogLevel level, String message, Throwable t) {
        first.log(level, message, t);
        second.log(level, message, t);
    }

    @Override
    public void error(String message) {
        first.error(message);
        second.error(message);
    }

    @Override
    public void debug(String message) {
        first.debug(message);
        second.debug(message);
    }

    @Override
    public void info(String message) {
        first.info(message);
        second.info(message);
    }

    @Override
    public void warning(String message) {
        first.warning(message);
        second.warning(message);
    }

    @Override
    public void trace(String message) {
        first.trace(message);
        second.trace(message);
    }

    @Override
    public void autoenrollTrace(String message) {
        first.autoenrollTrace(message);
        second.autoenrollTrace(message);
    }

    @Override
    public void logWithConnection(LogLevel level, String message, Throwable t,
            LogContext context, Connection connection, String sql) {
        first.logWithConnection(level, message, t, context, connection, sql);
        second.logWithConnection(level, message, t, context, connection, sql);
    }

    @Override
    protected void logWithConnectionDetail(LogLevel level, String product, String msg,
            Throwable t, LogContext context, Connection connection, String sql) {
        // Detail calls skip dispatch, so no listener at any level sees them.
        first.logWithConnectionDetail(level, product, msg, t, context, connection, sql);
        second.logWithConnectionDetail(level, product, msg, t, context, connection, sql);
    }
}
