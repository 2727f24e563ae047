/*
 * Formats a key's attribute as its type code, descriptor and group name separated by hyphens; for
 * type code T, descriptor d and group g the result is T-d-g.
 */
package com.lorlator.appl.enrollment3;

import com.google.common.base.Function;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;

final class DescriptorFunction
implements Function<AttributeKey, String> {
    DescriptorFunction() {
    }

    @Override
    public String apply(AttributeKey input) {
        DynamicAttribute2 da = input.getAttribute();
        return da.getType().getCode() + "-"
                + da.getDescriptor() + "-"
                + da.getGroupName();
    }
}
