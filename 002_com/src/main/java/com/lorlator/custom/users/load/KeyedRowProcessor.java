/*
 * Fills a caller-supplied map with one entry per result row, keyed by the first column's string,
 * whose value is an OrganizationEntry built from the second and third columns and a null third
 * argument.
 */
package com.lorlator.custom.users.load;

import com.lorlator.appl.organization.OrganizationEntry;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

final class KeyedRowProcessor implements RowProcessor {
    
    final Map entries;
    KeyedRowProcessor(final Map entries) {
        
        this.entries = entries;
    }
    @Override
    public final void processRow(final ResultSet resultSet) throws SQLException {
        
        final String id = resultSet.getString(1);
        final String value1 = resultSet.getString(2);
        final String value2 = resultSet.getString(3);
        // Under Map.put, a repeated id replaces the entry stored for it earlier.
        entries.put(id, new OrganizationEntry(value1, value2, null));
    }
}
