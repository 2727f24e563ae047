package com.lorlator.dao.appl.course;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.lorlator.reminder.mail.MailMessage;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

/**
 * The mail messages of the courses of an item (table course_mail_message), in a locale.
 */
public class CourseMultimapDao {

	private final Connection connection;

	public CourseMultimapDao(Connection connection) {
		this.connection = connection;
	}

	/** The messages of the item's courses in the locale, keyed by course id and message type. */
	public Multimap<Pair<String, String>, MailMessage> loadCourseMultimap(String key, Locale locale) {
		// ArrayListMultimap keeps several messages under one (course, type) pair, in row order.
		Multimap<Pair<String, String>, MailMessage> messages = ArrayListMultimap.create();
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT course_id, message_type, subject, body, address, level_id, priority FROM course_mail_message"
						+ " WHERE item_key = ? AND locale = ?")) {
			ps.setString(1, key);
			// Locale.toString gives forms like "en_US", or "en" for a language alone. The stored
			// locale must match that underscore form.
			ps.setString(2, locale.toString());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					messages.put(Pair.of(rs.getString(1), rs.getString(2)),
							new MailMessage(rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), rs.getInt(7)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return messages;
	}
}
