/*
 * Maps a result row to a TitleAndId, reading the code from column 1 and the title from column 2,
 * then passing title first to the constructor.
 */
package com.lorlator.tx.test.manage;

import com.lorlator.db.RowMapper;
import com.lorlator.util.TitleAndId;

import java.sql.ResultSet;
import java.sql.SQLException;

final class NamePairRowMapper implements RowMapper<TitleAndId> {
    @Override
    public final TitleAndId mapRow(ResultSet data) throws SQLException {
        String code = data.getString(1);
        String title = data.getString(2);
        return new TitleAndId(title, code);
    }
}
