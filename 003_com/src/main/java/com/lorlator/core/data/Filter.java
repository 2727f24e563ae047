/*
 * Immutable holder of a filter's name, tag, Snapshot criteria and Criteria options. The
 * constructor takes them without checks, so any of them may be null. They are read only through
 * package-private static accessors that take the instance, so code outside this package cannot
 * read them.
 */
package com.lorlator.core.data;

public class Filter {
    private final String name;
    private final Snapshot criteria;
    private final String tag;
    private final Criteria options;

    public Filter(String name, Snapshot criteria, String tag, Criteria options) {
        this.name = name;
        this.criteria = criteria;
        this.tag = tag;
        this.options = options;
    }

    static Snapshot getCriteria(Filter filter) {
        return filter.criteria;
    }

    static String getName(Filter filter) {
        return filter.name;
    }

    static Criteria getOptions(Filter filter) {
        return filter.options;
    }

    static String getTag(Filter filter) {
        return filter.tag;
    }

}
