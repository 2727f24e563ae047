/*
 * Holds a list of strings and offers two renderings. setValue binds the List's own toString text
 * as one string parameter, while toString builds a comma-separated list of single-quoted items
 * with embedded quotes replaced. toSqlList exposes that second form, and the static block prepares
 * the quote replacement and a shared factory.
 */
package com.lorlator.A.jdbc;

import com.lorlator.graph.SqlParameter;
import com.lorlator.util.ParameterFactory;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class StringListParameter extends SqlParameter {

    private static final String                                 quoteReplacement;
    /**
     * Assigned in the static block right after quoteReplacement, so both are ready before the
     * class is first used.
     */
    public static final ParameterFactory<List<String>, SqlParameter> factory;

    // Decodes the stored replacement text, then creates the factory.
    static {
        final char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            final int key;
            switch (index % 7) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 234;
                    break;
                case 3:
                    key = 127;
                    break;
                case 4:
                    key = 136;
                    break;
                case 5:
                    key = 34;
                    break;
                default:
                    key = 228;
                    break;
            }
            // Each character is XORed with 128 and with a key cycled by index modulo 7, and the
            // result becomes quoteReplacement.
            chars[index] = (char) (chars[index] ^ 128 ^ key);
        }
        quoteReplacement = new String(chars).intern();
        factory = new ListParameterFactory();
    }

    private final List<String> values;

    public StringListParameter(final List<String> list) {
        this.values = list;
    }

    @Override
    public final void setValue(final PreparedStatement ps, final int idx)
            throws SQLException {
        // Binds the List.toString form, for example [a, b], rather than the quoted form that
        // toString returns.
        ps.setString(idx, this.values.toString());
    }

    @Override
    public final String toString() {
    if (this.values == null || this.values.isEmpty()) {
        return "";
    }

    final StringBuilder sb = new StringBuilder();
    for (String item : this.values) {
        // The comma is written before every item except the first, so the list [x, y] renders as
        // 'x','y'.
        if (sb.length() > 0) {
            sb.append(",");
        }
        sb.append("'" + escapeQuotes(item) + "'");
    }

    return sb.toString();
}

    public static String toSqlList(final List<String> list) {
        return new StringListParameter(list).toString();
    }

    /**
     * SQL Quote characters (i.e. <tt>'</tt>) are replaced by {@link #quoteReplacement}.
     * 
     * @param item
     *            Param to escape.
     * @return Escaped {@link String}.
     */
    private final String escapeQuotes(final String item) {
        // Items must be non-null, since contains is called on each one; when no quote is present,
        // the item is returned unchanged.
        if (item.contains("'")) {
            return StringUtils.replace(item, "'", quoteReplacement);
        } else {
            return item;
        }
    }

}
