/*
 * A learner's progress on a learning item. User, status and start time are fixed at construction,
 * while completion, due and last-access times, attribute maps, children and path IDs are set
 * afterwards through setters. Children map learning IDs to nested Progress records, which
 * LearnerProgress.applySubstitute looks up. A static session key is shared by the whole class
 * rather than held per instance, and is reset to null when the class loads. STATUS_FUNCTION
 * exposes getStatus as a Guava Function for transforming collections.
 */
package com.lorlator.appl.ab.progress;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * Progress of a learner on a learning item.
 */
public class Progress {

	public static final Function<Progress,SessionMatcher> STATUS_FUNCTION =
	  new Function<Progress,SessionMatcher>() {
		  public SessionMatcher apply(Progress p) {
			  return p.getStatus();
		  }
	};

	/**
	 * One value for the whole class, read and written only through the static accessors below.
	 */
	private static String sessionKey;

	static {
		setSessionKey(null);
	}

	final String userId;
	final SessionMatcher status;
	final Timestamp startTime;

	Timestamp completedTime;
	Timestamp dueTime;
	Timestamp lastAccessTime;
	/**
	 * These maps stay null until a setter runs, and the getters return them as stored, so callers
	 * must handle null.
	 */
	Map<String,String> attributes;
	Map<String,String> extraAttributes;
	Map<String,Progress>children;

	// path element IDs
	List<String> pathIds;

//-------------------------------------------------------------------------
	public Progress(String userId,
					  SessionMatcher status, 
					  Timestamp startTime) {
		this.userId = userId;
		this.status = status;
		this.startTime = startTime;
	}
//-------------------------------------------------------------------------
	public String getUserId() {
		return userId;
	}
//-------------------------------------------------------------------------
	/**
	 * @return the status of this progress
	 */
	public SessionMatcher getStatus() {
		return status;
	}
//-------------------------------------------------------------------------
	public Timestamp getStartTime() {
		return startTime;
	}
//-------------------------------------------------------------------------
	/**
	 * @return additional attributes
	 */
	public Map<String,String> getAttributes() {
		return attributes;
	}
//-------------------------------------------------------------------------
	/**
	 * @param attributes the additional attributes
	 */
	public void setAttributes(Map<String,String> attributes) {
		this.attributes = attributes;
	}
//-------------------------------------------------------------------------
	/**
	 * @return extra attributes
	 */
	public Map<String,String> getExtraAttributes() {
		return extraAttributes;
	}
//-------------------------------------------------------------------------
	/**
	 * @return map of child progress objects, keyed on learning ID
	 */
	public Map<String,Progress> getChildren() {
		return children;
	}
//-------------------------------------------------------------------------
	public void setChildren(Map<String,Progress> children) {
		// Stores the given map itself; its keys are the learning IDs that
		// LearnerProgress.applySubstitute uses for lookup.
		this.children = children;
	}
//-------------------------------------------------------------------------
	/**
	 * @param a map of extra attributes
	 */
	public void setExtraAttributes(Map<String,String> a) {
		extraAttributes = a;
	}
//-------------------------------------------------------------------------
	public boolean isFinished() {
		// Both COMPLETED and COMPLETED_BY_SUBSTITUTE count as finished, and they are compared by
		// reference.
		return SessionMatcher.COMPLETED == status ||
				 SessionMatcher.COMPLETED_BY_SUBSTITUTE == status;
	}
//-------------------------------------------------------------------------

	public List<String> getPathIds() {
		return pathIds;
	}
//-------------------------------------------------------------------------
	public void setPathIds(List<String> pathIds) {
		this.pathIds = pathIds;
	}
//-------------------------------------------------------------------------
	public void setCompletedTime(Timestamp t) {
		completedTime = t;
	}
//-------------------------------------------------------------------------
	public Timestamp getCompletedTime() {
		return completedTime;
	}
//-------------------------------------------------------------------------
	/**
	 * Return the earliest (non-null) Timestamp of the completed and start time
	 * @return the earliest timestamp
	 */
	public Timestamp getEarliestTime() {
		// nullsLast makes min pass over a null. For example, no completed time and a 09:00 start
		// give 09:00, and two nulls give null.
		return Ordering.<Timestamp>natural().nullsLast()
				.min(completedTime, startTime);
	}
//-------------------------------------------------------------------------
	public Timestamp getDueTime() {
		return dueTime;
	}
//-------------------------------------------------------------------------
	public void setDueTime(Timestamp t) {
		dueTime = t;
	}
//-------------------------------------------------------------------------
	public Timestamp getLastAccessTime() {
		return lastAccessTime;
	}
//-------------------------------------------------------------------------
	public void setLastAccessTime(Timestamp t) {
		lastAccessTime = t;
	}
//-------------------------------------------------------------------------
	public static void setSessionKey(String sessionKey) {
		Progress.sessionKey = sessionKey;
	}
//-------------------------------------------------------------------------
	public static String getSessionKey() {
		return Progress.sessionKey;
	}
//-------------------------------------------------------------------------
}
