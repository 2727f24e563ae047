/*
 * Extracts each row's presence flag so orderings can sort rows by it.
 */
package com.lorlator.appl.equivalence;

import com.google.common.base.Function;

final class PresenceFunction implements Function<Row2, Boolean> {

    @Override
    public Boolean apply(Row2 input) {
      return input.isPresent();
    }
}
