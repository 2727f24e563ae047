package com.lorlator.appl.course;

import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.ConnectionCourseSource;
import com.lorlator.appl.allocation.CourseSession;

import java.sql.Connection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A learning module made of several sessions or items: the sessions of its course.
 */
public class CompositeEnrollment extends Enrollment {

	/**
	 * Empty until loadParts runs. Every change below builds a new list, so a list returned earlier
	 * by getSessions is never changed here.
	 */
	private List<CourseSession> sessions = Collections.emptyList();

	@Override
	protected void loadParts(final Connection connection) {
		sessions = new ConnectionCourseSource(connection).getSessions(this);
	}

	/**
	 * A new session of the course, of that code (the id a request names it by) and status, with a
	 * new id; it is stored when saved.
	 */
	public CourseSession createSession(final Connection connection, final com.lorlator.core.RequestContext request,
			final String code, final com.lorlator.appl.allocation.EnrollmentStatus status, final Object template,
			final com.lorlator.core.ContextManager context) {
		final CourseSession session = new CourseSession(request.getIdGenerator().nextId(), getCourseId(), code, status, 0);
		session.setName(code);
		final List<CourseSession> all = new java.util.ArrayList<CourseSession>(sessions);
		all.add(session);
		sessions = all;
		return session;
	}

	/** Drops the session of that id from the sessions of the course. */
	public void removeSession(final String sessionId) {
		final List<CourseSession> all = new java.util.ArrayList<CourseSession>();
		for (final CourseSession session : sessions) {
			// Matches on getId, while findSession matches on getSessionId; every session with that
			// id is dropped.
			if (!session.getId().equals(sessionId)) {
				all.add(session);
			}
		}
		sessions = all;
	}

	/** Adds the session to the sessions of the course. */
	public void addSession(final CourseSession session) {
		final List<CourseSession> all = new java.util.ArrayList<CourseSession>(sessions);
		all.add(session);
		sessions = all;
	}

	/** The sessions of the course by code, in their order. */
	public Map<String, CourseSession> getSessionsByCode() {
		// A code seen twice keeps the later session but the earlier position, since a
		// LinkedHashMap keeps the first insertion order.
		final Map<String, CourseSession> byCode = new LinkedHashMap<String, CourseSession>();
		for (final CourseSession session : getSessions()) {
			byCode.put(session.getCode(), session);
		}
		return byCode;
	}

	public List<CourseSession> getSessions() {
		return sessions;
	}

	/** The session of the course with that id, or null. */
	public CourseSession findSession(final String sessionId) {
		for (CourseSession session : getSessions()) {
			// Sessions with a null session id never match, and neither does a null argument.
			if (session.getSessionId() != null && session.getSessionId().equals(sessionId)) {
				return session;
			}
		}
		return null;
	}

	/** The sessions of the course, by code. */
	@Override
	public Map<String, CourseItem> getItems() {
		// Keyed like getSessionsByCode: a duplicate code keeps the later session at the earlier
		// position.
		final Map<String, CourseItem> items = new LinkedHashMap<String, CourseItem>();
		for (CourseSession session : getSessions()) {
			items.put(session.getCode(), session);
		}
		return items;
	}

	/** The attempt limit of a course that may be attempted any number of times. */
	public static final int UNLIMITED = -1;

	/** Whether the module takes enrollments now: one of its sessions is within its registration window. */
	public boolean isOpen() {
		// One clock reading serves every session; with no sessions the module is closed.
		final java.sql.Timestamp now = com.lorlator.hierarchy.Clock.now();
		for (CourseSession session : getSessions()) {
			if (session.getWindow().isOpenAt(now)) {
				return true;
			}
		}
		return false;
	}

	/** The session of the module with that item id, or null. */
	public CourseItem findItem(final String itemId) {
		for (CourseSession session : getSessions()) {
			// Matches on getId, unlike findSession.
			if (session.getId() != null && session.getId().equals(itemId)) {
				return session;
			}
		}
		return null;
	}

	private String term;

	/** Where the module is held: the venue of its first session, or null. */
	public String getLocation() {
		return getSessions().isEmpty() ? null : getSessions().get(0).getVenue();
	}

	/** The term the module is offered in, where one is set. */
	public String getTerm() {
		return term;
	}

	/** The seats of all the module's sessions. */
	public int getMaxSeats() {
		// This is the sum of the capacities: sessions of 20 and 15 give 35, and no sessions give
		// 0.
		int seats = 0;
		for (CourseSession session : getSessions()) {
			seats += session.getCapacity();
		}
		return seats;
	}

	/** The seats still free in the module's sessions. */
	public int getAvailableSeats() {
		int seats = 0;
		for (CourseSession session : getSessions()) {
			// Summed like getMaxSeats: 12 and 0 seats left give 12.
			seats += session.getRemainingSeats();
		}
		return seats;
	}

	/** The room of the module: the facility of its first session, or null. */
	public String getRoom() {
		return getSessions().isEmpty() ? null : getSessions().get(0).getFacilityCode();
	}

	/** The policy of the module's groups: whether it applies, whether it is approved, its note. */
	private final Enrollment.Policy groupStatus = new Enrollment.Policy();
	/** Whether seats of the module's groups are shown available. */
	private boolean seatsAvailable;

	public Enrollment.Policy getGroupStatus() {
		return groupStatus;
	}

	public boolean getSeatsAvailable() {
		return seatsAvailable;
	}

	public void setSeatsAvailable(final boolean seatsAvailable) {
		this.seatsAvailable = seatsAvailable;
	}

	/** Whether a user must activate the enrollment before it counts. */
	private boolean activationRequired;

	public boolean isActivationRequired() {
		return activationRequired;
	}

	public void setActivationRequired(final boolean activationRequired) {
		this.activationRequired = activationRequired;
	}

	// The content a course document import gives the module: its path, its launchers and the step it launches at.
	private String contentPath;
	private final List<com.lorlator.adapters.courseware.resource.ResourceLauncher> launchers =
			new java.util.ArrayList<com.lorlator.adapters.courseware.resource.ResourceLauncher>();
	private int step;

	public void setContentPath(final String contentPath) {
		this.contentPath = contentPath;
	}

	public void addLauncher(final com.lorlator.adapters.courseware.resource.ResourceLauncher launcher) {
		// Every launcher added is kept in the order added, duplicates included.
		launchers.add(launcher);
	}

	public void setStep(final int step) {
		this.step = step;
	}

	/** Whether the content of the module may be downloaded. */
	private boolean downloadable;

	public void setDownloadable(final boolean downloadable) {
		this.downloadable = downloadable;
	}

	/** The export (launch) types that modules of the type offer. */
	public static com.lorlator.core.export.ExportTypeRegistry getExportTypes(final com.lorlator.appl.allocation.Module type) {
		return com.lorlator.core.export.ExportTypeRegistry.forType(type);
	}

	/** The factory of the export type of that number, for modules of the type. */
	public static com.lorlator.export.ExportHandlerFactory getExportFactory(final int exportType, final com.lorlator.appl.allocation.Module type) {
		return getExportTypes(type).getFactory(exportType);
	}

	/** Whether the item is listed in the catalog while it has no session open for enrollment. */
	private boolean visibleFlag;

	public boolean getVisibleFlag() {
		return visibleFlag;
	}

	public void setVisibleFlag(final boolean visibleFlag) {
		this.visibleFlag = visibleFlag;
	}
}
