/*
 * Maps one result row to a LookupRecord built from the trimmed key in column 1 and the type codes
 * in columns 2 and 3. No other columns are read.
 */
package com.lorlator.appl.advert;

import com.lorlator.appl.advert.types.RecordType;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

final class LookupRecordMapper implements RowMapper<LookupRecord> {

  @Override
  public LookupRecord mapRow(final ResultSet result) throws SQLException {
    String key     = result.getString(1).trim();
    RecordType  recordType     = ScoreFormat.fromCode(result.getInt(2));
    QuestionTypes questionType = QuestionTypes.fromCode(result.getInt(3));

    return new LookupRecord(key, recordType, questionType);
  }

}
