package com.lorlator.appl.registry;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.catalog.InstructorInfo;
import com.lorlator.appl.catalog.dynamicattributes.AttributeDefinition;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.core.ContextManager;
import com.lorlator.view.catalog.attributes.AttributeLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The catalog's lookups of a site: the attributes defined for its items, its modules, the labels of
 * its difficulty levels and its instructors.
 */
public class CatalogRegistry {

	private final ContextManager context;

	public CatalogRegistry(final ContextManager context) {
		this.context = context;
	}

	/** The attributes defined for the scope (the active ones; includeInactive is kept for callers that ask for all). */
	public AttributeDefinition getAttributeDefinition(final AttributeScope scope, final Connection connection, final boolean includeInactive) {
		return new AttributeDefinition(AttributeLoader.loadAttributes(connection, context, null, scope));
	}

	/**
	 * Each call returns a new view. All views share this registry's context.
	 */
	public Enrollments getEnrollments() {
		return new Enrollments();
	}

	public Levels getLevels() {
		return new Levels();
	}

	public Instructors getInstructors() {
		return new Instructors();
	}

	/** The modules of the catalog. */
	public final class Enrollments {

		/** The module with that id; null where there is none. */
		public Enrollment find(final Connection connection, final String id) {
			// Uses the caller's connection, which the caller keeps and closes. Levels and
			// Instructors open and close their own.
			return Enrollment.find(connection, id);
		}
	}

	/** The difficulty levels of the catalog's courses (table course_levels). */
	public final class Levels {

		/** The message key of each level's label, by level number. */
		public Map<Integer, String> getLabels() {
			final Map<Integer, String> labels = new LinkedHashMap<Integer, String>();
			// Try-with-resources closes the result set, the statement and the connection, even
			// when reading fails.
			try (Connection connection = context.getConnection();
					PreparedStatement ps = connection.prepareStatement("SELECT level_no, label_key FROM course_levels ORDER BY level_no");
					ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// The LinkedHashMap keeps the level_no order. A repeated level keeps its first
					// position but takes the later label.
					labels.put(rs.getInt(1), rs.getString(2));
				}
			} catch (SQLException e) {
				// SQLException is rethrown unchecked, so callers see no checked exception.
				throw new IllegalStateException(e);
			}
			return labels;
		}
	}

	/** The instructors of the catalog's courses (table catalog_instructors). */
	public final class Instructors {

		/** Every instructor, by key. */
		public Map<String, InstructorInfo> getAll() {
			final Map<String, InstructorInfo> all = new LinkedHashMap<String, InstructorInfo>();
			try (Connection connection = context.getConnection();
					PreparedStatement ps = connection.prepareStatement("SELECT instructor_key, name, image_url FROM catalog_instructors ORDER BY name");
					ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Keyed by instructor_key in name order. A repeated key keeps its first
					// position with the later row's values.
					all.put(rs.getString(1), new InstructorInfo(rs.getString(1), rs.getString(2), rs.getString(3)));
				}
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
			return all;
		}
	}
}
