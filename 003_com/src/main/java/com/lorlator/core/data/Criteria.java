/*
 * Immutable pairing of an AccessLevel with an optional alias; the one-argument constructor leaves
 * the alias null, and both values are read only through package-private static accessors.
 */
package com.lorlator.core.data;

public class Criteria {
    private final AccessLevel condition;
    private final String alias;

    public Criteria(AccessLevel access) {
        this(access, null);
    }

    public Criteria(AccessLevel access, String alias) {
        this.condition = access;
        this.alias = alias;
    }

    static AccessLevel getCondition(Criteria criteria) {
        return criteria.condition;
    }

    static String getAlias(Criteria criteria) {
        return criteria.alias;
    }

}
