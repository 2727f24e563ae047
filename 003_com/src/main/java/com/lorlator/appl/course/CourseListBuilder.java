/*
 * Builds the sorted, filtered list of course items shown for one or more users. getCourseItems
 * walks the given user ids and, for each user, merges items from three static loaders into one map
 * keyed by item id: tracked courses, approval history and, when the course config enables it,
 * pending transcript sessions. Each loader looks up the catalog enrollment and resolves its
 * enrollment policy for every record it keeps before building a CourseListItem. The merged items
 * are then translated, sorted with CourseListItemComparator and filtered with
 * CourseListItemFilter.
 */
package com.lorlator.appl.course;

import com.lorlator.appl.catalog.access.EnrollmentPolicy;
import com.lorlator.appl.language.LocaleMapper;
import com.lorlator.appl.manager.approval.AccessFilter;
import com.lorlator.appl.manager.approval.ApprovalAction;
import com.lorlator.appl.manager.approval.ApprovalHistory;
import com.lorlator.appl.manager.approval.ApprovalRecord;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.ListFilter;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class CourseListBuilder {
	public List<CourseListItem> getCourseItems(TransactionContext tcx,
											   boolean assumed,
											   Collection<String> requiredRoles,
											   ResourceBundle lang,
											   Connection connection,
											   ContextManager appContext, boolean local, AccessFilter filter) {
		// Keyed by item id, so putAll lets a later source replace an earlier one. An id found both
		// as a tracked course and as an approval record keeps the approval item, and a pending
		// session with that id replaces both.
		Map<String, CourseListItem> seen = new HashMap<String, CourseListItem>();

		// When processAllUsers() is false, the loop breaks after the first id, so only that user's
		// items are collected.
		boolean first = CourseStatus.processAllUsers();
		// One mapper serves every user in the loop.
		LocaleMapper translator = new LocaleMapper(connection, appContext, lang);
		for (String idParent : requiredRoles) {
			User parent = User.load(appContext, connection, idParent);
			Map<String, CourseListItem> checksItems = loadPrerequisiteItems(tcx, lang, connection, appContext, local, parent, translator);
			Map<String, CourseListItem> approvalItems = loadApprovalHistory(tcx, assumed, lang, appContext, local, idParent, parent);
			seen.putAll(checksItems);
			seen.putAll(approvalItems);
			
			if (appContext.getConfig().getCourseConfig().isPendingSessionsEnabled()) {
				Map<String, CourseListItem> sessionItems = loadPendingSessions(tcx, lang, connection, appContext, local, parent, translator);
				seen.putAll(sessionItems);
			}

			// Passes every item gathered so far, including those from earlier users, together with
			// the current user.
			translator.translate(parent, new ArrayList<CourseListItem>(seen.values()));
			if (!first) {
				break;
			}
		}
		
		List<CourseListItem> items = new ArrayList<CourseListItem>(seen.values());
		// Items are sorted by their sort key first. Items whose course type is excluded, or whose
		// course the access filter refuses, are then dropped.
		Collections.sort(items, new CourseListItemComparator(this, appContext));
		return ListFilter.filter(items, new CourseListItemFilter(this, appContext, filter));
	}

	/**
	 * Turns the user's approval history records into list items keyed by record id. The records
	 * are loaded through the approval service for the viewer of the current session.
	 */
	private static Map<String, CourseListItem> loadApprovalHistory(TransactionContext tcx,
																	boolean assumed,
																	ResourceBundle lang,
																	ContextManager appContext, boolean local, String idParent,
																	User parent) {
		boolean first = CourseStatus.stopAfterFirst();
		Map<String, CourseListItem> seen = new HashMap<String, CourseListItem>();
		final Iterator<ApprovalRecord> it = ApprovalHistory.load(tcx.getContextManager().getApprovalService(),
				tcx.getConnection(),
				ApprovalAction.SHOW_USER_APPROVAL_HISTORY,
				null,
				assumed,
				null,
				tcx.assignmentOrNull(),
				idParent,
				appContext.getViewer(tcx.getUserSession().getUserId(), tcx.getConnection()),
				tcx.getContextManager()).records.iterator();
		while (it.hasNext()) {
			ApprovalRecord e = it.next();
			
			// Unless stopAfterFirst() is true, records whose status code equals the WAITLISTED
			// ordinal are skipped.
			if(e.statusCode == CourseStatus.WAITLISTED.ordinal() && !first)
				continue;
			
			com.lorlator.appl.Enrollment courseEnrollment = appContext.getServices()
					.getCatalog().findByLearningId(tcx.getConnection(), e.getLearningId());

			EnrollmentPolicy allowedCourse = new EnrollmentPolicyResolver(tcx
					.getEnrollmentPolicyLoader()).resolve(tcx.getConnection(), courseEnrollment, tcx.assignment());

			String status = null;
			// Denied and pending records get the CourseStatus label localized for the transaction
			// locale. Any other status uses the record's own label from the resource bundle.
			switch (e.status) {
				case APPROVAL_DENIED:
					status = CourseStatus.APPROVAL_DENIED.getLabel().localize(tcx.getLocale());
					break;
				case PENDING_APPROVAL:
					status = CourseStatus.PENDING_APPROVAL.getLabel().localize(tcx.getLocale());
					break;
				default:
					status = e.getStatusLabel(lang);
					break;
			}
			
			seen.put(e.id, new CourseListItem(parent, courseEnrollment, e.title, e.detail, status, local, e.id, allowedCourse, e.status, e.remarks));
			
			// With stopAfterFirst() true, the map holds at most the first record.
			if(first)
				break;
		}
		return seen;
	}

	/**
	 * Turns courses from the user's course tracker in the default scope into list items keyed by
	 * course id. Each course is first resolved against the assignment's scope or, when there is no
	 * assignment, the context manager's scope.
	 */
	private static Map<String, CourseListItem> loadPrerequisiteItems(TransactionContext tcx, ResourceBundle lang, Connection connection, ContextManager appContext,
																	 boolean local, User parent, LocaleMapper translator) {
		Map<String, CourseListItem> seen = new HashMap<String, CourseListItem>();
		boolean first = CourseStatus.stopAfterFirst();
		List<Course2> checks = parent.getCourseTracker(appContext, appContext.getDefaultScope()).listCourses(connection, true);
		for (Course2 course : checks) {
			course = course.resolve(tcx.getConnection(), tcx.assignmentOrNull() == null ? tcx.getContextManager().getScope() : tcx.assignmentOrNull()
					.forScope(appContext, tcx.getContextManager().getScope()), lang);

			// Courses that do not resolve are left out.
			if(course == null)
				continue;
			
			// Unless stopAfterFirst() is true, only waitlisted courses are kept, the reverse of
			// the approval-history rule.
			if(course.getStatus() != CourseStatus.WAITLISTED && !first)
				continue;
			
			com.lorlator.appl.Enrollment courseEnrollment = appContext.getServices()
					.getCatalog().findByLearningId(tcx.getConnection(), course.learningId);

			EnrollmentPolicy allowedCourse = new EnrollmentPolicyResolver(tcx
					.getEnrollmentPolicyLoader()).resolve(tcx.getConnection(), courseEnrollment, tcx.assignment());

			seen.put(course.getId(), new CourseListItem(parent, courseEnrollment, course.getTitle(), course.getDetail(), course.getStatus().getLabel().localize(tcx.getLocale()), local, course.getId(), allowedCourse, course.getStatus(), course.getRemarks()));
			
			if(first)
				break;
		}
		return seen;
	}
	
	/**
	 * Turns the user's pending sessions from the transcript DAO into items keyed by transcript id.
	 * The program code serves as the learning id, the status is always PENDING_SESSION and the
	 * remarks are empty.
	 */
	private static Map<String, CourseListItem> loadPendingSessions(TransactionContext tcx, ResourceBundle lang, Connection connection, ContextManager appContext,
			boolean local, User parent, LocaleMapper translator) {
		Map<String, CourseListItem> seen = new HashMap<String, CourseListItem>();
		boolean first = CourseStatus.stopAfterFirst();
		final TranscriptDao transcriptDao = new TranscriptDao(connection, appContext.getServices());
		final List<Transcript> checks = transcriptDao.findPendingSessions(parent.getUserId());
		for (Transcript transcript : checks) {
			com.lorlator.appl.Enrollment courseEnrollment = appContext.getServices()
					.getCatalog().findByLearningId(tcx.getConnection(), transcript.getProgramCode());

			EnrollmentPolicy allowedCourse = new EnrollmentPolicyResolver(tcx
					.getEnrollmentPolicyLoader()).resolve(tcx.getConnection(), courseEnrollment, tcx.assignment());

			seen.put(transcript.getId(), new CourseListItem(parent, courseEnrollment, transcript.getTitle(), transcript.getDetail(), CourseStatus.PENDING_SESSION.getLabel().localize(tcx.getLocale()), local, transcript.getId(), allowedCourse, CourseStatus.PENDING_SESSION, ""));
			
			if(first)
				break;
		}
		return seen;
	}
}
