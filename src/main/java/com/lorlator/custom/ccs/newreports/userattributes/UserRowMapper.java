/*
 * Builds one UserRow per result-set row by reading twenty string columns in sequence. A counter
 * incremented after each read replaces fixed indexes, so adding or removing a field in the middle
 * moves the rest without renumbering. The query must still return its columns in exactly this
 * order.
 */
package com.lorlator.custom.ccs.newreports.userattributes;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a user of the report from the columns of its user query, in the order of the fields of
 * {@link UserRow}.
 */
final class UserRowMapper implements RowMapper<UserRow> {

  @Override
  public UserRow mapRow(final ResultSet rs) throws SQLException {
    final UserRow row = new UserRow();
    // JDBC columns start at 1; starting at 0 would make the first read throw.
    int column = 1;
    row.key = rs.getString(column++);
    row.firstValue = rs.getString(column++);
    row.secondValue = rs.getString(column++);
    row.thirdValue = rs.getString(column++);
    row.fourthValue = rs.getString(column++);
    row.firstNamePart = rs.getString(column++);
    row.secondNamePart = rs.getString(column++);
    row.thirdNamePart = rs.getString(column++);
    row.sixthValue = rs.getString(column++);
    row.seventhValue = rs.getString(column++);
    row.eighthValue = rs.getString(column++);
    row.ninthValue = rs.getString(column++);
    row.userAttribute1Value = rs.getString(column++);
    row.userAttribute2Value = rs.getString(column++);
    row.userAttribute3Value = rs.getString(column++);
    row.userAttribute4Value = rs.getString(column++);
    row.userAttribute5Value = rs.getString(column++);
    row.userAttribute6Value = rs.getString(column++);
    row.userAttribute7Value = rs.getString(column++);
    row.userAttribute8Value = rs.getString(column++);
    return row;
  }
}
