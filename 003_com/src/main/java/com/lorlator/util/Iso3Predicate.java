/*
 * Matches a country whose iso3Code equals the given code exactly; differing letter case means no
 * match.
 */
package com.lorlator.util;

import com.google.common.base.Predicate;

final class Iso3Predicate implements Predicate<Country> {
    final String code;

    Iso3Predicate(String code) {
        super();
        this.code = code;
    }

    @Override
    public final boolean apply(Country country) {
        return country.iso3Code.equals(code);
    }
}
