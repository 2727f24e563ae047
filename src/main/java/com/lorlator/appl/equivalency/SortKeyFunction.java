package com.lorlator.appl.equivalency;

import com.google.common.base.Function;

/**
 * Lets an Ordering compare entries by whether the user holds them; false comes before true.
 */
final class SortKeyFunction implements Function<EquivalencyEntry, Boolean> {

    @Override
    public Boolean apply(EquivalencyEntry input) {
        // The value is boxed; under natural order Boolean.FALSE sorts before TRUE.
        return input.isHeld();
    }
}
