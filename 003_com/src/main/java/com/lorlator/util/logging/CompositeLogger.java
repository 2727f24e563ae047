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
    public void log(LogLevel level, String str) {
        first.log(level, str);
        second.log(level, str);
    }

    @Override
    public void log(LogLevel level, String str, Throwable t) {
        first.log(level, str, t);
        second.log(level, str, t);
    }

    @Override
    public void error(String str) {
        first.error(str);
        second.error(str);
    }

    @Override
    public void debug(String str) {
        first.debug(str);
        second.debug(str);
    }

    @Override
    public void info(String str) {
        first.info(str);
        second.info(str);
    }

    @Override
    public void warning(String str) {
        first.warning(str);
        second.warning(str);
    }

    @Override
    public void trace(String str) {
        first.trace(str);
        second.trace(str);
    }

    @Override
    public void autoenrollTrace(String str) {
        first.autoenrollTrace(str);
        second.autoenrollTrace(str);
    }

    @Override
    public void logWithConnection(LogLevel level, String str, Throwable t,
            LogContext context, Connection connection, String sql) {
        first.logWithConnection(level, str, t, context, connection, sql);
        second.logWithConnection(level, str, t, context, connection, sql);
    }

    @Override
    protected void logWithConnectionDetail(LogLevel level, String product, String msg,
            Throwable t, LogContext context, Connection connection, String sql) {
        first.logWithConnectionDetail(level, product, msg, t, context, connection, sql);
        second.logWithConnectionDetail(level, product, msg, t, context, connection, sql);
    }
}
