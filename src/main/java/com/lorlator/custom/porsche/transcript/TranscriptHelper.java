package com.lorlator.custom.porsche.transcript;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;
import com.lorlator.appl.Course;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.competency.model.CompetencyItem;
import com.lorlator.core.ContextScope;
import com.lorlator.dao.appl.catalog.CatalogDao3;
import com.lorlator.dao.competency.LearningRecord;
import com.lorlator.util.Range;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of the helpers over a certification path: the catalog whose competency levels stand in a
 * fixed order, each under a key, with the learning items placed at each key and what each checks.
 * The path is read once, on first use, over the connection given.
 */
public abstract class TranscriptHelper {

	/** The catalog attribute telling what a learning item checks: the name of a CheckType. */
	private static final String CHECK_ATTRIBUTE = "certification_check";

	/**
	 * Used on first read of each list and on every isAccessible call, so it must stay open for the
	 * helper's use.
	 */
	protected final Connection connection;
	private final String catalogId;
	/**
	 * Null until first read, then an immutable copy kept for the helper's life; later table
	 * changes are not seen.
	 */
	private List<CompetencyItem> competencyItems;
	private List<LearningRecord> learningRecords;

	protected TranscriptHelper(Connection connection, String catalogId) {
		this.connection = connection;
		this.catalogId = catalogId;
	}

	/** The competency levels of the path, in their order. */
	public List<CompetencyItem> getCompetencyItems() {
		if (competencyItems == null) {
			List<CompetencyItem> items = new ArrayList<>();
			// level_key breaks ties of position, so levels with an equal position keep a fixed
			// order.
			try (PreparedStatement ps = connection.prepareStatement("SELECT competency_id, level_key, name, level FROM certification_path_levels"
					+ " WHERE catalog_id = ? ORDER BY position, level_key")) {
				ps.setString(1, catalogId);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						items.add(new CompetencyItem(rs.getString(1), rs.getString(2), rs.getString(3), rs.getInt(4)));
					}
				}
			} catch (SQLException e) {
				throw new IllegalStateException("The levels of certification path " + catalogId + " can't be read", e);
			}
			// Immutable, so no caller can alter the cached list.
			competencyItems = ImmutableList.copyOf(items);
		}
		return competencyItems;
	}

	/** The learning items of the path, in the order of their levels. */
	public List<LearningRecord> getLearningRecords() {
		if (learningRecords == null) {
			List<LearningRecord> records = new ArrayList<>();
			// The JOIN drops items whose level key has no level in the same catalog. The order
			// follows getCompetencyItems, then the item's own position.
			try (PreparedStatement ps = connection.prepareStatement("SELECT i.learning_id, l.competency_id, i.level_key, i.check_type"
					+ " FROM certification_path_items i JOIN certification_path_levels l ON l.catalog_id = i.catalog_id AND l.level_key = i.level_key"
					+ " WHERE i.catalog_id = ? ORDER BY l.position, l.level_key, i.position")) {
				ps.setString(1, catalogId);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						// A null check type stays null, and such an item counts for no check. An
						// unknown name makes valueOf throw IllegalArgumentException, which is not
						// caught here.
						String checkType = rs.getString(4);
						records.add(new LearningRecord(rs.getString(1), rs.getString(2), rs.getString(3),
								checkType == null ? null : CheckType.valueOf(checkType)));
					}
				}
			} catch (SQLException e) {
				throw new IllegalStateException("The items of certification path " + catalogId + " can't be read", e);
			}
			learningRecords = ImmutableList.copyOf(records);
		}
		return learningRecords;
	}

	/** The keys of the path's levels, in their order. */
	public final List<String> getOrderedKeys() {
		// A new list on each call, so callers may change it.
		List<String> keys = new ArrayList<>();
		for (CompetencyItem item : getCompetencyItems()) {
			keys.add(item.getKey());
		}
		return keys;
	}

	/** The learning items of the path by the key they are placed at. */
	public final Multimap<String, LearningRecord> getRecordsByKey() {
		// LinkedListMultimap keeps insertion order, so the items at each key stay in path order. A
		// new map is built on each call.
		Multimap<String, LearningRecord> recordsByKey = LinkedListMultimap.create();
		for (LearningRecord record : getLearningRecords()) {
			recordsByKey.put(record.getKey(), record);
		}
		return recordsByKey;
	}

	/** Whether the path places the learning item as one checking the given type. */
	public final boolean hasCheckType(String learningId, CheckType checkType) {
		for (LearningRecord record : getLearningRecords()) {
			// True on the first fitting placement: an item placed several times counts if any of
			// its placements fits.
			if (record.getLearningId().equals(learningId) && checkType.accepts(record.getCheckType())) {
				return true;
			}
		}
		return false;
	}

	/** The name of the catalog attribute telling what a learning item checks. */
	public static String getAttributeName() {
		return CHECK_ATTRIBUTE;
	}

	/** The value of that attribute on an item a learner can retake: one that checks the recertification. */
	public static String getExpectedValue() {
		// This is the constant's name, the same form isEligibleCourse compares the attribute with.
		return CheckType.RECERTIFICATION.name();
	}

	/** Whether the catalog item's attribute (its own or inherited) names a check the given type takes. */
	protected final boolean isEligibleCourse(CatalogDao3 catalogDao, String catalogId, CheckType checkType) {
		// catalogId here is the parameter, the item checked, not the path's catalog field.
		String value = catalogDao.getAttribute(getAttributeName(), catalogId, true);
		// A value that names no CheckType, or no value at all, gives false.
		for (CheckType type : CheckType.values()) {
			if (type.name().equals(value)) {
				return checkType.accepts(type);
			}
		}
		return false;
	}

	/**
	 * Whether the session is open to the learner at the given time: it is shown then, and its course
	 * names no users or names the learner.
	 */
	protected final boolean isAccessible(CourseItem listener, UserAssignment assignment, ContextScope site, Timestamp now) {
		Range<Timestamp> visible = listener.getVisibleRange();
		// A session with no visible range counts as always shown.
		if (visible != null && !visible.contains(now)) {
			return false;
		}
		Course course = Course.find(connection, listener.getCourseId());
		// A course that can't be found closes the session. An empty user list opens it to
		// everyone.
		return course != null && (course.getUserIds().isEmpty() || course.getUserIds().contains(assignment.getUserId()));
	}

	/**
	 * The learners' course records (by learner, then by section key) reduced to the courses the path
	 * places: the records of other courses don't count toward its request.
	 */
	public Map<String, Map<String, com.lorlator.core.enrollment.CourseRecord>> apply(Map<String, Map<String, com.lorlator.core.enrollment.CourseRecord>> records) {
		// Matched against each record's courseId: only course ids placed in the path are kept.
		Set<String> placed = new HashSet<>();
		for (LearningRecord record : getLearningRecords()) {
			placed.add(record.getLearningId());
		}
		Map<String, Map<String, com.lorlator.core.enrollment.CourseRecord>> kept = new HashMap<>();
		for (Map.Entry<String, Map<String, com.lorlator.core.enrollment.CourseRecord>> user : records.entrySet()) {
			Map<String, com.lorlator.core.enrollment.CourseRecord> courses = new HashMap<>();
			for (Map.Entry<String, com.lorlator.core.enrollment.CourseRecord> course : user.getValue().entrySet()) {
				if (placed.contains(course.getValue().courseId)) {
					courses.put(course.getKey(), course.getValue());
				}
			}
			// Every learner stays in the result, possibly with an empty map. New maps are built,
			// so the input is left unchanged.
			kept.put(user.getKey(), courses);
		}
		return kept;
	}
}
