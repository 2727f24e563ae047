/*
 * Adapts Country.matchesName to a Guava predicate, so countries can be filtered by the text given
 * at construction.
 */
package com.lorlator.util;

import com.google.common.base.Predicate;

final class NameMatchPredicate implements Predicate<Country> {
    final String text;

    NameMatchPredicate(String text) {
        super();
        this.text = text;
    }

    @Override
    public final boolean apply(Country country) {
        return Country.matchesName(country, text);
    }
}
