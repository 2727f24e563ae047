/*
 * Guava function mapping a course to its id string, as returned by getId.
 */
package com.lorlator.appl.allocation;

import com.google.common.base.Function;

final class RecordIdFunction implements Function<Course, String> {

    @Override
    public String apply(final Course record) {
        return record.getId();
    }
}
