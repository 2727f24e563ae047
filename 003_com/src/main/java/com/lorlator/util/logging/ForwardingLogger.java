package com.lorlator.util.logging;

import com.lorlator.mail.LogContext;
import java.sql.Connection;

public class ForwardingLogger extends BaseLogger {

    protected final BaseLogger delegate;

    public ForwardingLogger(BaseLogger delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setListener(LogListener listener) {
        delegate.setListener(listener);
    }

    @Override
    public void clearListener() {
        delegate.clearListener();
    }

    @Override
    protected void logp0(LogLevel level, String product, String msg, Throwable t) {
        delegate.logp0(level, product, msg, t);
    }

    @Override
    public void log(LogLevel level, String str) {
        delegate.log(level, str);
    }

    @Override
    public void log(LogLevel level, String str, Throwable t) {
        delegate.log(level, str, t);
    }

    @Override
    public void error(String str) {
        delegate.error(str);
    }

    @Override
    public void debug(String str) {
        delegate.debug(str);
    }

    @Override
    public void info(String str) {
        delegate.info(str);
    }

    @Override
    public void warning(String str) {
        delegate.warning(str);
    }

    @Override
    public void trace(String str) {
        delegate.trace(str);
    }

    @Override
    public void autoenrollTrace(String str) {
        delegate.autoenrollTrace(str);
    }

    @Override
    public void logWithConnection(LogLevel level, String str, Throwable t,
            LogContext context, Connection connection, String sql) {
        delegate.logWithConnection(level, str, t, context, connection, sql);
    }

    @Override
    protected void logWithConnectionDetail(LogLevel level, String product, String msg,
            Throwable t, LogContext context, Connection connection, String sql) {
        delegate.logWithConnectionDetail(level, product, msg, t, context, connection, sql);
    }
}
