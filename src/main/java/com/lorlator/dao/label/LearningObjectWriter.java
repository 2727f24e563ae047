package com.lorlator.dao.label;

import com.google.common.collect.Multimap;
import com.lorlator.appl.course.Course;
import com.lorlator.dao.binders.LearningObjectType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/** Fills in course tree items the title of their course's language bundle (table language_bundle_text). */
public class LearningObjectWriter {

	private final Connection connection;
	private final LearningObjectType type;

	public LearningObjectWriter(final Connection connection, final LearningObjectType type) {
		this.connection = connection;
		this.type = type;
	}

	/** Sets on each item, listed under its course code, the name of its language bundle where one is stored. */
	public void update(final Multimap<String, Course> itemsByCourse) {
		// The statement is prepared once and re-bound for each course code. Only the first row is
		// read, so the highest parent_flag wins, and among equal flags the lowest language_id.
		try (PreparedStatement ps = connection.prepareStatement("SELECT field_value FROM language_bundle_text"
				+ " WHERE object_type = ? AND object_id = ? AND field_name = 'title' ORDER BY parent_flag DESC, language_id")) {
			for (final Map.Entry<String, java.util.Collection<Course>> entry : itemsByCourse.asMap().entrySet()) {
				// object_type is matched against the enum constant's name, so renaming a constant
				// changes which rows match.
				ps.setString(1, type.name());
				ps.setString(2, entry.getKey());
				try (ResultSet rs = ps.executeQuery()) {
					// A course with no title row leaves its items as they were.
					if (rs.next()) {
						for (final Course item : entry.getValue()) {
							// Every item under one course code gets the same title.
							item.setLanguageName(rs.getString(1));
						}
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets on each entry, listed under its language bundle, the title stored for that bundle. */
	public void populate(final Multimap<String, com.lorlator.appl.course.Course2> entries) {
		// Same query and same first-row rule as update.
		try (PreparedStatement ps = connection.prepareStatement("SELECT field_value FROM language_bundle_text WHERE object_type = ? AND object_id = ? AND field_name = 'title' ORDER BY parent_flag DESC, language_id")) {
			for (final java.util.Map.Entry<String, java.util.Collection<com.lorlator.appl.course.Course2>> entry : entries.asMap().entrySet()) {
				ps.setString(1, type.name());
				ps.setString(2, entry.getKey());
				try (ResultSet rs = ps.executeQuery()) {
					// An entry with no stored title keeps its current one.
					if (rs.next()) {
						for (final com.lorlator.appl.course.Course2 item : entry.getValue()) {
							item.setLocalizedTitle(rs.getString(1));
						}
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
