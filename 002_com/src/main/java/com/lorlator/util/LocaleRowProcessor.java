/*
 * Turns each result-set row into a Locale and registers it under its numeric id and its raw key.
 * Column 1 gives the id, column 2 the variant, and column 3 a key that must split into language
 * and country. A locale already among LocaleConverter.locales values is skipped. A key that does
 * not split into exactly two parts is logged as an error.
 */
package com.lorlator.util;

import com.lorlator.db.RowProcessor;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class LocaleRowProcessor implements RowProcessor
{
    /**
     * Holds the caller's map by reference, so rows fill it directly with boxed Integer ids mapped
     * to Locales.
     */
    final Map localesById;
    
    /**
     * Prefixes the logged error that names a malformed key.
     */
    private static final String messagePrefix = decode("".toCharArray());
    
    LocaleRowProcessor(final Map localesById) {
        this.localesById = localesById;
    }
    
    @Override
    public void processRow(final ResultSet set) throws SQLException {
        final int id = set.getInt(1);
        final boolean checked = Validate.check();
        // Columns 2 and 3 must be non-null, since both are trimmed before use.
        final String variant = set.getString(2).trim();
        final String localeKey = set.getString(3).trim();
        final List list = new ArrayList<String>(ParamParser.split(localeKey, ""));
        // A key that splits into the parts en and US, with variant empty, gives new Locale("en",
        // "US", ""). It is stored under both the id and the untrimmed-split key string.
        if (list.size() == 2) {
            final Locale locale = new Locale((String) list.get(0), (String) list.get(1), variant);
            if (!LocaleConverter.locales.containsValue(locale)) {
                this.localesById.put(id, locale);
                LocaleConverter.localeMap().put(localeKey, locale);
            }
            if (!checked) {
                return;
            }
        }
        // Reached when the key does not split into exactly two parts. The message is the prefix
        // followed by the trimmed key.
        LoggerFactory.getLogger().error(LocaleRowProcessor.messagePrefix + localeKey);
    }
    
    // Decodes an obfuscated string literal.
    private static String decode(final char[] chars) {
        // Each character is XORed with a key chosen by its index modulo 7, and the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            switch (i % 7) {
                case 0:
                    mask = 246;
                    break;
                case 1:
                    mask = 48;
                    break;
                case 2:
                    mask = 144;
                    break;
                case 3:
                    mask = 125;
                    break;
                case 4:
                    mask = 249;
                    break;
                case 5:
                    mask = 96;
                    break;
                default:
                    mask = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (188 ^ mask));
        }
        return new String(chars).intern();
    }
}
