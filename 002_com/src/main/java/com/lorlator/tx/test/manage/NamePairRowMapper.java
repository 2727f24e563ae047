package com.lorlator.tx.test.manage;

import com.lorlator.db.RowMapper;
import com.lorlator.util.TitleArgs;

import java.sql.ResultSet;
import java.sql.SQLException;

final class NamePairRowMapper implements RowMapper<TitleArgs> {
    @Override
    public final TitleArgs mapRow(ResultSet data) throws SQLException {
        String code = data.getString(1);
        String title = data.getString(2);
        return new TitleArgs(title, code);
    }
}
