/*
 * Binds SQL NULL at the given position; the stored int is the java.sql.Types code passed to
 * setNull, for example Types.FLOAT from ParamBuilder.ofFloat.
 */
package com.lorlator.db.params;

import com.lorlator.db.QueryParam;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public final class NullParam extends QueryParam {

    private final int value;

    public NullParam(final int value) {
        this.value = value;
    }

    @Override
    public final void setValue(final PreparedStatement ps, final int position) throws SQLException {
        ps.setNull(position, value);
    }
}
