/*
 * Guava Function that maps a LabelledValue to its value, which may be null.
 */
package com.lorlator.appl.attributes;

import com.google.common.base.Function;

final class ValueFunction implements Function<LabelledValue, String> {

    @Override
    public String apply(LabelledValue labelledValue) {
        return labelledValue.getValue();
    }
}
