/*
 * Maps a two-column result row to a ChoiceItem.
 */
package com.lorlator.tx.test.manage;

import com.lorlator.db.RowMapper;
import com.lorlator.util.ChoiceItem;

import java.sql.ResultSet;
import java.sql.SQLException;

final class PairRowMapper implements RowMapper<ChoiceItem>
{
    PairRowMapper()
    {
    }

    @Override
    public final ChoiceItem mapRow(ResultSet rs) throws SQLException
    {
        String first = rs.getString(1);
        String second = rs.getString(2);
        // Columns go in reversed: column 2 is passed as the first argument and column 1 as the
        // second.
        return new ChoiceItem(second, first);
    }
}
