/*
 * Extracts a sort key's boundary time, the first and main criterion of the BookingSortKey
 * ordering.
 */
package com.lorlator.appl.af.scheduling;

import com.google.common.base.Function;

import java.sql.Timestamp;

final class SortKeyTimestampFunction implements Function<BookingSortKey, Timestamp> {
    @Override
    public Timestamp apply(BookingSortKey sort) {
        return sort.getTime();
    }
}
