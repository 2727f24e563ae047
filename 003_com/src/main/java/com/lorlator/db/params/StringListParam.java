/*
 * Holds a list of strings. setValue binds the list's own toString text as one string, while
 * toString builds a comma-separated list of single-quoted values and passes each value through
 * escapeQuotes first. join applies that formatting without binding anything.
 */
package com.lorlator.db.params;

import com.lorlator.db.QueryParam;
import com.lorlator.util.Mapper;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class StringListParam extends QueryParam {

    public static final Mapper<List<String>, QueryParam> listConverter = new StringListToElementConverter();

    private final List<String> values;

    public StringListParam(final List<String> values) {
        this.values = values;
    }

    @Override
    public final void setValue(PreparedStatement ps, int position) throws SQLException {
        // Binds the List.toString form, which for standard lists of a and b is [a, b]; the list
        // must be non-null here.
        ps.setString(position, values.toString());
    }

    @Override
    public final String toString() {
        // Null and empty lists both print as an empty string.
        if (values == null || values.isEmpty()) return StringUtils.EMPTY;

        final StringBuilder sb = new StringBuilder();
        for (final String value: values) {
            // Commas go only between items, so the values a and b print as 'a','b'.
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("'" + escapeQuotes(value) + "'");
        }
        return sb.toString();
    }

    public static String join(final List<String> values) {
        final StringListParam slp = new StringListParam(values);
        return slp.toString();
    }

    private final static String quoteEscape = "".intern();

    private final String escapeQuotes(final String value) {
        // The contains check skips the replace call for values that have no single quote.
        return value.contains("'") ? StringUtils.replace(value, "'", quoteEscape) : value;
    }

}
