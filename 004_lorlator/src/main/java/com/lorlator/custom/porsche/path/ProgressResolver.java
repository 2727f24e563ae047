/*
 * Resolves positions along an ordered list of path codes and the course records filed under each
 * code, both from BaseResolver, using whether a record carries the CERT_OR_RECERT requirement as a
 * boundary marker. findStartItem and findEndItem pick the certification-bounded range around a
 * chosen code. groupByLearning uses that range to bucket transcript nodes by code.
 * findEarlierLearning walks back through a caller-given list to the nearest code with an approved,
 * non-certification record.
 */
package com.lorlator.custom.porsche.path;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.ApprovalRecord;
import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.context.user.UserContext;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.competency.CourseRecord;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.error.AppException;
import com.lorlator.hierarchy.Clock;
import com.lorlator.selection.Choice;
import com.lorlator.tree.TreeNode;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public final class ProgressResolver extends BaseResolver {

	public ProgressResolver(final Connection connection, final UserContext eu) {
		super(connection, courseIdOf(eu));
	}

	public final static String courseIdOf(final UserContext eu) {
		return eu.getProgressSetting().getValue();
	}

	/**
	 * Returns the nearest code before learningId in list that has a record without the
	 * CERT_OR_RECERT requirement and with an approval for its learning id. Returns null when
	 * learningId is absent or first, or when no earlier code qualifies.
	 */
	public final String findEarlierLearning(ContextManager eh, final List<String> list, String userId, String learningId) {
		final Map<String, ApprovalRecord> userApprovals = Maps.newHashMap();
		try {
			// collect the user's approval records by learning id
			final ApprovalDao approvalDao = new ApprovalDao(connection, eh.getSite());
			for (ApprovalRecord entry : approvalDao.findByUser(userId).values()) {
				userApprovals.put(entry.getLearningId(), entry);
			}

		} catch (AppException ex) {
			// proceed with the approvals collected so far
		}

		// After an AppException the search goes on with whatever approvals were stored, possibly
		// none, and with none it returns null.
		Multimap<String, CourseRecord> courseRecords = getRecordsByCode();
		final int index = list.indexOf(learningId);
		if (index != -1) {
			// The pre-decrement starts the scan at index - 1 and never checks learningId itself;
			// for example, index 3 checks 2, then 1, then 0.
			for (int i = index; --i >= 0;) {
				final String code = list.get(i);

				// select the nearest earlier code with an approved non-certification record
				for (CourseRecord courseRecord : courseRecords.get(code)) {
					if (hasRequirement(courseRecord.getLearningId(), RequirementType.CERT_OR_RECERT)) {
						continue;
					}
					if (userApprovals.get(courseRecord.getLearningId()) != null) {
						return code;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Groups the filtered transcript entries by learning code.
	 */
	public final Multimap<String, TreeNode<TranscriptEntry>> groupByLearning(List<TreeNode<TranscriptEntry>> transcriptTree,
			Period progress) {
		Multimap<String, TreeNode<TranscriptEntry>> results = LinkedListMultimap.create();
		if (progress == null) {
			return results;
		}

		final List<String> learnings = getPathCodes();
		final Multimap<String, CourseRecord> courseRecords = getRecordsByCode();
		final String firstCode = findStartItem(progress.getChoice());
		final String lastCode = findEndItem(progress.getChoice());
		final int firstIndex = learnings.indexOf(firstCode);
		final int lastIndex = learnings.indexOf(lastCode);
		// Codes at or before minIndex skip the date check below. minIndex is 0 with no choice, and
		// -1 when the chosen code is not on the path.
		int minIndex = progress.getChoice() == null ? 0 : learnings.indexOf(progress.getChoice().getCode());

		// map learning ids to the path codes within the progress range
		final Multimap<String, String> codeMap = LinkedHashMultimap.create();
		// The range is inclusive from the start item to the end item; if the end lies before the
		// start, only the start code is mapped.
		for (int i = firstIndex; i <= Math.max(firstIndex, lastIndex); i++) {
			final String code = learnings.get(i);
			for (CourseRecord courseRecord : courseRecords.get(code)) {
				codeMap.get(courseRecord.getLearningId()).add(code);
			}
		}

		// select only courses within the learning path
		for (TreeNode<TranscriptEntry> node : transcriptTree) {
			if (!codeMap.containsKey(node.value.getLearningId())) {
				continue;
			}

			for (String code : codeMap.get(node.value.getLearningId())) {

				// skip entries ending before the period start unless the course status is required
				if (learnings.indexOf(code) > minIndex) {
					Timestamp finishedOn = node.value.getValidity().end.orNull();
					if (Clock.compare(finishedOn, progress.getStart(), false) < 0
							&& !CourseStatus.isRequired(node.value.enrollmentState)) {
						continue;
					}
				}

				// A certification node is added whole; for any other learning id, only its child
				// nodes are added under the code.
				if (hasRequirement(node.value.getLearningId(), RequirementType.CERT_OR_RECERT))
					results.get(code).add(node);
				else
					results.get(code).addAll(node.children);
			}
		}

		return results;
	}

	/**
	 * For example, with path A, B(cert), C, D and choice D, the backward scan reaches B and
	 * returns the code after it, C. With no choice, or no certification found, it returns the
	 * first path code.
	 */
	public final String findStartItem(Choice choice) {
		final List<String> learnings = getPathCodes();
		final Multimap<String, CourseRecord> courseRecords = getRecordsByCode();
		if (choice == null)
			return learnings.isEmpty() ? null : learnings.get(0);

		String next = null, previous = null;

		// search learning items backwards for the nearest certification
		final int originIndex = learnings.indexOf(choice.getCode());
		search:
		for (int i = originIndex; i >= 0; i--) {
			final String candidate = learnings.get(i);
			for (CourseRecord courseRecord : courseRecords.get(candidate)) {
				if (!hasRequirement(courseRecord.getLearningId(), RequirementType.CERT_OR_RECERT))
					continue;
				// if ends at origin, default to next item
				next = i == originIndex ? (i + 1 < learnings.size()-1 ? learnings.get(i + 1) : null) : previous;
				if (!Validate.isBlank(next))
					break search;
				// A blank next ends only this candidate's records, so scanning continues with
				// earlier codes.
				break;
			}
			previous = candidate;
		}
		return !Validate.isBlank(next) ? next : learnings.isEmpty() ? null : learnings.get(0);
	}

	/**
	 * For example, with path A, B(cert), C, D(cert) and choice B, the certification at B is
	 * ignored and D is returned. With no later certification it returns the last code, and with no
	 * choice it returns the first.
	 */
	public final String findEndItem(Choice choice) {
		final List<String> learnings = getPathCodes();
		final Multimap<String, CourseRecord> courseRecords = getRecordsByCode();
		if (choice == null)
			return learnings.isEmpty() ? null : learnings.get(0);

		String best = null;

		// search learning items forwards for the next certification
		final int originIndex = learnings.indexOf(choice.getCode());
		for (int i = originIndex; i < learnings.size(); i++) {
			final String candidate = learnings.get(i);
			for (CourseRecord courseRecord : courseRecords.get(candidate)) {
				if (!hasRequirement(courseRecord.getLearningId(), RequirementType.CERT_OR_RECERT))
					continue;
				// a certification at the origin does not end the range
				best = i == originIndex ? null : candidate;
				break;
			}
			if (best != null)
				break;
		}
		return Validate.isBlank(best) ? learnings.isEmpty() ? null : learnings.get(learnings.size() - 1) : best;
	}

	/**
	 * Searches the transcripts tree for the given item code.
	 */
	public final TreeNode<TranscriptEntry> findByCode(List<TreeNode<TranscriptEntry>> transcriptTree, String code) {
		// Only top-level nodes are compared, so children are never searched; the first match wins,
		// and null is returned otherwise.
		for (TreeNode<TranscriptEntry> node : transcriptTree) {
			if (node.value.getCode().equals(code)) {
				return node;
			}
		}
		return null;
	}
}
