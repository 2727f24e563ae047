package com.lorlator.util;

import java.util.Locale;

/**
 * A country: its two- and three-letter ISO codes and the message key of its display name.
 */
public final class Country {
    final String isoCode;
    final String iso3Code;
    final String displayNameKey;

    public Country(String isoCode, String iso3Code, String displayNameKey) {
        this.isoCode = isoCode;
        this.iso3Code = iso3Code;
        this.displayNameKey = displayNameKey;
    }

    /**
     * Whether the text names the country: its English name or one of its ISO codes, ignoring case.
     */
    static boolean matchesName(Country country, String text) {
        if (text == null) {
            return false;
        }
        // Surrounding blanks are ignored, so " de " matches the code de.
        String name = text.trim();
        // equalsIgnoreCase is false for a null code, so a missing code never matches.
        return name.equalsIgnoreCase(country.isoCode) || name.equalsIgnoreCase(country.iso3Code)
                || (country.isoCode != null
                        && name.equalsIgnoreCase(new Locale("", country.isoCode).getDisplayCountry(Locale.ENGLISH)));
    }
}
