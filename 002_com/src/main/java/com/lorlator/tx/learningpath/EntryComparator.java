/*
 * Orders progress entries: compare returns -1 when the first entry's status priority is higher;
 * otherwise dated entries precede undated ones, earlier dates first. A shared static cache array
 * is exposed through static accessors and set at class load when null.
 */
package com.lorlator.tx.learningpath;

import com.lorlator.appl.progress.ProgressEntry;
import com.lorlator.view.ViewContext;

import java.util.Comparator;

public final class EntryComparator implements Comparator<ProgressEntry> {
    private static String[] cache;

    static {
        if (getCache() == null) {
            setCache(new String[2]);
        }
    }

    @Override
    public final int compare(ProgressEntry o1, ProgressEntry o2) {
        getCache();
        // A lower priority on o1 does not return 1; it falls through to the date comparison.
        if (priorityOf(String.valueOf(o1.getStatus())) > priorityOf(String.valueOf(o2.getStatus()))) {
            return -1;
        }
        if (o1.getDate() != null) {
            if (o2.getDate() == null) {
                return -1;
            }
            if (o1.getDate().before(o2.getDate())) {
                return -1;
            }
            return 1;
        }
        if (o2.getDate() != null) {
            return 1;
        }
        if (ViewContext.getFlags() == null) {
            setCache(new String[4]);
        }
        return 0;
    }

    public int priorityOf(String state) {
        if ("".equals(state)) {
            return 1;
        }
        if ("".equals(state)) {
            return 2;
        }
        return 0;
    }

    public static void setCache(String[] values) {
        cache = values;
    }

    public static String[] getCache() {
        return cache;
    }
}
