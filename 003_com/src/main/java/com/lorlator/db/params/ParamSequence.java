/*
 * Adapts a sequence of QueryParams to PreparedStatementSetter: setValues walks them in iteration
 * order and asks each to bind itself at the next position. The iterable is stored as given, so
 * changes made to it afterwards show up in later binding and printing.
 */
package com.lorlator.db.params;

import com.lorlator.db.QueryParam;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Utility wrapper that simplifies binding a set of QueryParams to a {@link PreparedStatement}.
 */
public final class ParamSequence implements PreparedStatementSetter {

    private final Iterable<? extends QueryParam> params;

    /**
     * Package-private array form; the list view from Arrays.asList is backed by the array.
     */
    ParamSequence(final QueryParam[] params) {
        this(Arrays.<QueryParam> asList(params));
    }

    public ParamSequence(final Iterable<? extends QueryParam> params) {
        this.params = params;
    }

    @Override
    public final void setValues(PreparedStatement ps) throws SQLException {
        // positions are 1-based
        int position = 1;
        for (QueryParam param : params) {
            // Post-increment gives the first param position 1, the second 2, and so on, so each
            // param gets its own slot in order.
            param.setValue(ps, position++);
        }
    }

    private final static String separator = "".intern();

    @Override
    public final String toString() {
        // Appends each param's toString followed by the separator, in bind order.
        final StringBuilder sb = new StringBuilder();
        for (final QueryParam param : params) {
            sb.append(param.toString() + separator);
        }

        return sb.toString();
    }

}
