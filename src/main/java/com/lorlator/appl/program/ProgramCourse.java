package com.lorlator.appl.program;

import com.lorlator.appl.Course;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment2.LearningSession;
import com.lorlator.appl.user.User;
import com.lorlator.dao.session.SessionRecord;

import java.sql.Connection;

import java.util.HashMap;
import java.util.Map;

/** A course that is a program: its sessions are program sessions whose modules learners enroll into. */
public class ProgramCourse extends Course {

	/**
	 * Keyed by session id; adding a second session with the same id replaces the first.
	 */
	private final Map<String, LearningSession> sessionPrograms = new HashMap<String, LearningSession>();
	private final Map<String, String> programSettings = new HashMap<String, String>();

	public ProgramCourse(String id) {
		super(id);
	}

	/** The program session of the given id; null if the program has none. */
	public LearningSession findSessionProgram(String sessionId) {
		return sessionPrograms.get(sessionId);
	}

	public void addSessionProgram(LearningSession session) {
		sessionPrograms.put(session.getId(), session);
	}

	/** The program's settings its modules' enrollments take. */
	public Map<String, String> getProgramSettings() {
		// The live map, not a copy; callers' changes show in the course.
		return programSettings;
	}

	/** A module that is itself a program is taken as one (the root learning type). */
	@Override
	public SessionRecord loadSessionRecord(User learner, String sessionId, Connection connection) {
		// Built from the session id alone. The learner and connection are not used, and nothing is
		// read.
		return new SessionRecord(sessionId, Module.ROOT);
	}
}
