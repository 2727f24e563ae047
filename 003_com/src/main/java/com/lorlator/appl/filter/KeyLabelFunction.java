/*
 * Formats a key as type code, value and internal name joined by hyphens; for example, code A,
 * value 5 and name x give A-5-x.
 */
package com.lorlator.appl.filter;

import com.google.common.base.Function;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttributeValue;

final class KeyLabelFunction implements Function<ItemKey, String> {
    @Override
    public String apply(ItemKey itemKey) {
        DynamicAttributeValue attributes = itemKey.getAttributes();
        return attributes.getType().getCode() + "-" + attributes.getValue() + "-" + attributes.getInternalName();
    }
}
