/*
 * Applies one enrollment limit to learners who are both in a job-profile roster and in one of a
 * set of organizations. It builds a CohortLimit and an OrganizationLimit but uses only their
 * membership tests. It then counts enrollments for the combined criteria and picks out the
 * learner's record by matching name. Learners outside either group pass without a count.
 */
package com.lorlator.appl.enrollment2;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.dao.appl.assignment.AssignmentDao;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.dao.transcript.TranscriptRecord;
import com.lorlator.service.profile.JobProfile;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;

class CombinedLimit extends LimitRule {

   private Collection<JobProfile> rosterMembers;

   private Collection<Organization2> organizations;
   
   private int limit;
   
   private int count;

   private CohortLimit rosterRule;

   private OrganizationLimit orgRule;

   CombinedLimit(Collection<Organization2> organizations, Collection<JobProfile> rosterMembers, int limit, Connection connection, String courseCode, String sessionCode, Collection<CourseStatus> statuses) {
      super(connection, courseCode, sessionCode, statuses);
      this.organizations = organizations;
      this.limit = limit;
      this.rosterMembers = rosterMembers;
      // Both helper rules get the same limit, but only isMember and hasOrganization are called on
      // them.
      this.rosterRule = new CohortLimit(rosterMembers, connection, courseCode, sessionCode, limit, statuses);
      this.orgRule = new OrganizationLimit(organizations, limit, connection, courseCode, sessionCode, statuses);
   }

   @Override
   boolean isSatisfied(UserAssignment usr) {
      
      boolean member = rosterRule.isMember(usr);
      boolean hasOrg = orgRule.hasOrganization(usr);
      ViewContext[] contexts = Restriction.getPageContexts();
      if(!member && !hasOrg) {
         return true;
      }

      // Only a learner in both groups reaches the count; being in just one group returns true.
      if(hasOrg) {
         if(member) {
            EnrollmentDao dao = new EnrollmentDao(this.getConnection());

            Collection<TranscriptRecord> counts = dao.countCombined(this.organizations, 
                  this.getCourseCode(), this.getSessionCode(), getStatuses(), rosterMembers);
            
            TranscriptRecord result = null;
            Collection<String> names = AssignmentDao.findMatchingNames(getConnection(), usr.getUserId(), usr.getProfile().getName());
            for(String name: names) {
               result = (TranscriptRecord) CollectionUtils.find(counts, new CourseUserMatcher(this, name));
               // Stops at the first name that has a matching record; with null page contexts it
               // stops after the first name whatever the result, so result may stay null.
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

         return true;
      }

      return true;
   }

   @Override
   int remaining() {
      // With limit 10, a count of 7 gives 3, a count of 10 gives 0 and a count of 12 gives -1,
      // using the count stored by the last isSatisfied call.
      return limit >= count? (limit - count) : -1;
   }
   
}
