/*
 * Holds one course together with its course entries grouped by filter key, as assembled by
 * BatchLookupService; keyFunction derives the lowercase code key used for maps and the cache.
 */
package com.lorlator.dao.lookup;

import com.google.common.base.Function;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;
import com.lorlator.appl.Course;
import com.lorlator.appl.allocation.CourseEntry;

public class LookupResult {

    public static final Function<LookupResult, String> keyFunction = new ItemKeyFunction();

    private Course item;
    /**
     * The default empty multimap is always replaced by the constructor argument, which may be
     * null.
     */
    private ListMultimap<String, CourseEntry> values = LinkedListMultimap.create();

    public LookupResult(Course item, ListMultimap<String, CourseEntry> values) {
        this.item = item;
        this.values = values;
    }

    public Course getItem() {
        return item;
    }

    /**
     * Returns the held multimap itself, so changes through it alter this result.
     */
    public Multimap<String, CourseEntry> getValues() {
        return values;
    }
}
