/*
 * Applies a minimum-approval limit to users whose job profiles match any of the selected records.
 * matchesRecords tests membership through RecordMatcher. matches then counts approvals for the
 * records and stores the count for remaining. CombinedLimit calls matchesRecords on its own.
 */
package com.lorlator.appl.enrollment5;

import com.google.common.collect.Iterables;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.user.User;
import com.lorlator.dao.competency.JobProfileDao;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.selection.model.Selectable;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;

class RecordLimit extends LimitRule {
      
      
      private Collection<Selectable> records;
      private int minimum;
      private int count;
      
      RecordLimit(final Collection<Selectable> records, Connection connection, String termCode, String sectionCode, int minimum, final Collection<CourseStatus> courses) {
            super(connection, termCode, sectionCode, courses);
            this.records = records;
            this.minimum = minimum;
      }
      
      public boolean matchesRecords(final User user) {
            boolean trace = RuleSet.isActive();
            // A user with no profiles under their name never matches.
            List<Selectable> profiles = JobProfileDao.listProfilesByName(getConnection(), user.getName());
            for (Selectable profile : profiles) {
                  if (Iterables.any(records, new RecordMatcher(this, profile))) return true;
                  if (!trace) return false;
            }
            return false;
      }
      
      @Override
      public boolean matches(final User user) {
            if (!matchesRecords(user)) return true;
            if (this.minimum <= 0) return true;
            // The count is taken over the records, term, section and courses, with no user
            // argument.
            count = new ApprovalDao(getConnection()).countApprovals(records, getTermCode(), getSectionCode(), getCourses());
            return (count >= minimum);
      }

      @Override
      int remaining() {
            // With minimum 2, a count of 0 leaves 2 and a count of 3 gives -1.
            if (minimum >= count) return (minimum - count);
            return -1;
      }


}
