package com.lorlator.util.logging;

import com.lorlator.mail.LogContext;
import java.sql.Connection;
import java.util.Optional;

public abstract class BaseLogger {

    private static final AsyncExecutor defaultLogger;
    public static final String firstConstant;
    public static final String secondConstant;
    public static final String thirdConstant;
    private final ThreadLocal<LogListener> threadListener = new ThreadLocal<>();

    protected BaseLogger() {
    }

    public void setListener(LogListener listener) {
        threadListener.set(listener);
    }

    public void clearListener() {
        threadListener.remove();
    }

    private void notifyListener(LogLevel level, String product, String msg, Throwable t) {
        LogListener l = threadListener.get();
        if (l != null) {
            l.onLog(level, product, msg, t);
        }
    }

    protected abstract void logp0(LogLevel level, String product, String msg, Throwable t);

    public final void dispatch(LogLevel level, String product, String msg, Throwable t) {
        notifyListener(level, product, msg, t);
        logp0(level, product, msg, t);
    }

    static final String packageName;
    private static String productName;
    private static String moduleName;
    private static String componentName;
    private static String loggerName;

    public abstract void log(LogLevel level, String message);

    public abstract void log(LogLevel level, String message, Throwable t);

    public abstract void error(String message);

    public abstract void debug(String message);

    public abstract void info(String message);

    public abstract void warning(String message);

    public abstract void trace(String message);

    public abstract void autoenrollTrace(String message);

    public final void logMessage(LogLevel level, String suffix, String code, String msg) {
        logSimple(level, suffix + "" + code, msg);
    }

    public final void logSimple(LogLevel level, String product, String msg) {
        dispatch(level, product, msg, null);
    }

    public final void logWithCause(LogLevel level, String suffix, String code, String msg, Throwable t) {
        dispatch(level, suffix + "" + code, msg, t);
    }

    public static AsyncExecutor getDefaultLogger() {
        return defaultLogger;
    }

    public static Optional<AsyncExecutor> ifInfoEnabled() {
        if (defaultLogger.isLoggable(LogLevel.INFO)) {
            return Optional.of(defaultLogger);
        }
        return Optional.empty();
    }

    public static Optional<AsyncExecutor> ifDebugEnabled() {
        if (defaultLogger.isLoggable(LogLevel.DEBUG)) {
            return Optional.of(defaultLogger);
        }
        return Optional.empty();
    }

    public static Optional<AsyncExecutor> ifErrorEnabled() {
        if (defaultLogger.isLoggable(LogLevel.ERROR)) {
            return Optional.of(defaultLogger);
        }
        return Optional.empty();
    }

    public static Optional<AsyncExecutor> ifTraceEnabled() {
        if (defaultLogger.isLoggable(LogLevel.TRACE)) {
            return Optional.of(defaultLogger);
        }
        return Optional.empty();
    }

    public static void setProductName(String productName) {
        BaseLogger.productName = productName;
    }

    // Decodes the string constants: length-prefixed segments, each char XORed with a rotating key
    static {
        String[] arr = new String[3];
        int index = 0;
        String encoded = "";
        int length = encoded.length();
        char segmentLength = '\u0007';
        int pos = -1;
        setLoggerName(null);
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 90;
                        break;
                    case 1:
                        key = 106;
                        break;
                    case 2:
                        key = 236;
                        break;
                    case 3:
                        key = 169;
                        break;
                    case 4:
                        key = 52;
                        break;
                    case 5:
                        key = 188;
                        break;
                    default:
                        key = 198;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (64 ^ key));
                i++;
            } while (i < chars.length);
            arr[index++] = new String(chars).intern();
            if ((pos += segmentLength) < length) {
                segmentLength = encoded.charAt(pos);
                continue;
            }
            break;
        }
        thirdConstant = arr[2];
        firstConstant = arr[0];
        secondConstant = arr[1];
        packageName = BaseLogger.class.getPackage().getName();
        defaultLogger = new AsyncExecutor();
    }

    public static String getProductName() {
        return productName;
    }

    public static void setModuleName(String moduleName) {
        BaseLogger.moduleName = moduleName;
    }

    public static String getModuleName() {
        return moduleName;
    }

    public static void setComponentName(String componentName) {
        BaseLogger.componentName = componentName;
    }

    public static String getComponentName() {
        return componentName;
    }

    public abstract void logWithConnection(LogLevel level, String message, Throwable t,
            LogContext context, Connection connection, String sql);

    protected abstract void logWithConnectionDetail(LogLevel level, String product, String msg,
            Throwable t, LogContext context, Connection connection, String sql);

    public static void setLoggerName(String loggerName) {
        BaseLogger.loggerName = loggerName;
    }

    public static String getLoggerName() {
        return loggerName;
    }
}
