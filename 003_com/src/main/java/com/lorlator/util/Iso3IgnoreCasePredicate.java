/*
 * Matches a country whose iso3Code equals the given code ignoring case; a null iso3Code or null
 * code never matches.
 */
package com.lorlator.util;

import com.google.common.base.Predicate;

final class Iso3IgnoreCasePredicate implements Predicate<Country> {
    final String code;

    Iso3IgnoreCasePredicate(String code) {
        super();
        this.code = code;
    }

    @Override
    public final boolean apply(Country country) {
        return country.iso3Code != null && country.iso3Code.equalsIgnoreCase(code);
    }
}
