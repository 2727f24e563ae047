/*
 * Wraps one delegate and passes every call to it unchanged, as a base for subclasses that override
 * only some methods. Listener registration is forwarded too. The listener is therefore stored in
 * the delegate's thread-local storage, not in this wrapper's.
 */
package com.lorlator.util.logging;

import com.lorlator.mail.LogContext;
import java.sql.Connection;

public class ForwardingLogger extends BaseLogger {

    /**
     * Protected so that subclasses can still reach the delegate from the methods they override.
     */
    protected final BaseLogger delegate;

    public ForwardingLogger(BaseLogger delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setListener(LogListener listener) {
        // This wrapper's own thread-local stays empty, so the inherited dispatch finds no listener
        // here before calling logp0.
        delegate.setListener(listener);
    }

    @Override
    public void clearListener() {
        delegate.clearListener();
    }

    @Override
    protected void logp0(LogLevel level, String product, String msg, Throwable t) {
        // Calls the delegate's logp0 directly, not its dispatch, so the delegate's listener is not
        // invoked on this path.
        delegate.logp0(level, product, msg, t);
    }

    @Override
    public void log(LogLevel level, String message) {
        delegate.log(level, message);
    }

    @Override
    public void log(LogLevel level, String message, Throwable t) {
        delegate.log(level, message, t);
    }

    @Override
    public void error(String message) {
        delegate.error(message);
    }

    @Override
    public void debug(String message) {
        delegate.debug(message);
    }

    @Override
    public void info(String message) {
        delegate.info(message);
    }

    @Override
    public void warning(String message) {
        delegate.warning(message);
    }

    @Override
    public void trace(String message) {
        delegate.trace(message);
    }

    @Override
    public void autoenrollTrace(String message) {
        delegate.autoenrollTrace(message);
    }

    @Override
    public void logWithConnection(LogLevel level, String message, Throwable t,
            LogContext context, Connection connection, String sql) {
        delegate.logWithConnection(level, message, t, context, connection, sql);
    }

    @Override
    protected void logWithConnectionDetail(LogLevel level, String product, String msg,
            Throwable t, LogContext context, Connection connection, String sql) {
        delegate.logWithConnectionDetail(level, product, msg, t, context, connection, sql);
    }
}
