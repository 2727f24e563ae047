/*
 * Decides whether a learner who belongs to a roster of job profiles has hit an enrollment limit
 * for one course session. isSatisfied first tests roster membership through isMember. It then
 * counts the roster's enrollments in the given statuses and compares that count with the limit.
 * remaining reports headroom from the count stored by the last isSatisfied call.
 */
package com.lorlator.appl.enrollment2;

import com.google.common.collect.Iterables;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.dao.competency.JobProfileDao;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.service.profile.JobProfile;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;

class CohortLimit extends LimitRule {

   private int count;

   private int limit;
   private Collection<JobProfile> roster;

   CohortLimit(Collection<JobProfile> roster, Connection connection, String courseCode, String sessionCode, int limit, Collection<CourseStatus> statuses) {
      super(connection, courseCode, sessionCode, statuses);
      this.roster = roster;
      this.limit = limit;
   }

   @Override
   public boolean isSatisfied(UserAssignment learner) {
      if(!isMember(learner)) {
         return true;
      }
      
      if(limit <= 0) {
         return true;
      }

      EnrollmentDao dao = new EnrollmentDao(this.getConnection());
      // The count is kept for remaining; until a call gets this far, count stays 0 and remaining
      // returns the full limit.
      count = dao.countRoster(this.roster, this.getCourseCode(), this.getSessionCode(), getStatuses());

      // True once the limit is reached: with limit 5, a count of 5 gives true and a count of 4
      // gives false.
      return count >= limit;
   }

   public boolean isMember(UserAssignment learner) {
      ViewContext[] contexts = Restriction.getPageContexts();
      List<JobProfile> itrs = JobProfileDao.findByName(getConnection(), learner.getUserId());
      for(JobProfile itr: itrs) {
         // One matching profile is enough; with null page contexts only the learner's first
         // profile is tried.
         if(Iterables.any(roster, new RosterMatcher(this, itr))) {
            return true;
         }
         if(contexts == null) {
            break;
         }
      }
      return false;
   }

   @Override
   int remaining() {
      return limit >= count? (limit - count) : -1;
   }

}
