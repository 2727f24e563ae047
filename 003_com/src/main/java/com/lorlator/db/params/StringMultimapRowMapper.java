/*
 * Set multimap of strings, keyed by column one with values from column two, both read directly
 * through getString.
 */
package com.lorlator.db.params;

import java.sql.ResultSet;
import java.sql.SQLException;

public class StringMultimapRowMapper extends MultimapRowMapper<String, String> {

    @Override
    public String mapKey(ResultSet rs) throws SQLException {
        return rs.getString(1);
    }

    @Override
    public String mapValue(ResultSet rs) throws SQLException {
        return rs.getString(2);
    }

}
