/*
 * Base for the enrollment limit rules. It holds the connection, term code, section code and course
 * statuses that the subclasses query with, and declares matches and remaining for them to
 * implement. create picks the concrete rule from a LimitSpec.
 */
package com.lorlator.appl.enrollment5;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.user.User;

import java.sql.Connection;
import java.util.Collection;

abstract class LimitRule {
      
      
      private final Connection connection;
      private final String termCode;
      private final String sectionCode;

      /**
       * Returns the stored collection itself, which subclasses pass straight to their DAO queries.
       */
      Collection<CourseStatus> getCourses() {
            return courses;
      }

      private final Collection<CourseStatus> courses;
      
      LimitRule(final Connection connection, final String termCode, final String sectionCode, final Collection<CourseStatus> courses) {
            this.connection = connection;
            this.termCode = termCode;
            this.sectionCode = sectionCode;
            this.courses = courses;
      }

      protected Connection getConnection() {
            return connection;
      }

      protected String getTermCode() {
            return termCode;
      }

      protected String getSectionCode() {
            return sectionCode;
      }
      
      /**
       * Implementations return true when the user passes; remaining then reports the approvals
       * still needed after the last check.
       */
      abstract boolean matches(User user);
      abstract int remaining();
      
      /**
       * With null or empty selections only organization membership applies; any selection makes
       * the rule a CombinedLimit over both organizations and records.
       */
      static LimitRule create(final LimitSpec spec, final String termCode, final String sectionCode, final Connection connection, final Collection<CourseStatus> courses) {
            if (spec.getSelections() == null || spec.getSelections().isEmpty()) {
                  return new OrganizationLimit(spec.getOrganizations(), spec.getMinimum(), connection, termCode, sectionCode, courses);
            } else {
                  return new CombinedLimit(spec.getOrganizations(), spec.getSelections(), spec.getMinimum(), connection, termCode, sectionCode, courses);
            }
      }
      
}
