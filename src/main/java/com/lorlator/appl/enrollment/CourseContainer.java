package com.lorlator.appl.enrollment;

import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.Module;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A learning module that holds courses: a program or learning path. Its courses come in groups
 * (table learning_path_items), each item naming a course and, where one is set, its session.
 */
public class CourseContainer extends Enrollment {

	/**
	 * Insertion order is kept, so groups come out in the order the query sorts them, by group_id.
	 */
	private final Map<String, Group> groups = new LinkedHashMap<String, Group>();

	@Override
	protected void loadParts(final Connection connection) {
		// Sorting by group, then item order, lets each item be appended to its group already in
		// place.
		try (PreparedStatement ps = connection.prepareStatement("SELECT group_id, course_id, session_id FROM learning_path_items "
				+ "WHERE module_id = ? ORDER BY group_id, item_order")) {
			ps.setString(1, getId());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// A group is created on the first row that names it.
					Group group = groups.get(rs.getString(1));
					if (group == null) {
						group = new Group();
						// Rows are added to any groups already held, so the parts are meant to be
						// loaded once per instance.
						groups.put(rs.getString(1), group);
					}
					final CourseItem item = new CourseItem();
					item.setCourseId(rs.getString(2));
					// The session id may be null where the item names a course only.
					item.setSessionId(rs.getString(3));
					group.items.add(item);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// Read after the items; stays true unless another module lists this course.
		root = loadRoot(connection, getCourseId(), getId());
	}

	/** A module that holds courses is a learning path. */
	@Override
	public Module getModule() {
		return Module.LEARNING_PATH;
	}

	/** The ids of the groups, in order. */
	public Collection<String> getGroupIds() {
		return groups.keySet();
	}

	public Group getGroup(final String id) {
		return groups.get(id);
	}

	/** A group of the courses of the path. */
	public static final class Group {

		private final List<CourseItem> items = new ArrayList<CourseItem>();

		public List<CourseItem> getItems() {
			return items;
		}
	}

	/**
	 * The session of the learning path with that id: none, as a learning path holds courses and
	 * their sessions, not sessions of its own.
	 */
	public CourseSession findSession(final String sessionId) {
		// Always null for a learning path.
		return null;
	}

	/**
	 * The item of the path with that id: none, as the items of a learning path are courses, not
	 * sessions of its own (see findSession).
	 */
	public com.lorlator.appl.CourseItem findItem(final String itemId) {
		// Always null, through findSession.
		return findSession(itemId);
	}

	/** Whether the path stands at the root: no other learning path holds it as an item. */
	public boolean getRoot() {
		return root;
	}

	/**
	 * True until loadParts reads it from the items of other modules.
	 */
	private boolean root = true;

	private static boolean loadRoot(final Connection connection, final String courseId, final String moduleId) {
		// Matching is by this path's course id; any row of another module makes it not a root.
		try (PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM learning_path_items WHERE course_id = ? AND module_id <> ?")) {
			ps.setString(1, courseId);
			ps.setString(2, moduleId);
			try (ResultSet rs = ps.executeQuery()) {
				return !rs.next();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private String handlerKey;
	private String handlerTitle;
	private String handlerState;

	/** The handler that runs the path's items: its key, title and state, where the path names one. */
	public String getHandlerKey() {
		return handlerKey;
	}

	public String getHandlerTitle() {
		return handlerTitle;
	}

	public String getHandlerState() {
		return handlerState;
	}

	/** Whether the path is open to enrollment. */
	private boolean open;
	/** Whether seats of the path's schedule are shown available. */
	private boolean seatsAvailable;
	/** The policy of the path's schedule: whether it applies, whether it is approved, its note. */
	private final Enrollment.Policy schedule = new Enrollment.Policy();

	public boolean getOpen() {
		return open;
	}

	public void setOpen(final boolean open) {
		this.open = open;
	}

	public boolean getSeatsAvailable() {
		return seatsAvailable;
	}

	public void setSeatsAvailable(final boolean seatsAvailable) {
		this.seatsAvailable = seatsAvailable;
	}

	public Enrollment.Policy getSchedule() {
		return schedule;
	}

	/** The item of the path's groups with that id; null where none has it. */
	public CourseItem getCourseItem(final String itemId) {
		for (Group group : groups.values()) {
			for (CourseItem item : group.getItems()) {
				// Items with no id are passed over, so a null itemId finds nothing.
				if (item.getId() != null && item.getId().equals(itemId)) {
					return item;
				}
			}
		}
		return null;
	}

	/** The sessions the path's items name, by id, as getChoiceIds last loaded them. */
	private final Map<String, CourseSession> sessions = new LinkedHashMap<String, CourseSession>();

	/**
	 * The ids of the sessions the path's items name that a user may choose: the active ones and those
	 * of the further statuses given, in the order of the path's groups. The sessions stay loaded for getSession.
	 */
	public List<String> getChoiceIds(final Connection connection, final Collection<com.lorlator.appl.allocation.EnrollmentStatus> statuses,
			final com.lorlator.appl.user.User user, final com.lorlator.dao.binding.LearningObject bundle) {
		final List<String> ids = new ArrayList<String>();
		final com.lorlator.appl.allocation.ConnectionCourseSource source = new com.lorlator.appl.allocation.ConnectionCourseSource(connection);
		for (Group group : groups.values()) {
			for (CourseItem item : group.getItems()) {
				// Items naming no session are skipped, and a session named by two items is listed
				// once.
				if (item.getSessionId() == null || ids.contains(item.getSessionId())) {
					continue;
				}
				// All sessions of the item's course are read and only the one the item names is
				// taken.
				for (CourseSession session : source.getSessions(item.getCourseId())) {
					if (item.getSessionId().equals(session.getId())
							&& (session.getStatus() == com.lorlator.appl.allocation.EnrollmentStatus.ACTIVE || statuses.contains(session.getStatus()))) {
						sessions.put(session.getId(), session);
						ids.add(session.getId());
					}
				}
			}
		}
		return ids;
	}

	/** The session of that id among those getChoiceIds loaded; null where none has it. */
	public CourseSession getSession(final String sessionId) {
		return sessions.get(sessionId);
	}

	/** Whether users enroll in the path themselves, without approval: it is open to enrollment. */
	public boolean isOpenEnrollment() {
		// The same flag as getOpen.
		return open;
	}

	/** Whether users may enroll in the container's items. */
	private EnrollmentState enrollmentState = EnrollmentState.ENABLED;

	public EnrollmentState getEnrollmentState() {
		return enrollmentState;
	}

	public void setEnrollmentState(final EnrollmentState enrollmentState) {
		this.enrollmentState = enrollmentState;
	}
}
