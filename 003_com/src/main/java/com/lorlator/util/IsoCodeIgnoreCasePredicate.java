/*
 * Matches a country whose isoCode equals the given code ignoring case; a country with a null
 * isoCode never matches.
 */
package com.lorlator.util;

import com.google.common.base.Predicate;

final class IsoCodeIgnoreCasePredicate implements Predicate<Country> {
    final String isoCode;

    IsoCodeIgnoreCasePredicate(String isoCode) {
        super();
        this.isoCode = isoCode;
    }

    @Override
    public final boolean apply(Country country) {
        return country.isoCode != null && country.isoCode.equalsIgnoreCase(isoCode);
    }
}
