/*
 * Orders map entries by their AttributeType values, using the locale ordering built once in the
 * constructor; keys are ignored, so entries with different keys but equally ordered types compare
 * as 0.
 */
package com.lorlator.appl.attributes;

import com.google.common.collect.Ordering;
import com.lorlator.appl.attributes.types.AttributeType;

import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

public final class LocaleEntryComparator implements Comparator<Map.Entry<Integer, AttributeType<?>>> {

    private final Ordering<AttributeType<?>> ordering;

    public LocaleEntryComparator(Locale locale) {
        this.ordering = com.lorlator.dao.AttributeTypeOrdering.byLocale(locale);
    }

    @Override
    public final int compare(Map.Entry<Integer, AttributeType<?>> entry, Map.Entry<Integer, AttributeType<?>> other) {
        return this.ordering.compare(entry.getValue(), other.getValue());
    }
}
