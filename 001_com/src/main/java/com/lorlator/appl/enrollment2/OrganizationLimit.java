/*
 * Decides whether a learner in any of a set of organizations has reached an enrollment limit for
 * one course session. isSatisfied checks membership through hasOrganization, counts enrollments
 * per organization and picks the record that matches one of the learner's names. remaining reports
 * headroom from the count stored by that call, and CombinedLimit reuses hasOrganization by itself.
 */
package com.lorlator.appl.enrollment2;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.dao.appl.assignment.AssignmentDao;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.dao.transcript.TranscriptRecord;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.Collection;

class OrganizationLimit extends LimitRule {

   private Collection<Organization2> organizations;

   private int count;

   private int limit;

   OrganizationLimit(Collection<Organization2> organizations, int limit, Connection connection, String courseCode, String sessionCode, Collection<CourseStatus> statuses) {
      super(connection, courseCode, sessionCode, statuses);
      this.organizations = organizations;
      this.limit = limit;
   }

   @Override
   boolean isSatisfied(UserAssignment user) {
      ViewContext[] contexts = Restriction.getPageContexts();
      if(!hasOrganization(user)) {
         return true;
      }
      
      // A limit of 0 or less means no count is queried and the learner passes.
      if(limit <= 0) {
         return true;
      }

      EnrollmentDao dao = new EnrollmentDao(this.getConnection());

      Collection<TranscriptRecord> counts = dao.countOrganizations(this.organizations, this.getCourseCode(), this.getSessionCode(), getStatuses());

      TranscriptRecord result = null;
      Collection<String> names = AssignmentDao.findMatchingNames(getConnection(), user.getUserId(), user.getProfile().getName());
      for(String name: names) {
         result = Iterables.tryFind(counts, new CourseUserFinder(this, name)).orNull();
         // Stops at the first name that has a record; with null page contexts it stops after the
         // first name whatever the result.
         if(result != null && contexts != null || contexts == null) {
            break;
         }
      }

      // A learner with no matching count record is not satisfied.
      if(result == null) {
         return false;
      }

      count = result.getCount();
      return count >= limit;
   }

   @Override
   int remaining() {
      // Reflects the count from the last isSatisfied call; it stays at the full limit if that call
      // returned before counting.
      return limit >= count? (limit - count) : -1;
   }

   boolean hasOrganization(UserAssignment usr) {
      // Any single match between the learner and the organization ids is enough.
      return AssignmentDao.countOrganizationMatches(getConnection(), usr.getUserId(), FluentIterable.from(organizations).transform(Organization2.ID_FUNCTION).toList()) > 0;
   }
}
