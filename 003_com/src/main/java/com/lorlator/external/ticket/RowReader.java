/*
 * Builds a Row2 from each JDBC result row: column 1 becomes the code as read, and column 2 is
 * hashed by Ticket.numericCode down to the owning query's codeDigits decimal digits.
 */
package com.lorlator.external.ticket;

import com.lorlator.db.RowMapper;

import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;

class RowReader implements RowMapper<Row2> {
  RowReader(final CodeQuery query) {
    this.owner = query;
  }

  final CodeQuery owner;

  @Override
  public final Row2 mapRow(final ResultSet res) throws SQLException {
    return new Row2(res.getString(1), Ticket.numericCode(res.getString(2), owner.codeDigits));
  }
}
