/*
 * Wraps AttributeGroup.supports as a Predicate so supportedAttributes can filter a list down to
 * the attributes it accepts.
 */
package com.lorlator.custom.porsche.attributes;

import com.google.common.base.Predicate;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;

final class SupportedAttributePredicate implements Predicate<DynamicAttribute> {
    @Override
    public boolean apply(DynamicAttribute input) {
        return AttributeGroup.supports(input);
    }
}
