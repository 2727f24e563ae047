package com.lorlator.util.logging;

import com.lorlator.mail.LogContext;
import java.sql.Connection;
import java.util.Optional;

public abstract class AbstractLogger {
    private static final Logger logger;
    private static String logPath;
    private static String logPrefix;
    private static String logTag;
    private static String[] strings;
    private final ThreadLocal<LogListener> threadListener = new ThreadLocal<>();
    static final String packageName;
    public static final String firstConstant;
    public static final String secondConstant;
    public static final String thirdConstant;

    protected AbstractLogger() {
    }

    public void setListener(LogListener listener) {
        this.threadListener.set(listener);
    }

    public void clearListener() {
        this.threadListener.remove();
    }

    private void dispatch(LogLevel level, String category, String message, Throwable throwable) {
        LogListener listener = this.threadListener.get();
        if (listener != null) {
            listener.onLog(level, category, message, throwable);
        }

    }

    public final void logPrefixed(LogLevel level, String category, String tag, String message, Throwable throwable) {
        String fullCategory = category + "" + tag;
        this.dispatchAndLog(level, fullCategory, message, throwable);
    }

    public final void dispatchAndLog(LogLevel level, String category, String message, Throwable throwable) {
        this.dispatch(level, category, message, throwable);
        this.writeLog(level, category, message, throwable);
    }

    protected abstract void writeLog(LogLevel level, String category, String message, Throwable throwable);

    public abstract void log(LogLevel level, String message);

    public abstract void log(LogLevel level, String message, Throwable throwable);

    public final void logWithCategory(LogLevel level, String category, String tag, String message) {
        String fullCategory = category + "" + tag;
        this.logMessage(level, fullCategory, message);
    }

    public final void logMessage(LogLevel level, String category, String message) {
        this.dispatchAndLog(level, category, message, (Throwable)null);
    }

    public abstract void error(String message);

    public abstract void debug(String message);

    public abstract void info(String message);

    public abstract void warning(String message);

    public abstract void trace(String message);

    public abstract void autoenrollTrace(String message);

    public static Logger getLogger() {
        return logger;
    }

    public static Optional<Logger> infoLogger() {
        return logger.isEnabled(LogLevel.INFO) ? Optional.of(logger) : Optional.empty();
    }

    public static Optional<Logger> debugLogger() {
        return logger.isEnabled(LogLevel.DEBUG) ? Optional.of(logger) : Optional.empty();
    }

    public static Optional<Logger> errorLogger() {
        return logger.isEnabled(LogLevel.ERROR) ? Optional.of(logger) : Optional.empty();
    }

    public static Optional<Logger> traceLogger() {
        return logger.isEnabled(LogLevel.TRACE) ? Optional.of(logger) : Optional.empty();
    }

    public static void setLogPath(String path) {
        logPath = path;
    }

    public static String getLogPath() {
        return logPath;
    }

    public static void setLogPrefix(String prefix) {
        logPrefix = prefix;
    }

    public static String getLogPrefix() {
        return logPrefix;
    }

    public static void setLogTag(String tag) {
        logTag = tag;
    }

    public static String getLogTag() {
        return logTag;
    }

    public abstract void logToDatabase(LogLevel level, String message, Throwable throwable, LogContext config, Connection connection, String extra);

    protected abstract void logToDatabaseWithCategory(LogLevel level, String category, String message, Throwable throwable, LogContext config, Connection connection, String extra);

    public static void setStrings(String[] strings) {
        AbstractLogger.strings = strings;
    }

    public static String[] getStrings() {
        return strings;
    }

    static {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0007';
        setStrings(new String[4]);
        int offset = -1;
        // Decodes the constant strings chunk by chunk with a rotating XOR key
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 49;
                        break;
                    case 1:
                        key = 150;
                        break;
                    case 2:
                        key = 37;
                        break;
                    case 3:
                        key = 206;
                        break;
                    case 4:
                        key = 82;
                        break;
                    case 5:
                        key = 79;
                        break;
                    default:
                        key = 119;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (172 ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(offset);
            } else {
                break;
            }
        }
        thirdConstant = decoded[1];
        firstConstant = decoded[0];
        secondConstant = decoded[2];
        packageName = AbstractLogger.class.getPackage().getName();
        logger = new Logger();
    }
}
