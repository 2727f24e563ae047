/*
 * Guava Function that maps a LabelledValue to its label, which may be null.
 */
package com.lorlator.appl.attributes;

import com.google.common.base.Function;

final class LabelFunction implements Function<LabelledValue, String> {

    @Override
    public String apply(LabelledValue labelledValue) {
        return labelledValue.getLabel();
    }
}
