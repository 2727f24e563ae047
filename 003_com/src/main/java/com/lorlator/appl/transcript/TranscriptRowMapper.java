/*
 * Maps the first four columns to a ViewContext2: an attempt-status code, a plain string, a flag
 * that is true only for exactly "C", and a completion code through CompletionMapper.
 */
package com.lorlator.appl.transcript;

import com.lorlator.aicc.core.status.AttemptStatus;
import com.lorlator.aicc.core.status.CompletionMapper;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

final class TranscriptRowMapper implements RowMapper<ViewContext2> {
    @Override
    public final ViewContext2 mapRow(ResultSet resultSet) throws SQLException {
        return new ViewContext2(AttemptStatus.fromCode(resultSet.getString(1)), resultSet.getString(2), "C".equals(resultSet.getString(3)), CompletionMapper.fromCode(ResultSetReader.readString(resultSet, 4)).value, null);
    }
}
