/*
 * Finds sessions of courses in a user's course tree whose ranges overlap a given course's range,
 * for the schedule conflict check. The constructor reads the tree once, and only when that check
 * is enabled and a user is given; otherwise findTranscripts returns null. A lookup walks every
 * item in the tree and loads each item's courses through AssignmentLoader on the shared
 * connection. It keeps the codes of items with at least one overlapping course and loads their
 * sessions through ConnectionCourseSource.
 */
package com.lorlator.appl.transcript;

import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.CourseItemTree;
import com.lorlator.appl.allocation.AssignmentLoader;
import com.lorlator.appl.allocation.ConnectionCourseSource;
import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class TranscriptBuilder extends AbstractOverlapChecker {

	private final CourseItemTree cache;
	/**
	 * Shared by every load this class makes; it is neither opened nor closed here.
	 */
	private final Connection connection;

	public TranscriptBuilder(
			ContextManager context, 
			Connection connection, 
			User user) {
		super();
		
		this.connection = connection;
		if (context.getSettings().isScheduleConflictCheckEnabled()) {
			if (user != null) {
				this.cache = user.getCourseTree(context, context.getCatalogScope());
				return;
			}
		}
		cache = null;
	}

	public List<CourseSession> findTranscripts(String uniqueId, Course course) {
		return findTranscripts(uniqueId, course, false);
	}
	
	/**
	 * Returns null, not an empty list, when there is no tree, or when uniqueId names a course that
	 * needs session selection and either selectSessionOnly is false or the course's status is not
	 * SELECT_SESSION_NEEDED.
	 */
	public List<CourseSession> findTranscripts(String uniqueId, Course course, boolean selectSessionOnly) {
		if (cache == null) {
			return null;
		}
		
		if (hasSessionNeeded(uniqueId)) {
		    if (!selectSessionOnly) {
		        return null;
		    }
		    
			// Looks the course up again, since hasSessionNeeded returns only a flag.
			com.lorlator.appl.course.Course parent = cache.findItemByCode(connection, uniqueId);
			if (parent == null) {
				return null;
			}
			if (parent.getStatus() != CourseStatus.SELECT_SESSION_NEEDED) {
				return null;
			}
		}
		
		Set<String> codes = Sets.newHashSet();
		// Every item in the tree is scanned, whatever uniqueId is.
		List<com.lorlator.appl.course.Course> items = cache.getItems(connection, false);
		// One load covers all item codes, keyed by code, so the loop below runs no query per item.
		Multimap<String, Course> courses = collectKeys(items);
		for (com.lorlator.appl.course.Course item : items) {
			if (hasMatchingRange(course, item, courses)) {
				codes.add(item.getCode());
			}
		}
		
		// Codes are held in a set, so an item code listed twice is loaded once.
		return new ConnectionCourseSource(connection).loadSessions(codes, false);
		
	}

	private Multimap<String, Course> collectKeys(List<com.lorlator.appl.course.Course> items) {
		List<String> keys = Lists.newArrayList();
		for (com.lorlator.appl.course.Course item : items) {
			keys.add(item.getCode());
		}
		return new AssignmentLoader(connection).loadCourses(keys);
	}

	/**
	 * False when the code is absent from the tree; otherwise the course decides, given the
	 * connection and the tree.
	 */
	private boolean hasSessionNeeded(String courseCode) {
		com.lorlator.appl.course.Course course = cache.findItemByCode(connection, courseCode);
		if (course == null) {
			return false;
		}
		return course.needsSessionSelection(connection, cache);
	}

	/**
	 * True on the first course of the item whose range overlaps the given course's range; the
	 * given course must be non-null because its range is read.
	 */
	private boolean hasMatchingRange(Course course, com.lorlator.appl.course.Course item, Multimap<String, Course> courses) {
		Collection<Course> sessions = courses.get(item.getCode());
		if (sessions != null) { 
			for (Course session : sessions) {
				if (overlaps(course.getRange(), session.getRange())) {
					return true;
				}
			}
		}
		return false;
	}

	

	/**
	 * Null when the constructor did not read a tree.
	 */
	public CourseItemTree getCourseSource() {
		return cache;
	}

}
