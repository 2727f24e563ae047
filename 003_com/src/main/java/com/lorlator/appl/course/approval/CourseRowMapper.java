package com.lorlator.appl.course.approval;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Maps database row to course approval step data bean.
 */
final class CourseRowMapper implements RowMapper<ApprovalQueueStep> {
  /**
   * {@inheritDoc}
   */
  @Override
  public final ApprovalQueueStep mapRow(
      final ResultSet rs)
      throws SQLException {
    final ApprovalQueueStep course = new ApprovalQueueStep();
    ApprovalQueueStep.populate(course, rs);
    return course;
  }
}
