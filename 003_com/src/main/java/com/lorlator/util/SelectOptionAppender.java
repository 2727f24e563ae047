/*
 * Row callback that turns each result row into an Option and appends its string form to a shared
 * StringBuilder.
 */
package com.lorlator.util;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ecs.html.Option;

import com.lorlator.db.RowProcessor;

final class SelectOptionAppender implements RowProcessor {
   final StringBuilder builder;
   final int selectedValue;

   SelectOptionAppender(StringBuilder b, int v) {
      this.builder = b;
      this.selectedValue = v;
   }

   @Override
   public void processRow(ResultSet rs) throws SQLException {
      // JDBC getInt returns 0 for SQL NULL, so such a row is marked selected when selectedValue is
      // 0.
      int code = rs.getInt(1);
      String option = rs.getString(2).trim();
      this.builder.append((new Option(option, code, option)).setSelected(code == this.selectedValue));
   }
}
