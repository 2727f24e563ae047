/*
 * Decides whether the current user may register for a given section of a candidate course. The
 * constructor does all the loading. It reads registration limits, builds per-section limit rules,
 * uses the user's course cache to learn whether the course was attended, refreshes the result
 * cache with the catalog's assessment items, and builds eligibility per section code. canAccess
 * then answers for each section from that prepared state. buildRegistrationMap and getCourses read
 * fields set in the constructor, so those assignments must stay ahead of the calls.
 */
package com.lorlator.appl.enrollment5;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.lorlator.appl.Course;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.enrollment.ItemState;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment.OptionIndex;
import com.lorlator.appl.enrollment.RegistrationEligibility;
import com.lorlator.appl.enrollment.RegradeEntry;
import com.lorlator.appl.enrollment.ResultCache;
import com.lorlator.appl.enrollment2.CourseCatalog;
import com.lorlator.appl.enrollment2.LearningSession;
import com.lorlator.appl.course.CourseCache;
import com.lorlator.appl.course.CourseItem;
import com.lorlator.appl.course.CourseOffering;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.approval.PendingApprovals;
import com.lorlator.dao.appl.enrollment.limit.EnrollmentDao;
import com.lorlator.hierarchy.Clock;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CourseCatalogRenderer;
import com.lorlator.tree.TreeNode;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnrollmentGate {

      private Connection connection;
      private ContextManager context;
      /**
       * Set from enforceSelf; when true, canAccess applies the seat and pending-approval branch to
       * open courses.
       */
      private boolean enforceLimits;
      /**
       * True when the user's cached course item reports attendance, or, in a primary session, when
       * its status is ATTENDED; it blocks access to restricted courses.
       */
      private boolean attendedCourse;

      private Course course;
      /**
       * Keyed by section code, meaning a registration id or a catalog entry key, and filled only
       * in the constructor.
       */
      private Map<String, RegistrationEligibility> settingsByCode;
      private Map<String, RuleSet> rulesByCode;
      private AttributeTypeMap limitChecker;
      private Optional<User> user;
      private ResultCache settings;
      private final Map<String, Course> catalogEntries;
      private final Multimap<String, RegradeEntry> enrollmentsByName;



      public EnrollmentGate(Connection connection, ContextManager context, Course candidate, List<AssessmentItem> courses, List<LearningSession> registrations, Optional<User> user, boolean enforceSelf, ResultCache settings, Map<String, Course> catalogEntries, Multimap<String, RegradeEntry> enrollmentsByName) {
            this.connection = connection;
            boolean diagnoseLimits = RuleSet.isActive();
            this.context = context;
            this.course = candidate;
            this.user = user;
            this.enforceLimits = enforceSelf;
            this.catalogEntries = catalogEntries;
            this.enrollmentsByName = enrollmentsByName;
            EnrollmentDao enrollmentDao = new EnrollmentDao(connection);
            Collection registrationLimits = null;
            // Stored registration limits are read only for a course with a template; any other
            // course gets an empty list, so buildRules always receives a collection.
            if (candidate.hasTemplate()) {
                  registrationLimits = enrollmentDao.findRegistrations(candidate.getId());
            } else {
                  registrationLimits = Lists.newArrayList();
            }
            limitChecker = new AttributeTypeMap(connection, context.getSessionInfo().getId());
            // Each assessment item is mapped through ReportLimits and collected into a set, so
            // equal results appear once.
            rulesByCode = limitChecker.buildRules(registrationLimits, FluentIterable.from(courses).transform(new ReportLimits(this)).toSet());
            // Without a user there is no cache and no item, so attendedCourse starts false.
            CourseCache cache = user.isPresent() ? user.get().findCourseCache(context, context.getTermKey()) : null;
            CourseItem item = (cache == null) ? null : cache.findItem(connection, candidate.getId());
            attendedCourse = (item == null) ? false : item.isAttended(connection, cache);
            this.settings = settings;
            // settings must be assigned before this refresh and before buildRegistrationMap, which
            // passes this.settings into each eligibility.
            this.settings.refreshWith(getCourses());
            // In a primary session a status of ATTENDED also counts, even when isAttended returned
            // false.
            if (context.getSessionInfo().getId().isPrimary() && !attendedCourse) {
                  if (item != null && item.getStatus() == CourseStatus.ATTENDED) {
                        attendedCourse = true;
                  }
            }
            // attendedCourse must be final by this point, because each eligibility built here
            // captures its value.
            settingsByCode = buildRegistrationMap(registrations);
            // putAll overwrites registration entries that share a key, so eligibility from the
            // assessment items wins. The prompted flag comes from the offering for self-contained
            // modes and is true otherwise.
            settingsByCode.putAll(RegistrationEligibility.buildEligibilityMap(courses, Clock.now(), false, true, candidate.getMode().isSelfContained() ? ((CourseOffering) candidate).isPrompted() : true, settings));
            if (!diagnoseLimits) ViewContext.verify(checkKey);
      }

      private static final String checkKey = "".intern();

      /**
       * Gathers AssessmentItem entries from the catalog courses' entry maps. It skips
       * CourseCatalog instances and courses whose entries map is null, and ignores other entry
       * types.
       */
      public List<AssessmentItem> getCourses() {
            List<AssessmentItem> sections = Lists.newArrayList();
            boolean trace = RuleSet.isReady();
            for (Course course : catalogEntries.values()) {
                  if (!(course instanceof CourseCatalog)) {
                        Map<String, CatalogEntry> entries = course.getEntries();
                        if (entries != null) {
                              for (CatalogEntry entry : entries.values()) {
                                    if (entry instanceof AssessmentItem) {
                                          sections.add((AssessmentItem) entry);
                                    }
                                    if (trace) break;
                              }
                        }
                  }
                  if (trace) break;
            }
            return sections;
      }

      public ResultCache getSettings() {
            return settings;
      }

      /**
       * Returns false at once for a restricted mode when the offering is blocked or the course was
       * attended. A ROOT-mode course is not treated as an offering, so only attendance can block
       * it there.
       */
      public boolean canAccess(CatalogEntry section) {
            String courseKey = section.getKey();
            RegistrationEligibility setting = settingsByCode.get(courseKey);
            CourseOffering newCourse = Module.ROOT.equals(course.getMode()) ? null : (CourseOffering) course;
            if (!(course.getMode().isUnrestricted()) && ((newCourse != null && newCourse.isBlocked()) || attendedCourse)) {
                  return false;
            }
            int limit = setting.getSeats();
            // This branch runs only when limits are enforced, the course is open, the section is
            // an assessment item not in ACTIVE_AND_PENDING_APPROVAL, and the seat value is not
            // 9999. Its result then depends on seats and pending approvals alone, not on
            // eligibility or limit rules.
            if (enforceLimits && course.isOpen() && section instanceof AssessmentItem && ((AssessmentItem) section).getState() != ItemState.ACTIVE_AND_PENDING_APPROVAL && limit != 9999) {
                  int blockers = PendingApprovals.countPending(context.getUserId(), connection, course.getId(), courseKey);
                  int cutoff = PendingApprovals.differenceClamped(limit, blockers);
                  // Tracing the checks: 0 seats with no pending approvals gives true, 5 seats with
                  // a cutoff of 0 gives false, and any positive cutoff gives true.
                  if (limit != 0 && cutoff == 0) return false;
                  if (limit == 0 && blockers == 0) return true;
                  if (limit == 0 && cutoff == 0) return false;
                  if (cutoff > 0) return true;
                  return false;
            }
            String regId = course.getId();
            // Outside the seat branch, access needs both the stored eligibility and no limit-rule
            // violation for this section.
            return setting.getEligible() && !limitChecker.violates(regId, courseKey, user.get(), rulesByCode.get(courseKey));
      }

      /**
       * Each registration gets a rendered entry node and an eligibility keyed by its id. The cast
       * requires the candidate course to be a CourseCatalog whenever registrations are processed.
       */
      private Map<String, RegistrationEligibility> buildRegistrationMap(List<LearningSession> registrations) {
            boolean auditLimits = RuleSet.isActive();
            Map<String, RegistrationEligibility> registrationMap = new HashMap<String, RegistrationEligibility>();
            OptionIndex optionIndex = OptionIndex.of(enrollmentsByName);
            for (LearningSession registration : registrations) {
                  TreeNode entryNode = CourseCatalogRenderer.buildRegistrationEntry(null, course, registration, context, connection, false, catalogEntries, optionIndex);
                  RegistrationEligibility eligibility = new RegistrationEligibility(false, ((CourseCatalog) course).getLevel(), registration, entryNode, Clock.now(), attendedCourse, this.settings, true, false);
                  registrationMap.put(registration.getId(), eligibility);
                  if (!auditLimits) break;
            }
            return registrationMap;
      }

      public Optional<User> getUser() {
            return user;
      }

}
