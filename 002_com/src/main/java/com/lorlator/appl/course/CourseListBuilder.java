/*
 * Gathers course entries for one or more subjects from up to three sources, keyed by record id:
 * enrollments in the subject's course tree, approval records and, when course settings enable it,
 * pending transcript sessions. buildCourseList merges each source's map into one shared map, so a
 * later source replaces an earlier entry with the same id. It then localizes the entries, sorts
 * them by sort key and drops hidden or invisible statuses. For each record, every helper looks up
 * the course and resolves an enrollment policy before it builds the entry, and flags read from
 * CourseStatus decide whether its loop stops after the first item.
 */
package com.lorlator.appl.course;

import com.lorlator.appl.Course;
import com.lorlator.appl.catalog.model.EnrollmentPolicy;
import com.lorlator.appl.language.LocalizedCourseLoader;
import com.lorlator.appl.manager.approval.DynamicAttributeMapper;
import com.lorlator.appl.manager.approval.ApprovalQuery;
import com.lorlator.appl.manager.approval.ApprovalRecord;
import com.lorlator.appl.manager.approval.VisibilityChecker;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.course.TranscriptDao2;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.CollectionUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class CourseListBuilder
{
	/**
	 * With an empty subject collection the loop body never runs, so an empty list is sorted and
	 * handed to the filter.
	 */
	public List<CourseEntry> buildCourseList(
			final TransactionContext transaction,
			final boolean includeApproved,
			final Collection<String> subjectIds,
			final ResourceBundle resourceBundle,
			final Connection connection,
			final ContextManager contextManager,
			final boolean showSessionDate,
			VisibilityChecker visibilityChecker)
	{
		// A non-zero loop flag ends the subject loop after the first subject, so only that
		// subject's entries are gathered.
		int returnOnFirst = CourseStatus.getLoopFlag();

		// The map is shared across subjects, so an entry from a later subject whose id equals an
		// earlier one replaces it.
		Map<String, CourseEntry> courseEntries = new HashMap<String, CourseEntry>();

		// One loader serves every subject: it is handed to the enrollment and transcript helpers
		// and also does the localize step below.
		final LocalizedCourseLoader localeCourseLoader = new LocalizedCourseLoader(connection, contextManager, resourceBundle);

		for( String subjectId : subjectIds )
		{
			// The subject is loaded once per pass and shared by the helpers that build its
			// entries.
			final User subject = User.load(contextManager, connection, subjectId);

			final Map<String, CourseEntry> enrollments = enrollmentEntries(transaction, resourceBundle, connection, contextManager, showSessionDate, subject,
					localeCourseLoader);

			final Map<String, CourseEntry> approvals = approvalEntries(transaction, includeApproved, resourceBundle, contextManager, showSessionDate, subjectId, subject);

			// Order matters here: approvals are put after enrollments, so an approval with the
			// same id as an enrollment replaces it, and pending sessions, put last, replace both.
			courseEntries.putAll(enrollments);

			courseEntries.putAll(approvals);

			if( contextManager.getConfiguration().getCourseSettings().isPendingSessionListEnabled() )
			{

				final Map<String, CourseEntry> pendingSessions = transcriptEntries(transaction, resourceBundle, connection, contextManager, showSessionDate, subject,
						localeCourseLoader);

				courseEntries.putAll(pendingSessions);
			}

			// The list passed here holds every entry in the shared map, including those of
			// subjects handled in earlier passes, not just this subject's.
			localeCourseLoader.localize(subject, new ArrayList<CourseEntry>(courseEntries.values()));

			if( returnOnFirst != 0 )
			{
				break;
			}
		}

		final ArrayList<CourseEntry> courseList = new ArrayList<CourseEntry>(
				courseEntries.values());

		// Sorting happens before filtering, and entries are compared by their sort key for this
		// context.
		Collections.sort(courseList, new CourseComparator(this, contextManager));

		return CollectionUtil.filter(courseList, new CourseFilter(this, contextManager, visibilityChecker));
	}

	/**
	 * Queries approval history for the subject as seen by the transaction's user, then turns each
	 * record that passes the waitlist check into an entry keyed by approval id.
	 */
	private static Map<String, CourseEntry> approvalEntries(
			final TransactionContext transaction,
			final boolean includeApproved,
			final ResourceBundle resourceBundle,
			final ContextManager contextManager,
			final boolean showSessionDate,
			final String subjectId,
			final User subject)
	{
		Map<String, CourseEntry> courseEntries = new HashMap<String, CourseEntry>();

		int returnOnFirst = CourseStatus.getLoopFlag();

		// includeApproved goes straight to the query, and the acting user loaded here is the
		// transaction session's user, not the subject.
		final List<ApprovalRecord> approvals = ApprovalQuery.execute(transaction.getContextManager().getServices(),
				transaction.getConnection(), DynamicAttributeMapper.SHOW_USER_APPROVAL_HISTORY, null,
				includeApproved,
				null, transaction.assignmentOrNull(), subjectId, contextManager.loadUser(transaction.getUserSession().getUserId(), transaction.getConnection()), transaction.getContextManager()).records;

		for( ApprovalRecord approval : approvals )
		{
			// Waitlisted requests are skipped unless the loop flag is set
			if( approval.statusCode != CourseStatus.WAITLISTED.ordinal() || returnOnFirst != 0 )
			{
				// Course, resolver and policy are looked up anew for each accepted approval and
				// not cached across records.
				final Course course = contextManager.getServices().getCourseService().findCourse(transaction.getConnection(),
						approval.getLearningId());

				final CourseSessionResolver courseSessionResolver = new CourseSessionResolver(
						transaction.getEnrollmentPolicyLoader());

				final EnrollmentPolicy enrollmentPolicy = courseSessionResolver.resolvePolicy(transaction.getConnection(), course, transaction.assignment());

				final Object decisionDate = null;

				String status;

				// Denied and pending approvals take the CourseStatus label in the transaction's
				// locale, while any other status uses the record's own label from the resource
				// bundle.
				switch (approval.status)
				{
					case APPROVAL_DENIED:
						status = CourseStatus.APPROVAL_DENIED.getLabel().localize(transaction.getLocale());
						break;
					case PENDING_APPROVAL:
						status = CourseStatus.PENDING_APPROVAL.getLabel().localize(transaction.getLocale());
						break;
					default:
						status = approval.getStatusLabel(resourceBundle);
						break;
				}

				// Records sharing an approval id overwrite each other, so the map keeps the last
				// one.
				courseEntries.put(approval.id, new CourseEntry(subject, course,
						approval.startDate, approval.endDate, status,
						showSessionDate, approval.id, enrollmentPolicy, approval.status, approval.remarks));

				// With a non-zero flag only the first record that passes the check becomes an
				// entry.
				if( returnOnFirst != 0 )
				{
					break;
				}
			}
		}
		return courseEntries;
	}

	/**
	 * Walks the visible items of the subject's course tree in the current scope and builds an
	 * entry for each accepted localized enrollment, keyed by enrollment id and labelled with its
	 * status in the transaction's locale.
	 */
	private static Map<String, CourseEntry> enrollmentEntries(
			final TransactionContext transaction,
			final ResourceBundle resourceBundle,
			final Connection connection,
			final ContextManager contextManager,
			final boolean showSessionDate,
			final User subject,
			final LocalizedCourseLoader localeCourseLoader)
	{
		final Map<String, CourseEntry> enrollmentEntries = new HashMap<String, CourseEntry>();

		final CourseItemTree courseTree = subject.getCourseTree(contextManager, contextManager.getCurrentScope());

		// This helper reads the alternate loop flag, and its checks run opposite to the other
		// helpers: zero means take anything and stop, non-zero means keep going.
		int returnOnFirst = CourseStatus.getAltLoopFlag();

		final List<CourseEnrollment> existingEnrollments = courseTree.getVisibleItems(connection, true);

		for( CourseEnrollment enrollment : existingEnrollments )
		{
			// Without an assignment, the current scope is used as is.
			final CourseEnrollment localized = enrollment.localize(transaction.getConnection(), transaction.assignmentOrNull() == null ? transaction.getContextManager().getCurrentScope() : transaction.assignmentOrNull().resolveScope(contextManager, transaction.getContextManager().getCurrentScope()), resourceBundle);

			// An enrollment whose localize result is null is dropped without an entry.
			if( localized != null )
			{
				// Only waitlisted enrollments are taken unless the loop flag is cleared
				if( ( localized.getStatus() == CourseStatus.WAITLISTED ) || returnOnFirst == 0 )
				{
					final Course course = contextManager.getServices().getCourseService().findCourse(transaction.getConnection(), localized.learningId);

					CourseSessionResolver courseSessionResolver = new CourseSessionResolver(transaction.getEnrollmentPolicyLoader());
					EnrollmentPolicy enrollmentPolicy = courseSessionResolver.resolvePolicy(transaction.getConnection(), course, transaction.assignment());

					enrollmentEntries.put(localized.getId(), new CourseEntry(
							subject, course, localized.getStartDate(), localized.getEndDate(), localized.getStatus().getLabel().localize(transaction.getLocale()),
							showSessionDate, localized.getId(), enrollmentPolicy, localized.getStatus(), localized.getRemarks()));

					// With the flag at zero the first non-null localized enrollment ends the loop,
					// so at most one entry is returned; with a non-zero flag every waitlisted
					// enrollment is kept.
					if( returnOnFirst == 0 )
					{
						break;
					}
				}
			}
		}
		return enrollmentEntries;
	}

	/**
	 * Turns the subject's pending transcript sessions into entries keyed by session id, each with
	 * the PENDING_SESSION status, that status's label in the transaction's locale and empty
	 * remarks.
	 */
	private static Map<String, CourseEntry> transcriptEntries(
			final TransactionContext transaction,
			final ResourceBundle resourceBundle,
			final Connection connection,
			final ContextManager contextManager,
			final boolean showSessionDate,
			final User subject,
			final LocalizedCourseLoader localeCourseLoader)
	{
		Map<String, CourseEntry> transcriptEntries = new HashMap<String, CourseEntry>();

		int returnOnFirst = CourseStatus.getLoopFlag();

		final TranscriptDao2 transcriptDao = new TranscriptDao2(
				connection, contextManager.getServices());

		final List<TranscriptEntry3> pendingSessions = transcriptDao.findPendingSessions(subject.getId());

		for( TranscriptEntry3 pendingSession : pendingSessions )
		{
			final Course course = contextManager.getServices().getCourseService().findCourse(transaction.getConnection(), pendingSession.getLearningId());

			CourseSessionResolver courseSessionResolver = new CourseSessionResolver(transaction.getEnrollmentPolicyLoader());
			EnrollmentPolicy enrollmentPolicy = courseSessionResolver.resolvePolicy(transaction.getConnection(), course, transaction.assignment());

			transcriptEntries.put(pendingSession.getId(), new CourseEntry(
					subject, course, pendingSession.getStartDate(), pendingSession.getEndDate(), CourseStatus.PENDING_SESSION.getLabel().localize(transaction.getLocale()),
					showSessionDate, pendingSession.getId(), enrollmentPolicy, CourseStatus.PENDING_SESSION, ""));

			// A non-zero loop flag keeps just the first pending session.
			if( returnOnFirst != 0 )
			{
				break;
			}
		}
		return transcriptEntries;
	}

}
