/*
 * Wraps a possibly null string for binding as a VARCHAR, using a typed NULL when it is absent. A
 * flag passed to the SqlParameter constructor marks the value as hex-escaped. A shared factory
 * creates instances, and equality and hashing compare only the string, so two parameters that
 * differ only in the flag are equal.
 */
package com.lorlator.A.jdbc;

import com.lorlator.graph.SqlParameter;
import com.lorlator.util.ParameterFactory;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public final class StringParameter extends SqlParameter {

    public static final ParameterFactory<String, SqlParameter> factory = new StringParameterFactory();
    private final String                                       value;

    public StringParameter(final String val) {
        // The one-argument form treats the value as not hex-escaped.
        this(val, false);
    }

    public StringParameter(final String val, final boolean hexEscaped) {
        super(hexEscaped);
        this.value = val;
    }

    @Override
    public final void setValue(final PreparedStatement ps, final int idx)
            throws SQLException {

        if (this.value == null) {
            ps.setNull(idx, Types.VARCHAR);
        } else {
            ps.setString(idx, this.value);
        }

    }

    @Override
    public final String toString() {
        // The quotes are added without escaping anything inside the value, and a null value prints
        // as 'null'.
        return "'" + this.value + "'";
    }

    public final String getValue() {
        return this.value;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Consistent with equals: a null value hashes to 31 (31 * 1 + 0), and equal strings give
        // equal codes.
        result = prime * result + ((this.value == null) ? 0 : this.value.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final StringParameter other = (StringParameter) obj;
        if (this.value == null) {
            if (other.value != null) {
                return false;
            }
        } else if (!this.value.equals(other.value)) {
            return false;
        }
        return true;
    }

}
