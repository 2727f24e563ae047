/*
 * Guava function mapping a course to its last-update timestamp, as returned by getUpdatedAt.
 */
package com.lorlator.appl.allocation;

import com.google.common.base.Function;

import java.sql.Timestamp;

final class RecordUpdatedFunction implements Function<Course, Timestamp> {

    @Override
    public Timestamp apply(final Course record) {
        return record.getUpdatedAt();
    }
}
