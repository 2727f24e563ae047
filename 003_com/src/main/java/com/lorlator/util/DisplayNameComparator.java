/*
 * Orders countries alphabetically by their display names in one locale, looking each name up
 * through Messages and comparing them with that locale's Collator.
 */
package com.lorlator.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

final class DisplayNameComparator implements Comparator<Country> {
    final Locale locale;

    DisplayNameComparator(Locale locale) {
        super();
        this.locale = locale;
    }

    @Override
    public final int compare(Country a, Country b) {
        return Collator.getInstance(locale).compare(Messages.getMessage(a.displayNameKey, locale), Messages.getMessage(b.displayNameKey, locale));
    }
}
