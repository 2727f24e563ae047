package com.lorlator.appl.enrollment;

import com.google.common.base.Optional;
import com.lorlator.appl.CourseFilter;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * A course as the holder of its sessions: their ids, the sessions themselves by id, one of them,
 * and the type of the launcher its content starts with.
 */
public interface ContainerNode {

	List<String> getSessionIds(Connection connection);

	/**
	 * Absent rather than null where there is no such session, unlike getSession.
	 */
	Optional<CourseFilter> findSession(String sessionId);

	/**
	 * Keyed by session id.
	 */
	Map<String, CourseFilter> getSessions();

	/** The session of the given id; null where the course has none. */
	CourseFilter getSession(String sessionId);

	int getLauncherType();
}
