/*
 * Writes column 1 of each row, in row order, into the caller's array from index 1 up; index 0
 * stays untouched and n rows need length n+1.
 */
package com.lorlator.appl.attributes;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;

final class IntColumnReader implements RowProcessor {
   
	private int index;
	final int[] values;

    IntColumnReader(int[] result) {
        this.values = result;
        this.index = 1;
    }
    
    @Override
    public final void processRow(final ResultSet resultSet) throws SQLException {
        this.values[this.index++] = resultSet.getInt(1);
    }
}
