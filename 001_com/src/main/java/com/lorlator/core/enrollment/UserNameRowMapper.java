/*
 * Maps each row's first column, an assignment id, to a UserNameEntry whose formatted name and
 * detail come from the user assignment loaded for that entry's user.
 */
package com.lorlator.core.enrollment;

import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.core.ContextManager;
import com.lorlator.db.RowMapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

final class UserNameRowMapper implements RowMapper<UserNameEntry> {
  final Connection connection;
  final ContextManager contextManager;
  final NameFormat nameFormat;

  UserNameRowMapper(Connection connection, ContextManager contextManager, NameFormat nameFormat) {
    this.connection = connection;
    this.contextManager = contextManager;
    this.nameFormat = nameFormat;
  }

  @Override
  public final UserNameEntry mapRow(ResultSet rs) throws SQLException {
    String assignmentId = rs.getString(1);
    UserNameEntry userName = UserNameEntry.create(connection, assignmentId);
    // Each row loads its assignment separately, so mapping n rows runs n loads on the shared
    // connection.
    UserAssignment assignment =
        UserAssignment.load(contextManager, connection, UserNameEntry.getUserId(userName));
    // The name is formatted through the NameFormat given at construction.
    UserNameEntry.setFormattedName(userName, nameFormat.formatName(assignment.getName()));
    UserNameEntry.setDetail(userName, assignment.getDetail());
    return userName;
  }
}
