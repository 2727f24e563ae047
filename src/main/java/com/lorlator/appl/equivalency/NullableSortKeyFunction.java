package com.lorlator.appl.equivalency;

import com.google.common.base.Function;

import java.sql.Timestamp;

/**
 * Lets an Ordering compare entries by their date, which may be null.
 */
final class NullableSortKeyFunction implements Function<EquivalencyEntry, Timestamp> {

    @Override
    public Timestamp apply(EquivalencyEntry input) {
        // This may return null, so the Ordering built on it needs nullsFirst or nullsLast; natural
        // order alone throws on null.
        return input.getDate();
    }
}
