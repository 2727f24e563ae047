package com.lorlator.session.user;

import com.lorlator.appl.user.name.NameFormat;

import java.io.Serializable;

/**
 * The viewing user's side of a lookup: how the names of the records a reference points to are
 * shown to that user.
 */
public class UserContext implements Serializable {
	private static final long serialVersionUID = 1L;

	private final NameFormat nameFormat;

	public UserContext(NameFormat nameFormat) {
		this.nameFormat = nameFormat;
	}

	public NameFormat getNameFormat() {
		return nameFormat;
	}

	/** The access rights granted in this context; none unless added. */
	private final transient java.util.Set<com.lorlator.appl.settings.Permission> accessRights = new java.util.HashSet<>();

	public java.util.Set<com.lorlator.appl.settings.Permission> getAccessRights() {
		return accessRights;
	}

	/** The courses this user's context has loaded, by course id. */
	private final transient java.util.Map<String, com.lorlator.appl.Course> courses = new java.util.concurrent.ConcurrentHashMap<>();

	/** Whether every one of the courses with the given ids is already loaded in this context. */
	public boolean isCached(java.util.List<String> courseIds) {
		// An empty list always counts as cached.
		return courses.keySet().containsAll(courseIds);
	}

	/** The course with the given id, loaded once and then kept in this context. */
	public com.lorlator.appl.Course load(java.sql.Connection connection, String courseId) {
		// computeIfAbsent loads each id at most once per context. A null from Course.load stores
		// nothing, so the next call loads again.
		return courses.computeIfAbsent(courseId, id -> com.lorlator.appl.Course.load(connection, id));
	}

	/** Restores the transient state, which is not carried through serialization. */
	private Object readResolve() {
		// Transient fields would be null after deserialization. A new instance gives empty rights
		// and courses; none of the old ones carry over.
		return new UserContext(nameFormat);
	}
}
