/*
 * Row callback that turns each result row into an indexed name and appends it to a caller-supplied
 * list, which it fills in place.
 */
package com.lorlator.dao.appl.loader;

import com.lorlator.appl.manager.IndexedName;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.ResourceBundle;

class ResultRowReader implements RowProcessor {

  ResultRowReader(final CourseQuery owner, final ResourceBundle bundle, final List rows) {
    super();
    this.owner = owner;
    this.bundle = bundle;
    this.rows = rows;
  }

  @Override
  public final void processRow(final ResultSet resultSet) throws SQLException {
    // Column one holds the course id and column two a bundle key; the bundle throws
    // MissingResourceException for an unknown key, and that row is then never added.
    final int courseId = resultSet.getInt(1);
    final String key = resultSet.getString(2);
    final String courseName = bundle.getString(key);
    rows.add(new IndexedName(courseId, courseName));
  }

  final ResourceBundle bundle;
  final List rows;
  final CourseQuery owner;
}
