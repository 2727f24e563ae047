package com.lorlator.db.params;

import com.lorlator.db.QueryParam;
import com.lorlator.util.Elements;
import com.lorlator.util.Pair;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Utility wrapper that simplifies binding a set of QueryParams to a {@link PreparedStatement}.
 */
public final class ParamSequence implements PreparedStatementSetter {

    private final Iterable<? extends QueryParam> params;

    ParamSequence(final QueryParam[] params) {
        this(Arrays.<QueryParam> asList(params));
    }

    public ParamSequence(final Iterable<? extends QueryParam> params) {
        this.params = params;
    }

    @Override
    public final void setValues(PreparedStatement ps) throws SQLException {
        // positions are 1-based
        for (Pair<Integer, QueryParam> param : Elements.zip(Elements.counting(1), params)) {
            param.second.setValue(ps, param.first);
        }
    }

    private final static String separator = "".intern();

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        for (final QueryParam param : params) {
            sb.append(param.toString() + separator);
        }

        return sb.toString();
    }

}
