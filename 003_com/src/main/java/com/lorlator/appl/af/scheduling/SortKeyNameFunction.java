/*
 * Extracts the event name from a sort key, the last tiebreak of the BookingSortKey ordering.
 */
package com.lorlator.appl.af.scheduling;

import com.google.common.base.Function;

final class SortKeyNameFunction implements Function<BookingSortKey, String> {
    @Override
    public String apply(BookingSortKey sort) {
        return sort.getBooking().getName();
    }
}
