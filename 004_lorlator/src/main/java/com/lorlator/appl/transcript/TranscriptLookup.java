package com.lorlator.appl.transcript;

import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.course.CourseCache;
import com.lorlator.appl.course.CourseItem;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment.EnrollmentLookup;
import com.lorlator.appl.enrollment.ScheduleEntry;
import com.lorlator.appl.enrollment.ScheduleLookup;
import com.lorlator.appl.enrollment.SectionEnrollment;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

/**
 * Looks up section enrollments for a user.
 */
public class TranscriptLookup extends StudentRecord
{
	private final Connection connection;
	private final CourseCache courses;

	/**
	 * The course cache stays null when the feature is disabled or no user is given.
	 */
	public TranscriptLookup(ContextManager sessionContext, Connection conn, User user)
	{
		// The cache is fetched once here, so a later settings change has no effect on this
		// instance.
		connection = conn;
		// A null cache makes listTranscriptsFiltered return null, so callers must handle null as
		// well as an empty list.
		courses = ((sessionContext.getSettings().isSessionEnrollmentEnabled()) && (user != null) ? user.getCourseCache(sessionContext, sessionContext.getScope()) : null);
	}

	/**
	 * @param userKey
	 *            a userKey
	 * @param query
	 *            an entry criteria
	 * @return the matching enrollments, or NULL if not available
	 */
	public List<SectionEnrollment> listTranscripts(String userKey, ScheduleEntry query)
	{
		return listTranscriptsFiltered(userKey, query, false);
	}

	/**
	 * @param userKey
	 *            a String
	 * @param filter
	 *            an entry criteria
	 * @param include
	 *            if a session is pending for the key, still continue when the item needs a session selection
	 * @return the matching enrollments, or NULL if not available
	 */
	public List<SectionEnrollment> listTranscriptsFiltered(String userKey, ScheduleEntry filter, boolean include)
	{
		// Null means no lookup was possible; an empty result comes from EnrollmentLookup when no
		// offering matches.
		if (courses == null)
		{
			return null;
		}
		// A pending session blocks the lookup unless include is set and the user's item still
		// needs a session chosen.
		if (hasPendingSession(userKey))
		{
			if (!include)
			{
				return null;
			}
			// This repeats the getItem call that hasPendingSession already made for the same key.
			CourseItem item = courses.getItem(connection, userKey);
			if (item == null)
			{
				return null;
			}
			if (item.getStatus() != CourseStatus.SELECT_SESSION_NEEDED)
			{
				return null;
			}
		}
		Set<String> offeringIds = Sets.newHashSet();
		// The schedule entries for all items are fetched in one query before the loop, instead of
		// one query per item.
		List<CourseItem> items = courses.getItems(connection, false);
		Multimap<String, ScheduleEntry> byCourse = indexByKey(items);
		for (CourseItem item : items)
		{
			// An item with no schedule entries never matches and never contributes offering ids.
			if (matchesAny(filter, item, byCourse))
			{
				offeringIds.add(item.getId());
			}
		}
		// The set removes duplicate ids; the false argument is passed through to EnrollmentLookup
		// as it stands.
		return new EnrollmentLookup(connection).getEnrollments(offeringIds, false);
	}

	/**
	 * Looks up the schedule entries keyed by item id.
	 * 
	 * @param items
	 * @return the entry multimap
	 */
	private Multimap<String, ScheduleEntry> indexByKey(List<CourseItem> items)
	{
		List<String> keys = Lists.newArrayList();
		for (CourseItem item : items)
		{
			keys.add(item.getId());
		}
		// Every item id goes into one ScheduleLookup call; ids with no entries are simply absent
		// from the multimap.
		return new ScheduleLookup(connection).getEntriesByItem(keys);
	}

	/**
	 * @param userKey
	 *            a String
	 * @return true if the item for this key has a pending session.
	 */
	private boolean hasPendingSession(String userKey)
	{
		CourseItem item = courses.getItem(connection, userKey);
		return (item != null) && (item.isSessionPending(connection, courses));
	}

	/**
	 * @param filter
	 *            an entry criteria
	 * @param item
	 *            an item
	 * @param byCourse
	 *            a Multimap of String to ScheduleEntry
	 * @return true if any entry of the item overlaps the filter
	 */
	private boolean matchesAny(ScheduleEntry filter, CourseItem item, Multimap<String, ScheduleEntry> byCourse)
	{
		// Returns true on the first overlapping period; the order in which entries are checked
		// does not affect the result.
		for (ScheduleEntry other : byCourse.get(item.getId()))
		{
			if (overlaps(filter.getPeriod(), other.getPeriod()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the course cache, or null if not available
	 */
	public CourseCache getCourses()
	{
		return courses;
	}
}
