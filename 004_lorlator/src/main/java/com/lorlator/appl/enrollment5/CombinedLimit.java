/*
 * Decides whether a user passes a limit that combines organization membership with selected
 * records, and how many approvals are still missing. It builds a RecordLimit and an
 * OrganizationLimit over the same connection, term, section, courses and minimum, but calls only
 * their membership tests. The approval count itself comes from the approval rows, matched on the
 * user's names. matches stores that count and remaining reads it, so remaining reflects the last
 * matches call that got as far as the row lookup.
 */
package com.lorlator.appl.enrollment5;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.user.User;
import com.lorlator.dao.appl.membership.NameDao;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.dao.transcript.TranscriptRow;
import com.lorlator.selection.model.Selectable;

import java.sql.Connection;
import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;

class CombinedLimit extends LimitRule {
      
      
      private Collection<Organization2> organizations;
      private int minimum;
      private Collection<Selectable> records;
      private OrganizationLimit organizationLimit;
      private RecordLimit recordLimit;
      private int count;

      /**
       * Both helper rules receive this rule's minimum and scope, but only their matchesRecords and
       * matchesOrganization methods are called here.
       */
      CombinedLimit(final Collection<Organization2> organizations, final Collection<Selectable> records, final int minimum, Connection connection, String termCode, String sectionCode, final Collection<CourseStatus> courses) {
            super(connection, termCode, sectionCode, courses);
            this.organizations = organizations;
            this.minimum = minimum;
            this.records = records;
            this.recordLimit = new RecordLimit(records, connection, termCode, sectionCode, minimum, courses);
            this.organizationLimit = new OrganizationLimit(organizations, minimum, connection, termCode, sectionCode, courses);
      }
      
      @Override
      boolean matches(final User user) {
            boolean auditLimits = RuleSet.isReady();
            boolean hasRecord = recordLimit.matchesRecords(user);
            boolean hasOrganization = organizationLimit.matchesOrganization(user);
            // The rule only restricts a user who matches both the records and the organizations;
            // missing either one passes at once, with no approval query.
            if (!hasRecord && !hasOrganization) return true;
            if (!hasOrganization) return true;
            if (!hasRecord) return true;
            Collection<TranscriptRow> rows = new ApprovalDao(getConnection()).findApprovals(this.organizations, getTermCode(), getSectionCode(), getCourses(), records);
            Collection<String> names = NameDao.findNames(getConnection(), user.getName(), user.getProfile().getKey());
            TranscriptRow found = null;
            // Tries the user's names in the order NameDao returns them and stops at the first row
            // whose key equals that name.
            for (String name : names) {
                  found = (TranscriptRow) CollectionUtils.find(rows, new CombinedNameFilter(this, name));
                  if (found != null) break;
                  if (auditLimits) break;
            }
            // No row under the user's names counts as failing, and count keeps its value from the
            // previous call.
            if (found == null) return false;
            count = found.getCount();
            // With minimum 3, a count of 3 passes and a count of 2 fails.
            return (count >= minimum);
      }

      @Override
      int remaining() {
            // Before any lookup count is 0, so this returns minimum; with minimum 5 and count 2 it
            // gives 3, and with count 6 it gives -1.
            if (minimum >= count) return (minimum - count);
            return -1;
      }

     
}
