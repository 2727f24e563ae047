/*
 * Wraps a String that may be null; a null binds as a NULL typed VARCHAR, and otherwise setString
 * binds the text unchanged. The escape flag only goes to the QueryParam constructor. equals and
 * hashCode look only at the text, so two params with the same text but different flags compare
 * equal.
 */
package com.lorlator.db.params;

import com.lorlator.db.QueryParam;
import com.lorlator.util.Mapper;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public final class StringParam extends QueryParam {

    public static final Mapper<String, QueryParam> converter = new StringToElementConverter();

    private final String text;

    public StringParam(final String text) {
        // Sets the escape flag to false.
        this(text, false);
    }

    public StringParam(final String text, final boolean escape) {
        super(escape);
        this.text = text;
    }

    @Override
    public final void setValue(final PreparedStatement ps, final int position) throws SQLException {
        if (text == null)
            ps.setNull(position, Types.VARCHAR);
        else
            ps.setString(position, text);
    }

    @Override
    public final String toString() {
        // A null text prints as 'null', and quotes inside the text are left as they are.
        return "'" + text + "'";
    }

    public final String getText() {
        return text;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null text hashes to 31 (31 * 1 + 0), which matches equals treating two null texts as
        // equal.
        result = prime * result + ((text == null) ? 0 : text.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        StringParam other = (StringParam) obj;
        if (text == null) {
            if (other.text != null)
                return false;
        } else if (!text.equals(other.text))
            return false;
        return true;
    }

}
