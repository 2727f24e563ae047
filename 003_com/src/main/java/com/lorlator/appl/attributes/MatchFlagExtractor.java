/*
 * Reads at most the first row and reports whether its first column equals the stored code; an
 * empty result gives Outcome.UNKNOWN.
 */
package com.lorlator.appl.attributes;

import com.lorlator.common.lang.logic.Outcome;
import com.lorlator.db.params.ResultSetExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

class MatchFlagExtractor
    implements ResultSetExtractor<Outcome>
{

    private MatchFlagExtractor(String code)
    {
        this.code = code;
    }

    @Override
    public Outcome extractData(ResultSet resultSet)
        throws SQLException
    {
        if(resultSet.next()) {
            String rowCode = resultSet.getString(1);
            // code must be non-null or this throws NullPointerException; a SQL NULL in the column
            // gives the outcome for false.
            return Outcome.fromBoolean(code.equals(rowCode));
        }
        return Outcome.UNKNOWN;
    }

    MatchFlagExtractor(String code, IdNameRowMapper rowMapper)
    {
        this(code);
    }

    final String code;

}
