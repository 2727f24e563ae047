package com.lorlator.dao.appl.course;

import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.enrollment.CourseSection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The sections (modules) of a course session (table course_module_section).
 */
public class CourseModuleDao {

	private final Connection connection;

	public CourseModuleDao(Connection connection) {
		this.connection = connection;
	}

	/** The sections of the session of the course, without a category. */
	public static List<CourseSection> findSections(Connection connection, String courseId, String sessionId) {
		// There is no ORDER BY, so the sections come in whatever order the database returns. The
		// category is always null.
		List<CourseSection> sections = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT section_id, section_name, subject_code, course_number FROM course_module_section"
						+ " WHERE course_id = ? AND session_id = ?")) {
			ps.setString(1, courseId);
			ps.setString(2, sessionId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					sections.add(new CourseSection(rs.getString(1), rs.getString(2), rs.getString(3),
							rs.getString(4), null));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return sections;
	}

	/** Removes the sections of the session of the course. */
	public void delete(String sessionId, String courseId) {
		try (PreparedStatement ps = connection.prepareStatement(
				"DELETE FROM course_module_section WHERE session_id = ? AND course_id = ?")) {
			ps.setString(1, sessionId);
			ps.setString(2, courseId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** The requirements of the item of the module (table module_item_requirements), the inactive ones too unless activeOnly. */
	public static List<CourseItem> getRequirements(Connection connection, String moduleCode, String itemCode, boolean activeOnly) {
		List<CourseItem> requirements = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT required_module_code, required_item_code, inactive"
				+ " FROM module_item_requirements WHERE module_code = ? AND item_code = ?" + (activeOnly ? " AND inactive = FALSE" : ""))) {
			ps.setString(1, moduleCode);
			ps.setString(2, itemCode);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					requirements.add(CourseItem.requirement(rs.getString(1), rs.getString(2), rs.getBoolean(3)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return requirements;
	}

	/** The item of the module and all the items it requires, through their own requirements, each once. */
	public static List<CourseItem> getRequiredItems(Connection connection, String moduleCode, String itemCode) {
		List<CourseItem> items = new ArrayList<>();
		// Each key joins the module and item codes with a tab, so ("a","bc") and ("ab","c") stay
		// distinct, provided the codes hold no tab.
		Set<String> seen = new HashSet<>();
		Deque<CourseItem> open = new ArrayDeque<>();
		// The starting item is built as active and is always the first item returned.
		open.add(CourseItem.requirement(moduleCode, itemCode, false));
		while (!open.isEmpty()) {
			// Polling from the front makes this breadth-first, so nearer requirements come first.
			// A cycle ends because a pair already seen is not expanded again. There is one query
			// per distinct item.
			CourseItem item = open.poll();
			if (seen.add(item.getModuleCode() + "\t" + item.getItemCode())) {
				items.add(item);
				// Only active requirements are followed, so an inactive one never pulls in its own
				// requirements.
				open.addAll(getRequirements(connection, item.getModuleCode(), item.getItemCode(), true));
			}
		}
		return items;
	}

	/** The modules of the course (courses whose parent it is) but the one excluded (where one is named). */
	public static List<CourseItem> findModules(Connection connection, String courseId, String excludedId) {
		List<CourseItem> modules = new ArrayList<>();
		for (String id : queryIds(connection, "SELECT course_id FROM courses WHERE parent_id = ? ORDER BY course_id", courseId)) {
			// A null excludedId equals no id, so every module is returned.
			if (!id.equals(excludedId)) {
				// The id serves as both the item's code and its course id.
				CourseItem item = new CourseItem(id, false, false);
				item.setCourseId(id);
				modules.add(item);
			}
		}
		return modules;
	}

	/** The modules the items of the course require (table module_item_requirements), active ones. */
	public static List<CourseItem> findModulesFor(com.lorlator.core.ContextManager context, Connection connection, String courseId) {
		List<CourseItem> modules = new ArrayList<>();
		for (String id : queryIds(connection,
				"SELECT DISTINCT required_module_code FROM module_item_requirements WHERE module_code = ? AND inactive = FALSE", courseId)) {
			CourseItem item = new CourseItem(id, false, false);
			item.setCourseId(id);
			modules.add(item);
		}
		return modules;
	}

	/** The courses the course requires to be finished first (table course_prerequisites). */
	public static List<String> findChildCodes(com.lorlator.core.ContextManager context, Connection connection, String courseId) {
		return queryIds(connection, "SELECT required_code FROM course_prerequisites WHERE course_code = ? ORDER BY required_code", courseId);
	}

	/**
	 * The SQL must have exactly one placeholder, which is bound to courseId.
	 */
	private static List<String> queryIds(Connection connection, String sql, String courseId) {
		List<String> ids = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, courseId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return ids;
	}
}
