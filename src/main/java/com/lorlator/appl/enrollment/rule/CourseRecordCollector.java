package com.lorlator.appl.enrollment.rule;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.Collection;
import java.util.List;

/**
 * The enrollment records of a rule evaluation, grouped by module label. Keys whose progress has
 * been written are removed, so that only unsaved records remain.
 *
 * @param <E> the enrollment record type
 */
public class CourseRecordCollector<E> {

    /**
     * Shared by every collector in the JVM. volatile makes a change by one thread visible to the
     * others.
     */
    private static volatile boolean initialized = true;

    private final ListMultimap<String, E> records;

    public CourseRecordCollector(final ListMultimap<String, E> records) {
        // Copies the records, so removeKeys leaves the caller's multimap untouched.
        this.records = ArrayListMultimap.create(records);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isNotInitialized() {
        return !initialized;
    }

    public static void setInitialized(final boolean value) {
        initialized = value;
    }

    public List<E> getRecords(final String key) {
        // A live view. An absent key gives an empty list, and changing the list changes the
        // collector.
        return records.get(key);
    }

    public void removeKeys(final Collection<String> keys) {
        for (final String key : keys) {
            records.removeAll(key);
        }
    }
}
