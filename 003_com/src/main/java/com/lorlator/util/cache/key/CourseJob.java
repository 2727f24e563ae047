/*
 * Completion work for a course job: once the job completes, it hands the course enrollment to the
 * enrollment service on the completion connection.
 */
package com.lorlator.util.cache.key;

import com.lorlator.appl.course.CourseEnrollment;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;

import java.sql.Connection;

public class CourseJob extends SqlJob {

  private final CourseEnrollment course;
  public CourseJob(ContentKey key, ContextManager j, UserSession s, int timeout, CourseEnrollment e, String name) {
    super(key, j, s, timeout, name);
    this.course = e;
  }

  @Override
  protected void runOnConnection(Connection connection) {
    context.getEnrollmentService().process(connection, course);
  }

}
