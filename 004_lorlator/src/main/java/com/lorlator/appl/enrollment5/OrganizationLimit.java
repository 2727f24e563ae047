/*
 * Applies a minimum-approval limit to users who belong to any of the given organizations.
 * matchesOrganization decides whether the rule applies at all. matches then looks up the
 * organization approval rows and compares the count on the row keyed by one of the user's names
 * against the minimum. It stores that count for remaining, and CombinedLimit also calls
 * matchesOrganization on its own.
 */
package com.lorlator.appl.enrollment5;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.user.User;
import com.lorlator.dao.appl.membership.NameDao;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.dao.transcript.TranscriptRow;

import java.sql.Connection;
import java.util.Collection;

class OrganizationLimit extends LimitRule {
      
      private Collection<Organization2> organizations;
      private int minimum;
      private int count;
      
      OrganizationLimit(final Collection<Organization2> organizations, final int minimum, Connection connection, String termCode, String sectionCode, final Collection<CourseStatus> courses) {
            super(connection, termCode, sectionCode, courses);
            this.organizations = organizations;
            this.minimum = minimum;
      }

      boolean matchesOrganization(final User user) {
            // This local count hides the field, so the membership test never changes what
            // remaining reports.
            int count = NameDao.countNames(getConnection(), user.getName(), FluentIterable.from(organizations).transform(Organization2.nameFunction).toList());
            return (count > 0);
      }
      
      @Override
      boolean matches(final User user) {
            boolean auditLimits = RuleSet.isActive();
            // Users outside the organizations, or any minimum of zero or less, pass without an
            // approval query.
            if (!matchesOrganization(user)) return true;
            if (this.minimum <= 0) return true;
            Collection<TranscriptRow> rows = new ApprovalDao(getConnection()).findOrganizationApprovals(this.organizations, getTermCode(), getSectionCode(), getCourses());
            Collection<String> names = NameDao.findNames(getConnection(), user.getName(), user.getProfile().getKey());
            TranscriptRow found = null;
            for (String name : names) {
                  found = Iterables.tryFind(rows, new OrganizationNameFilter(this, name)).orNull();
                  if (found != null) break;
                  if (!auditLimits) break;
            }
            // No row under any of the user's names fails the check and leaves the stored count
            // unchanged.
            if (found == null) return false;
            count = found.getCount();
            return (count >= minimum);
      }

      @Override
      int remaining() {
            // With minimum 4, a count of 1 leaves 3, a count of 4 leaves 0, and a count of 6 gives
            // -1.
            if (minimum >= count) return (minimum - count);
            return -1;
      }


      
}
