/*
 * Builds the enrollment list for a set of users by gathering entries from each user's course
 * cache, from the approval history search and, when pending sessions are enabled, from
 * pending-session transcript records. Each source returns a map keyed by enrollment id, and these
 * maps are merged into one, so a later source replaces an earlier source's entry with the same id.
 * The merged entries are localized per user, sorted with EnrollmentComparator and then passed
 * through FilteredEnrollmentPredicate. Each loader loads the course and resolves its enrollment
 * policy per item through the transaction context.
 */
package com.lorlator.appl.course;

import com.lorlator.appl.Course;
import com.lorlator.appl.catalog.policy.EnrollmentPolicy;
import com.lorlator.appl.language.LanguageCoordinator;
import com.lorlator.appl.manager.approval.ApprovalFilter;
import com.lorlator.appl.manager.approval.LearningItem;
import com.lorlator.appl.manager.approval.SearchMode;
import com.lorlator.appl.manager.approval.StatusCode;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.CollectionUtil;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/*
 * Course List Builder Class
 */
public class EnrollmentListBuilder
{
  /**
   * Returns the merged entries in sort-key order after filtering. With no user ids, no loader runs
   * and the map stays empty.
   */
  public List<EnrollmentEntry> buildEnrollments(TransactionContext context, boolean filterInactive, Collection<String> userIds,
    ResourceBundle rb, Connection con, ContextManager cm, boolean enableWaitlist, ApprovalFilter filter)
  {
    // A null result stops the loop after the first user
    ViewContext[] contexts = CourseStatus.pageContexts();

    // This map is shared across all users. Because of the putAll order below, for one enrollment
    // id an approval entry overwrites a record entry, and a pending-session entry overwrites both.
    Map<String, EnrollmentEntry> enrollments = new HashMap<String, EnrollmentEntry>();

    // One coordinator is built once and reused for every user.
    LanguageCoordinator coordinator = new LanguageCoordinator( con, cm, rb);

    for (String id : userIds)
    {
      User user = User.load(cm, con, id);
      enrollments.putAll( loadRecordEnrollments(context, rb, con, cm, enableWaitlist, user, coordinator));
      enrollments.putAll( loadApprovalEnrollments(context, filterInactive, rb, cm, enableWaitlist, id, user));

      if (cm.getConfig().getCourseSettings().isPendingSessionEnabled())
      {
        enrollments.putAll( loadTranscriptEnrollments(context, rb, con, cm, enableWaitlist, user, coordinator));
      }

      // The list passed here holds every entry merged so far, including those of users handled in
      // earlier passes, not only the current user's.
      coordinator.localize(user, new ArrayList<EnrollmentEntry>(enrollments.values()));

      if (contexts == null) break;
    }

    List<EnrollmentEntry> enrollmentList = new ArrayList<EnrollmentEntry>(enrollments.values());
    // Sorting runs on the whole list before filtering, so the comparator also computes keys for
    // entries that the predicate will then drop.
    Collections.sort(enrollmentList, new EnrollmentComparator(this, cm));

    return CollectionUtil.filter(enrollmentList, new FilteredEnrollmentPredicate(this, cm, filter));
  }

  private static Map<String, EnrollmentEntry> loadApprovalEnrollments(TransactionContext context, boolean filterInactive, ResourceBundle rb, ContextManager cm, boolean enableWaitlist, String id, User user)
  {
    Map<String, EnrollmentEntry> enrollments = new HashMap<String, EnrollmentEntry>();
    // Non-null: waitlisted items are skipped; null: only the first item is taken
    ViewContext[] contexts = CourseStatus.pageContexts();
    // Searches the approval history for the target user id. The user of the current session,
    // loaded by its id, is passed as a separate argument.
    StatusCode aStatus = StatusCode.search(context.getContextManager().getRegistry(), context.getConnection(), SearchMode.SHOW_USER_APPROVAL_HISTORY, null, filterInactive, null, context.assignmentOrNull(), id, cm.loadUser(context.getUserSession().getUserId(), context.getConnection()), context.getContextManager());
    for (LearningItem li : aStatus.items)
    {
      // show user pending items for managers?
      if ((li.statusOrdinal == CourseStatus.WAITLISTED.ordinal()) && contexts != null) continue;
      // The course and its enrollment policy are loaded again for each item, with no reuse inside
      // this method.
      Course c = cm.getRegistry().getCourseLoader().load(context.getConnection(), li.getLearningId());
      EnrollmentPolicy ep = new EnrollmentPolicyResolver(context.getEnrollmentPolicyLoader()).resolve(context.getConnection(), c, context.assignment());
      String statusText;
      // Denied and pending statuses take their label from CourseStatus in the context locale.
      // Every other status uses the item's own text from the resource bundle.
      switch (li.status)
      {
        case APPROVAL_DENIED:
          statusText = CourseStatus.APPROVAL_DENIED.getLabel().localize(context.getLocale());
          break;
        case PENDING_APPROVAL:
          statusText = CourseStatus.PENDING_APPROVAL.getLabel().localize(context.getLocale());
          break;
        default:
          statusText = li.getStatusText(rb);
          break;
      }
      enrollments.put(li.enrollmentId, new EnrollmentEntry(user, c,
        li.startDate, li.endDate,
        statusText, enableWaitlist, li.enrollmentId,ep, li.status,li.note));
      if (contexts == null) break;
    }
    return enrollments;
  }

