/*
 * Adds each row's first column to a caller-owned set, so repeated values across rows appear once.
 */
package com.lorlator.db.params;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

public class StringSetRowProcessor implements RowProcessor {

    private final Set<String> set;

    public StringSetRowProcessor(Set<String> set) {
        super();
        this.set = set;
    }

    @Override
    public void processRow(ResultSet rs) throws SQLException {
        // Read through rs.getString, so a SQL NULL arrives as null and is added only if the set
        // accepts nulls.
        set.add(rs.getString(1));
    }

}
