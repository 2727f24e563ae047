package com.lorlator.dao.content;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;
import com.lorlator.appl.language.ActionMetadata;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The language bundles of courses (learning objects): a bundle's name is its course id, its key and
 * description its language.
 */
public class LearningObjectContentDao extends BundleDao<LearningObjectContent> {

	public LearningObjectContentDao(Connection connection) {
		super(connection);
	}

	@Override
	protected ObjectType getObjectType() {
		return ObjectType.LEARNING_OBJECT;
	}

	@Override
	protected LearningObjectContent newBundle(String courseId, String language, boolean parent, Integer position) {
		// The course id becomes the bundle's name; the language serves as both key and
		// description.
		return new LearningObjectContent(courseId, language, language, parent, position, null);
	}

	/** Copies the title and description of the course's parent bundle to the course. */
	public void updateCourse(LearningObjectContent bundle) {
		// The course row is found by the bundle's name; if no course matches, no row changes and
		// nothing signals it.
		String sql = "UPDATE courses SET title = ?, description = ? WHERE course_id = ?";
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			ps.setString(1, bundle.getTitle());
			ps.setString(2, bundle.getDescription5());
			ps.setString(3, bundle.getName());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The summaries of the courses' bundles of the given bundle ids, by bundle id. */
	public ImmutableMap<String, ActionMetadata> findMetadata(Collection<String> courseIds, Collection<String> bundleIds) {
		Map<String, ActionMetadata> map = new LinkedHashMap<String, ActionMetadata>();
		// All bundles of the courses are loaded, then filtered in memory; a Set of bundle ids
		// keeps each contains() cheap.
		for (LearningObjectContent bundle : findByObjects(courseIds)) {
			if (bundleIds.contains(bundle.getBundleId())) {
				// Where two bundles share a bundle id, the later one replaces the earlier. Load
				// order is kept through copyOf.
				map.put(bundle.getBundleId(), toMetadata(bundle));
			}
		}
		return ImmutableMap.copyOf(map);
	}

	/** The summaries of the courses' bundles in the given languages, by course id and language. */
	public ImmutableTable<String, String, ActionMetadata> findMetadataTable(Collection<String> courseIds, Collection<String> languages) {
		ImmutableTable.Builder<String, String, ActionMetadata> table = ImmutableTable.builder();
		for (LearningObjectContent bundle : findByObjects(courseIds)) {
			if (languages.contains(bundle.getLanguage())) {
				// ImmutableTable's build() throws if a course has two bundles in the same
				// language.
				table.put(bundle.getCourseId(), bundle.getLanguage(), toMetadata(bundle));
			}
		}
		return table.build();
	}

	/**
	 * The course's summary is built from the bundle's title, description, objectives and keywords,
	 * and marks whether it is the parent bundle.
	 */
	private static ActionMetadata toMetadata(LearningObjectContent bundle) {
		return new ActionMetadata(bundle.getCourseId(), bundle.getTitle(), bundle.getDescription5(), bundle.getObjectives(),
				bundle.getKeywords(), bundle.getBundleId(), bundle.getLanguage(), bundle.isParent());
	}
}
