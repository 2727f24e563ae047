/*
 * Maps an attribute to its code only when its type is DROP_DOWN and to null otherwise, so
 * allDropDownsSupported counts only drop-down codes toward a group's coverage.
 */
package com.lorlator.custom.porsche.attributes;

import com.google.common.base.Function;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;

final class DropDownCodeFunction implements Function<DynamicAttribute, String> {
    @Override
    public String apply(DynamicAttribute attribute) {
        if (attribute.getType() == AttributeType.DROP_DOWN) {
            return attribute.getCode();
        }
        return null;
    }
}
