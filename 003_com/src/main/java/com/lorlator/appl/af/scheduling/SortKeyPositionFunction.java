/*
 * Extracts a sort key's boundary type, the second criterion of the BookingSortKey ordering, which
 * applies it reversed.
 */
package com.lorlator.appl.af.scheduling;

import com.google.common.base.Function;

final class SortKeyPositionFunction implements Function<BookingSortKey, BoundaryType> {
    @Override
    public BoundaryType apply(BookingSortKey sort) {
        return sort.getType();
    }
}
