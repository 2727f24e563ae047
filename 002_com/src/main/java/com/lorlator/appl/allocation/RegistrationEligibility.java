/*
 * Decides whether a course session or section may be registered for, whether it falls onto a
 * waitlist, and how many seats remain. Session constructors seed eligible from their flags, AND in
 * checkEligibility, then read remaining seats. When no seats remain, they set waitlisted and keep
 * eligibility only if the session's waitlist policy allows a waitlist. Section constructors chain
 * into one full constructor, which also walks the enrollment tree through updateWaitlistState.
 * buildEligibilityMap batches the seat lookup for many sessions and builds one instance per course
 * code.
 */
package com.lorlator.appl.allocation;

import com.google.common.collect.ImmutableList;
import com.lorlator.appl.CourseItem;
import com.lorlator.tree.ItemGroup;
import com.lorlator.tx.instructor.EnrollmentKey;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RegistrationEligibility {

   public static Map<String, RegistrationEligibility> buildEligibilityMap(Collection<CourseSession> availableCourses, Timestamp now, boolean checkApplicant, boolean hideMaxedOut, boolean allowNonActive, AllocationCalculator allocCalculator) {
      // Fetches allocation results for all sessions in one call rather than one call per
      // constructor. The result must hold every session key, or getRemaining is called on null.
      Map<EnrollmentKey, ScheduleContext> availableCoursesCounts = allocCalculator.fetchResults(availableCourses);
      Map<String, RegistrationEligibility> map = new HashMap<String, RegistrationEligibility>();

      for (CourseSession c : availableCourses) {
         ScheduleContext alloc = availableCoursesCounts.get(c.getSessionKey());

         // hideMaxedOut goes into the restrictionSettings slot, so passing false makes every entry
         // ineligible. Two sessions that share a code leave only the later one in the map.
         map.put(c.getCode(), new RegistrationEligibility(c, now, checkApplicant, hideMaxedOut, alloc.getRemaining(), allowNonActive));
      }

      return map;
   }

   /**
    * Each constructor sets this once at its start, and every later step only ANDs into it, so once
    * false it stays false.
    */
   private boolean eligible = true;
   private boolean waitlisted;
   /**
    * Every constructor overwrites this default with a remaining-seat count.
    */
   private int openSeats = 9999;
   /**
    * ANDed as the final test of both eligibility checks; a false value fails every session and
    * section check.
    */
   private boolean restrictionSettings;
   private boolean pinned = false;
   private boolean promptUser = false;

   public RegistrationEligibility(CourseSession c, Timestamp now, boolean checkApplicant, AllocationCalculator allocCalculator, boolean allowInactive) {
      this(c, now, checkApplicant, true, allocCalculator, allowInactive);
   }


   public RegistrationEligibility(CourseSession c, Timestamp now, boolean checkApplicant,    boolean restrictionSettings, AllocationCalculator allocCalculator, boolean allowInactive) {
      this.restrictionSettings = restrictionSettings;

      // Starts eligible only when checkApplicant is false and allowInactive is true.
      this.eligible = !checkApplicant && allowInactive;
      eligible = eligible && checkEligibility(null, c, now);

      this.openSeats = allocCalculator.fetchResults(ImmutableList.of(c)).get(c.getSessionKey()).getRemaining();

      // Example: with 0 remaining seats, waitlisted becomes true, and eligible survives only if
      // the policy is not NO_WAITLIST. With 1 or more seats, both fields are left as they are.
      if (openSeats <= 0) {
         this.waitlisted = true;
         this.eligible = eligible && c.getWaitlistPolicy() != WaitlistPolicy.NO_WAITLIST;
      }
   }


   public RegistrationEligibility(CourseSession c, Timestamp now, boolean checkApplicant,    boolean restrictionSettings, int openSeats, boolean allowInactive) {
      this.restrictionSettings = restrictionSettings;

      this.eligible = !checkApplicant && allowInactive;
      eligible = eligible && checkEligibility(null, c, now);

      this.openSeats = openSeats;

      if (this.openSeats <= 0) {
         this.waitlisted = true;
         this.eligible = eligible && c.getWaitlistPolicy() != WaitlistPolicy.NO_WAITLIST;
      }
   }


   public RegistrationEligibility(boolean isRequired,
                                  boolean allowMultipleSessions,
                                  com.lorlator.appl.enrollment.CourseSession section,
                                  ItemGroup<EnrollmentHolder> rs,
                                  Timestamp now,
                                  boolean checkPastRegGoals,
                                  AllocationCalculator allocCalculator,
                                  Map<EnrollmentKey, Integer> groupSectionCounts,
                                  boolean restrictionSettings, boolean promptUser) {
      this.restrictionSettings = restrictionSettings;
      this.promptUser = promptUser;

      // Starts eligible when the section is required or multiple sessions are allowed, then clears
      // eligibility if past registration goals are being checked.
      this.eligible = isRequired || allowMultipleSessions;
      eligible = eligible && !checkPastRegGoals;
      eligible = eligible && checkSectionEligibility(null, section, now);  

      // The tree walk runs only while still eligible, and it is the only thing in this constructor
      // that can set waitlisted.
      if (eligible) {
         updateWaitlistState(rs.children, now, allocCalculator, groupSectionCounts);
      }

      // Uses precomputed counts when given; the map must contain the section's key, because its
      // Integer is unboxed into openSeats.
      if (groupSectionCounts != null) {
         openSeats = groupSectionCounts.get(section.getSessionKey());
      } else {
         openSeats = allocCalculator.fetchByHandles(ImmutableList.of(rs), null).get(section.getSessionKey()).getRemaining();
      }

   }

   public RegistrationEligibility(boolean isRequired,
                                  boolean allowMultipleSessions,
                                  com.lorlator.appl.enrollment.CourseSession section,
                                  ItemGroup<EnrollmentHolder> rs,
                                  Timestamp now,
                                  boolean checkPastRegGoals,
                                  AllocationCalculator allocCalculator,
                                  boolean restrictionSettings, boolean promptUser) {
      this(isRequired, allowMultipleSessions, section, rs, now, checkPastRegGoals, allocCalculator, null, restrictionSettings, promptUser);
   }

   public RegistrationEligibility(boolean isRequired,
                                  boolean allowMultipleSessions,
                                  com.lorlator.appl.enrollment.CourseSession section,
                                  ItemGroup<EnrollmentHolder> rs,
                                  Timestamp now,
                                  boolean checkPastRegGoals,
                                  AllocationCalculator allocCalculator,
                                  boolean restrictionSettings) {
      this(isRequired, allowMultipleSessions, section, rs, now, checkPastRegGoals, allocCalculator, restrictionSettings, false);
   }

   public RegistrationEligibility(boolean isRequired,
                                  boolean allowMultipleSessions,
                                  com.lorlator.appl.enrollment.CourseSession section,
                                  ItemGroup<EnrollmentHolder> rs,
                                  Timestamp now,
                                  boolean checkPastRegGoals,
                                  AllocationCalculator allocCalculator) {
      this(isRequired, allowMultipleSessions, section, rs, now, checkPastRegGoals, allocCalculator, true);
   }


   /**
    * Recursive walk over the record tree. Only children with a filter and an active item count.
    * Session children are leaves; section children are descended into before their own
    * section check.
    */
   private void updateWaitlistState(Collection<ItemGroup<EnrollmentHolder>> children, Timestamp now, AllocationCalculator allocCalculator, Map<EnrollmentKey, Integer> groupSectionCounts) {
      for (ItemGroup<EnrollmentHolder> child : children) {
         EnrollmentHolder handle = child.item;


         CourseItem filter = handle.getCourse();
         // Children without a course, or whose section item is disabled, are skipped along with
         // their whole subtree.
         if (filter != null) {
            com.lorlator.appl.enrollment.CourseItem item = handle.getSection();
            if (item.isEnabled()) {

               if (filter instanceof CourseSession) {

                  int sectionCount;
                  // Seats come from the same source the constructor uses: precomputed counts
                  // first, otherwise a single-session fetch.
                  if (groupSectionCounts != null) {
                     sectionCount = groupSectionCounts.get(filter.getSessionKey());
                  } else {
                     sectionCount = allocCalculator.fetchResults(ImmutableList.of((CourseSession) filter)).get(filter.getSessionKey()).getRemaining();
                  }

                  // One child session with 0 seats marks the whole record waitlisted even if its
                  // siblings have seats, and nothing resets waitlisted to false.
                  if (sectionCount <= 0) {
                     this.waitlisted = true;
                     this.eligible = eligible && ((CourseSession) filter).getWaitlistPolicy() != WaitlistPolicy.NO_WAITLIST;
                  }
                  this.eligible = eligible && checkEligibility(item, (CourseSession) filter, now);              
                  // CourseSession is handled completely here, so the session branch below is
                  // skipped.
                  continue;
               }

               // A course that is neither session type gets no check. Descending first lets nested
               // sessions update both flags before this section's own check.
               if (filter instanceof com.lorlator.appl.enrollment.CourseSession) {
                  updateWaitlistState(child.children, now, allocCalculator, groupSectionCounts);                 
                  this.eligible = eligible && checkSectionEligibility(item, (com.lorlator.appl.enrollment.CourseSession) filter, now);   
               }
            }
         }

      }
   }

   /**
    * Fails when requirements are not satisfied, when the prompt mode is not active, or when
    * restrictionSettings is false. The window and schedule checks apply only to ADMIN, GUEST and
    * SUPPORT items.
    */
   private boolean checkEligibility(com.lorlator.appl.enrollment.CourseItem item, CourseSession c, Timestamp now) {
      boolean aktive = true;
      aktive = aktive && meetsRequirements(item, c);
      aktive = aktive && isActiveStatus(c);
      Module keyItem = c.getModule();
      // Only COURSE, SECTION and SESSION modules get the date-range and window tests; other
      // modules skip both.
      if ((keyItem == Module.COURSE) || (keyItem == Module.SECTION) || (keyItem == Module.SESSION)) {
         // Passes only when now lies outside the date range, and the window must also be open at
         // now.
         aktive = aktive && !c.getDateRange().contains(now);
         aktive = aktive && c.getWindow().isOpenAt(now);
      }
      aktive = aktive && this.restrictionSettings;
      return aktive;
   }

   private boolean checkSectionEligibility(com.lorlator.appl.enrollment.CourseItem item, com.lorlator.appl.enrollment.CourseSession section, Timestamp now) {

      boolean aktive = true;
      aktive = aktive && meetsRequirements(item, section);
      aktive = aktive && isActiveStatus(section);
      // Unlike checkEligibility, both the date-range and window tests apply here regardless of
      // module.
      aktive = aktive && !section.getDateRange().contains(now);
      aktive = aktive && section.getWindow().isOpenAt(now);
      aktive = aktive && this.restrictionSettings;
      return aktive;
   }

   /**
    * CourseSession accepts PROMPT_USER as active in every case. Other filters accept it only when
    * promptUser was set in the constructor.
    */
   private boolean isActiveStatus(CourseItem filter) {
      EnrollmentStatus mode = filter.getStatus();
      if (filter instanceof CourseSession) {
         return (mode == EnrollmentStatus.ACTIVE || mode == EnrollmentStatus.PROMPT_USER);
      }
      if (promptUser) {
         return (mode == EnrollmentStatus.ACTIVE || mode == EnrollmentStatus.PROMPT_USER);
      }
      return mode == EnrollmentStatus.ACTIVE;
   }


   private boolean meetsRequirements(com.lorlator.appl.enrollment.CourseItem item, CourseItem filter) {
      // A null item, as passed by the session constructors and the top-level section check, skips
      // the enabled test.
      if (item != null && !item.isEnabled()) {
         return false;
      }

      return filter.isAvailable();
   }


   public boolean getEligible() {
      return eligible;
   }

   public boolean getWaitlisted() {
      return waitlisted;
   }

   public int getOpenSeats() {
      return openSeats;
   }

   /**
    * pinned only changes through setPinned, and no eligibility or waitlist check reads it.
    */
   public boolean getPinned() {
      return pinned;
   }

   public void setPinned(boolean pinned) {
      this.pinned = pinned;
   }
}
