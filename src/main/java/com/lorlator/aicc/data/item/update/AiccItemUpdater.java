package com.lorlator.aicc.data.item.update;

import com.google.common.collect.Multimap;
import com.lorlator.appl.course.Course;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Fills in the AICC items of a course tree (those with an AICC group) the title of their AICC
 * course: the catalog course of the group's code (table courses).
 */
public class AiccItemUpdater {

	/** Sets on each item, listed under its AICC group, the title of the course of that code where the item has none. */
	public void update(final Multimap<String, Course> itemsByGroup, final Connection connection) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT title FROM courses WHERE code = ?")) {
			// asMap groups the items, so each code is queried once, however many items share it.
			for (final Map.Entry<String, java.util.Collection<Course>> entry : itemsByGroup.asMap().entrySet()) {
				ps.setString(1, entry.getKey());
				try (ResultSet rs = ps.executeQuery()) {
					// A code without a course leaves its items untitled. Where several rows match,
					// only the first counts.
					if (rs.next()) {
						for (final Course item : entry.getValue()) {
							// A title already set is kept.
							if (item.getTitle() == null) {
								item.setTitle(rs.getString(1));
							}
						}
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets on each entry, listed under its AICC resource (a course code), the title of the course of that code where the entry has none. */
	public void populate(final Multimap<String, com.lorlator.appl.course.Course2> entries, final Connection connection) {
		// Same lookup as update, for Course2 entries whose title is a public field.
		try (PreparedStatement ps = connection.prepareStatement("SELECT title FROM courses WHERE code = ?")) {
			for (final java.util.Map.Entry<String, java.util.Collection<com.lorlator.appl.course.Course2>> entry : entries.asMap().entrySet()) {
				ps.setString(1, entry.getKey());
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						for (final com.lorlator.appl.course.Course2 item : entry.getValue()) {
							if (item.title == null) {
								item.title = rs.getString(1);
							}
						}
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
