/*
 * Binds an Integer that may be null: null becomes a NULL typed INTEGER, and any other value is
 * unboxed and bound with setInt.
 */
package com.lorlator.db.params;

import com.lorlator.db.QueryParam;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public class NullableIntParam extends QueryParam {

    private final Integer value;

    public NullableIntParam(final Integer value) {
        this.value = value;
    }

    @Override
    public void setValue(PreparedStatement ps, int position) throws SQLException {
        if (value == null) {
            ps.setNull(position, Types.INTEGER);
        } else {
            ps.setInt(position, value);
        }
    }

    @Override
    public final String toString() {
        // Null prints as an empty string instead of the word null, while 7 prints as 7.
        return value != null ? Integer.toString(value) : "";
    }
}
