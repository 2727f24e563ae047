/*
 * Guava function mapping a course to its optional time range, as returned by getOptionalTime.
 */
package com.lorlator.appl.allocation;

import com.google.common.base.Function;
import com.lorlator.util.Range;

import java.sql.Timestamp;

final class RecordOptionalTimeFunction implements Function<Course, Range<Timestamp>> {

    @Override
    public Range<Timestamp> apply(final Course record) {
        return record.getOptionalTime();
    }
}
