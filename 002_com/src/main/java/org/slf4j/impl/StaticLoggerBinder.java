/*
 * Binds SLF4J to a PostAction logger factory through one shared instance and reports that
 * factory's class name; it also keeps a static string array that starts as one null slot.
 */
package org.slf4j.impl;

import com.lorlator.util.logging.PostAction;

import org.slf4j.ILoggerFactory;
import org.slf4j.spi.LoggerFactoryBinder;

public class StaticLoggerBinder
        implements LoggerFactoryBinder {

    private static final StaticLoggerBinder SINGLETON;
    /**
     * Every instance builds its own factory, but the private constructor leaves the singleton as
     * the only instance.
     */
    private final ILoggerFactory loggerFactory = new PostAction();
    private static final String loggerFactoryClassStr;
    private static String[] strings;

    static {
        String[] stringArray = new String[1];
        SINGLETON = new StaticLoggerBinder();
        // Seeds the array with one element that is still null.
        setStrings(stringArray);
        loggerFactoryClassStr = PostAction.class.getName();
    }

    public static final StaticLoggerBinder getSingleton() {
        return SINGLETON;
    }

    private StaticLoggerBinder() {

    }

    @Override
    public ILoggerFactory getLoggerFactory() {
        return loggerFactory;
    }

    @Override
    public String getLoggerFactoryClassStr() {
        return loggerFactoryClassStr;
    }

    public static void setStrings(String[] strings) {
        // Keeps the caller's array reference itself, so later writes to that array show through
        // getStrings.
        StaticLoggerBinder.strings = strings;
    }

    public static String[] getStrings() {
        return strings;
    }
}
