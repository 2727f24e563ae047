package com.lorlator.custom.porsche.transcript;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.Enrollment2;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.competency.LearningRecord;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.hierarchy.Clock;
import com.lorlator.screen.Layout;
import com.lorlator.error.AppException;
import com.lorlator.tree.TreeNode;
import com.lorlator.appl.transcript.Enrollment;
import com.lorlator.competency.model.CompetencyItem;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public final class TranscriptOrder extends TranscriptHelper {
	public TranscriptOrder(Connection conn, Layout layout) {
		super(conn, getCatalogKey(layout));
	}

	public static final String getCatalogKey(Layout layout) {
		return layout.getTranscriptCatalog().getId();
	}

	/** Walks back from the current key and returns the nearest earlier key holding a
	 *  non-certification record the user is enrolled in. Returns null if none found. */
	public final String findEarlierCompleted(ContextManager ctx,
			List<String> keys, String userId, String currentKey) {
		Map<String, Enrollment2> enrollments = Maps.newHashMap();

		try {
			for (Enrollment2 enrollment : new EnrollmentDao(this.connection).findEnrollments(userId).values()) {
				enrollments.put(enrollment.getCourseId(), enrollment);
			}
		} catch (AppException ex) {
			// enrollments stay empty when they cannot be loaded
		}

		Multimap<String, LearningRecord> recordsByKey = getRecordsByKey();
		int i = keys.indexOf(currentKey);
		if (i != -1) {
			while (--i >= 0) {
				String coursePosition = keys.get(i);

				for (LearningRecord lr : recordsByKey.get(coursePosition)) {
					if (hasCheckType(lr.getLearningId(), CheckType.CERT_OR_RECERT)) {
						continue;
					}

					if (enrollments.get(lr.getLearningId()) != null) {
						return coursePosition;
					}
				}
			}
		}

		return null;
	}

	/** Maps qualifying enrollments to the keys between the request's entry and exit keys. */
	public final Multimap<String, TreeNode<Enrollment>> mapCompletedByLearning(
			List<TreeNode<Enrollment>> nodes, CertRequest request) {
		Multimap<String, TreeNode<Enrollment>> result = LinkedListMultimap
				.create();

		if (request == null) {
			return result;
		}

		List<String> keys = getOrderedKeys();
		Multimap<String, LearningRecord> recordsByKey = getRecordsByKey();
		String entryKey = findEntryCourse(request.getCompetencyItem());
		String exitKey = findExitCourse(request.getCompetencyItem());
		int entryIndex = keys.indexOf(entryKey);
		int exitIndex = keys.indexOf(exitKey);
		int currentIndex = request.getCompetencyItem() == null ? 0 : keys.indexOf(request.getCompetencyItem().getKey());
		Multimap<String, String> keysByLearningId = LinkedHashMultimap.create();

		for (int index = entryIndex; index <= Math.max(entryIndex, exitIndex); ++index) {
			String key = keys.get(index);

			for (LearningRecord lr : recordsByKey.get(key)) {
				keysByLearningId.get(lr.getLearningId()).add(key);
			}
		}

		for (TreeNode node : nodes) {
			if (keysByLearningId.containsKey(((Enrollment) node.itemIdParam).getLearningId())) {
				for (String key : keysByLearningId
						.get(((Enrollment) node.itemIdParam).getLearningId())) {
					if (keys.indexOf(key) > currentIndex) {
						Timestamp timestamp = ((Enrollment) node.itemIdParam).getDateRange().end.orNull();

						// enrollments dated before the request's date only count when completed
						if (Clock.compare(timestamp, request.getReferenceDate(), false) < 0 && !CourseStatus
								.isCompleted(((Enrollment) node.itemIdParam).status)) {
							continue;
						}
					}

					if (hasCheckType(
							((Enrollment) node.itemIdParam).getLearningId(), CheckType.CERT_OR_RECERT)) {
						result.get(key).add(node);
					} else {
						result.get(key).addAll(node.children);
					}
				}
			}
		}

		return result;
	}

	/** Determines the key that starts the entry window for the given item; falls back to the first key. */
	public final String findEntryCourse(CompetencyItem item) {
		List<String> list = getOrderedKeys();
		Multimap<String, LearningRecord> recordsByKey = getRecordsByKey();
		String previousKey = null;
		String result = null;
		boolean found = false;

		if (item == null) {
			return list.isEmpty() ? null : list.get(0);
		}

		for (int i = list.indexOf(item.getKey()); i >= 0; --i) {
			String key = list.get(i);

			for (LearningRecord lr : recordsByKey.get(key)) {
				if (!hasCheckType(lr.getLearningId(), CheckType.CERT_OR_RECERT)) {
					continue;
				}

				if (i != list.indexOf(item.getKey())) {
					result = previousKey;
				} else {
					result = i + 1 >= list.size() - 1 ? null : list.get(i + 1);
				}

				// only the first certification record of a key is considered
				found = !Validate.isBlank(result);
				break;
			}

			if (found) {
				break;
			}

			previousKey = key;
		}

		return Validate.isBlank(result) ? (list.isEmpty() ? null : list.get(0)) : result;
	}

	/** Determines the key that caps the exit window for the given item; falls back to the last key. */
	public final String findExitCourse(CompetencyItem item) {
		String result = null;
		List<String> list = getOrderedKeys();
		Multimap<String, LearningRecord> recordsByKey = getRecordsByKey();
		if (item == null) {
			return list.isEmpty() ? null : list.get(0);
		}

		int start = list.indexOf(item.getKey());
		positions:
		for (int j = start; j < list.size(); ++j) {
			String key = list.get(j);

			for (LearningRecord lr : recordsByKey.get(key)) {
				if (!hasCheckType(lr.getLearningId(), CheckType.CERT_OR_RECERT)) {
					continue;
				}
				// the starting key's own certification records are skipped
				if (j == start) {
					break;
				}
				result = key;

				break positions;
			}
		}

		return Validate.isBlank(result) ? (list.isEmpty() ? null : list.get(list.size() - 1)) : result;
	}

	/** Returns the node whose enrollment has the given code, or null. */
	public final TreeNode<Enrollment> findEntryByCode(List<TreeNode<Enrollment>> nodes,
			String code) {
		for (TreeNode node : nodes) {
			if (((Enrollment) node.itemIdParam).getCode().equals(code)) {
				return node;
			}
		}

		return null;
	}

}
