/*
 * Turns each result-set row of an id, a variant and a combined language-country string into a
 * Locale. Each new locale is recorded by id in the supplied map and by its language-country string
 * in LocaleCache's cache, while rows whose string does not split into exactly two parts are logged
 * as errors and skipped.
 */
package com.lorlator.util;

import com.lorlator.hierarchy.RowCallback;
import com.lorlator.util.logging.AbstractLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class LocaleRowProcessor implements RowCallback {
    final Map localesById;

    LocaleRowProcessor(final Map localesById) {
        this.localesById = localesById;
    }

    @Override
    public void processRow(final ResultSet r) throws SQLException {
        final int id = r.getInt(1);
        // Columns 2 and 3 must be non-null, since both are trimmed before use.
        final String variant = r.getString(2).trim();
        final String languageCountry = r.getString(3).trim();
        // Expected to yield exactly the language and the country parts
        final List split = new ArrayList(ListSplitter.split(languageCountry, ""));
        if (split.size() == 2) {
            final Locale locale = new Locale((String) split.get(0), (String) split.get(1), variant);
            // A locale already among LocaleCache.localesById's values is not added again, so a
            // repeated row leaves both maps unchanged.
            if (!LocaleCache.localesById.containsValue(locale)) {
                localesById.put(id, locale);
                LocaleCache.getCache().put(languageCountry, locale);
            }
        } else {
            AbstractLogger.getLogger().error(LocaleRowProcessor.errorPrefix + languageCountry);
        }
    }

    private static final String errorPrefix;
    static {
        errorPrefix = "".intern();
    }
}
