/*
 * Gives back each choice's value, so missingLabels can treat an attribute's choices as strings to
 * match against group patterns.
 */
package com.lorlator.custom.porsche.attributes;

import com.google.common.base.Function;
import com.lorlator.appl.catalog.dynamicattributes.AttributeChoice;

final class ChoiceValueFunction implements Function<AttributeChoice, String> {
    @Override
    public String apply(AttributeChoice attributeChoice) {
        return attributeChoice.getValue();
    }
}
