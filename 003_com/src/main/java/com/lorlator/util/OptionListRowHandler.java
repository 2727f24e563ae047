/*
 * Row callback that turns each result row into an Option, marks it selected on a match, and adds
 * it to a caller-supplied list.
 */
package com.lorlator.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.ecs.html.Option;

import com.lorlator.db.RowProcessor;

final class OptionListRowHandler implements RowProcessor {
   final List options;
   final String selectedValue;

   OptionListRowHandler(List aoptions, String aselectedValue) {
      this.options = aoptions;
      this.selectedValue = aselectedValue;
   }

   @Override
   public void processRow(ResultSet rs) throws SQLException {
      // Both columns must be non-null because each is trimmed; the trimmed column 1 is what gets
      // matched against selectedValue.
      String name = rs.getString(1).trim();
      String option = rs.getString(2).trim();
      Option o = new Option(option, name, option);
      o.setSelected(name.equals(this.selectedValue));
      this.options.add(o);
   }
}