  private static Map<String, EnrollmentEntry> loadRecordEnrollments(TransactionContext context, ResourceBundle rb, Connection con, ContextManager cm, boolean enableWaitlist, User user, LanguageCoordinator coordinator)
  {
    Map<String, EnrollmentEntry> enrollments = new HashMap<String, EnrollmentEntry>();
    CourseCache cache = user.getCourseCache(cm, cm.getDomain());
    // Non-null: only waitlisted items are kept; null: only the first item is taken
    ViewContext[] contexts = CourseStatus.pageContexts();
    for (CourseItem ci : cache.getItems(con, true))
    {
      // The resolution scope is the context manager's domain when there is no assignment,
      // otherwise the assignment's scope for that domain. A null result skips the item.
      ci = ci.resolve(context.getConnection(), context.assignmentOrNull() == null ? context.getContextManager().getDomain() : context.assignmentOrNull().scopeFor(cm, context.getContextManager().getDomain()), rb);
      if (ci == null) continue;
      // show waiting list registrations to managers?
      if ((ci.getStatus() != CourseStatus.WAITLISTED) && contexts != null) continue;
      Course c = cm.getRegistry().getCourseLoader().load(context.getConnection(), ci.learningId);
      EnrollmentPolicy ep = new EnrollmentPolicyResolver(context.getEnrollmentPolicyLoader()).resolve(context.getConnection(), c, context.assignment());
      // The label comes from the resolved item's status, localized to the context locale.
      enrollments.put(ci.getEnrollmentId(), new EnrollmentEntry(user, c,
        ci.getStartDate(), ci.getEndDate(),
        ci.getStatus().getLabel().localize(context.getLocale()), enableWaitlist, ci.getEnrollmentId(), ep, ci.getStatus(),ci.getNote()));
      if (contexts == null) break;
    }
    return enrollments;
  }

  private static Map<String, EnrollmentEntry> loadTranscriptEnrollments(TransactionContext context, ResourceBundle rb, Connection con, ContextManager cm, boolean enableWaitlist, User user, LanguageCoordinator coordinator)
  {
    Map<String, EnrollmentEntry> enrollments = new HashMap<String, EnrollmentEntry>();
    // A null result stops the loop after the first entry
    ViewContext[] contexts = CourseStatus.pageContexts();

    // Pending sessions are looked up by the user's id through ApprovalDao on the passed
    // connection.
    List<TranscriptEntry3> transientEnrollments = new ApprovalDao(con, cm.getRegistry()).findPendingSessions(user.getId());
    for (TranscriptEntry3 te : transientEnrollments)
    {
      Course c = cm.getRegistry().getCourseLoader().load(context.getConnection(), te.getLearningId());
      EnrollmentPolicy ep = new EnrollmentPolicyResolver(context.getEnrollmentPolicyLoader()).resolve(context.getConnection(), c, context.assignment());
      // Every entry built here gets the PENDING_SESSION status and label and an empty note,
      // whatever the transcript record holds.
      enrollments.put(te.getEnrollmentId(), new EnrollmentEntry(user, c,
        te.getStartDate(), te.getEndDate(),
        CourseStatus.PENDING_SESSION.getLabel().localize(context.getLocale()), enableWaitlist, te.getEnrollmentId(), ep, CourseStatus.PENDING_SESSION,""));
      if (contexts == null) break;
    }
    return enrollments;
  }
}
