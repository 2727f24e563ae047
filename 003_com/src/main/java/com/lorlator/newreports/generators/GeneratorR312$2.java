/*
 * Guava Function mapping a DynamicAttribute to its attribute id; a null attribute throws
 * NullPointerException.
 */
package com.lorlator.newreports.generators;

import com.google.common.base.Function;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;

class GeneratorR312$2 implements Function<DynamicAttribute, String> {
    final GeneratorR312 owner;

    GeneratorR312$2(GeneratorR312 owner) {
        this.owner = owner;
    }

    @Override
    public String apply(DynamicAttribute attribute) {
        return attribute.getAttributeId();
    }
}
