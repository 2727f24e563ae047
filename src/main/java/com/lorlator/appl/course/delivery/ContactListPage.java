/*
 * Loads the contacts in the constructor with one query chosen by the contact type, and keeps them
 * as name-and-e-mail pairs. getContacts exposes those pairs, and formatBody writes them as an
 * escaped table through appendTable. The course id and user come from the request through the
 * superclass, so the super call must run before the query.
 */
package com.lorlator.appl.course.delivery;

import com.lorlator.appl.AppArea;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The people of a course the signed-in learner can contact: its instructors (course_instructors),
 * or the other members of the learner's learning groups in the course (course_learning_groups),
 * each with name and e-mail address.
 */
public class ContactListPage extends LearningSpacePage {

	private static final String INSTRUCTORS_SQL = "SELECT u.first_name, u.last_name, u.email FROM course_instructors i "
			+ "JOIN users u ON u.user_id = i.user_id WHERE i.course_id = ? ORDER BY u.last_name, u.first_name";
	/**
	 * DISTINCT keeps a member who shares several groups with the learner from being listed once
	 * per group; the self-join stays within the same course and leaves the learner out.
	 */
	private static final String GROUP_MEMBERS_SQL = "SELECT DISTINCT u.first_name, u.last_name, u.email FROM course_learning_groups me "
			+ "JOIN course_learning_groups g ON g.group_id = me.group_id AND g.course_id = me.course_id "
			+ "JOIN users u ON u.user_id = g.user_id WHERE me.course_id = ? AND me.user_id = ? AND g.user_id <> me.user_id "
			+ "ORDER BY u.last_name, u.first_name";

	private final ContactType type;
	private final List<String[]> contacts = new ArrayList<String[]>();

	public ContactListPage(final TransactionContext context, final ContactType type, final AppArea area) {
		super(context, area);
		this.type = type;
		// Any type other than CONTACT_MY_INSTRUCTORS, including parts such as NEWS, falls through
		// to the group-members query, which also binds the user as its second parameter.
		final boolean instructors = type == ContactType.CONTACT_MY_INSTRUCTORS;
		try (PreparedStatement ps = context.getConnection().prepareStatement(instructors ? INSTRUCTORS_SQL : GROUP_MEMBERS_SQL)) {
			ps.setString(1, getCourseId());
			if (!instructors) {
				ps.setString(2, getUserId());
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// The name is the first and last name joined by a space, so a null first name
					// and a last name of Smith give "null Smith".
					contacts.add(new String[] { rs.getString(1) + " " + rs.getString(2), rs.getString(3) });
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public ContactType getType() {
		return type;
	}

	/** Name and e-mail address of each contact. */
	public List<String[]> getContacts() {
		return contacts;
	}

	@Override
	protected void formatBody(final ViewContext viewContext) {
		appendTable(viewContext, contacts, "noContacts");
	}
}
