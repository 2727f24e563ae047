/*
 * Appends to the shared list the id of each row whose group id the list already holds.
 */
package com.lorlator.appl.attributes;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

final class MatchingIdCollector implements RowProcessor
{

    MatchingIdCollector(List ids)
    {
        this.ids = ids;
    }

    @Override
    public void processRow(ResultSet resultSet)
        throws SQLException
    {
        int id = resultSet.getInt(1);
        int groupId = resultSet.getInt(2);

        // Ids added here count for later rows too, so a row grouped under an earlier match also
        // matches, and row order affects the result.
        if(ids.contains(groupId))
            ids.add(Integer.valueOf(id));
    }

    final List ids;
}
