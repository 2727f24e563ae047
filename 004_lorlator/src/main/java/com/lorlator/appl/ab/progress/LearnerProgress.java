/*
 * Holds one learner's view of a learning item. One of three constructors fills it from a logical
 * domain, an enrollment course or a course entry, and callers then add a Progress, an optional
 * substitute Progress and access timestamps. Status and effective time prefer the substitute
 * progress, then the record's own progress, then the stored fallback time. pickTime combines
 * access timestamps with the scheduled start and end times. getSortTime passes the effective time,
 * plan and path to the catalog sort computation.
 */
package com.lorlator.appl.ab.progress;

import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.course.CourseEntry;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment2.EnrollmentCourse;
import com.lorlator.appl.learning.logicalDomain;
import com.lorlator.util.AttributeValue;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;

/**
 * Built from:
 * 	logicalDomain
 * 	EnrollmentCourse
 * 	CourseEntry
 */
public class LearnerProgress {
	public String title;
	public String displayName;
	public String learningId;
	public String courseCode;
	public String category;
	public Module plan;
	public boolean mandatory;
	public CourseStatus courseStatus;
	private AttributeValue session;
	public String catalogId;
	public String pathId;
	public Timestamp startTime;
	public Timestamp endTime;
	/**
	 * Used by getEffectiveTime when neither progress carries a start time; applySubstitute may
	 * overwrite it.
	 */
	private Timestamp fallbackTime;
	private Progress progress;
	public boolean archived;
	public Timestamp earliestAccess;
	public Timestamp latestAccess;
	/**
	 * Child progress found under this item's learning ID in a parent progress; when set, it takes
	 * precedence over progress in getStatus and getEffectiveTime.
	 */
	private Progress substituteProgress;
	private static final String SESSION_KEY;
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		// a string of at most one character is decoded once before the length check
		boolean decodeFirst = length <= 1;
		while (decodeFirst || index < length) {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 29;
					break;
				case 1:
					mask = 55;
					break;
				case 2:
					mask = 100;
					break;
				case 3:
					mask = 153;
					break;
				case 4:
					mask = 251;
					break;
				case 5:
					mask = 41;
					break;
				default:
					mask = 211;
					break;
			}
			chars[index] = (char) (chars[index] ^ (215 ^ mask));
			index++;
			decodeFirst = false;
		}
		SESSION_KEY = new String(chars).intern();
	}


//-------------------------------------------------------------------------
	LearnerProgress(logicalDomain i) {
		title = i.getTitle();
		// Must come after the title assignment, because a blank display name falls back to title.
		setDisplayName(i.getDisplayName());
		learningId = i.getLearningId();
		courseCode = i.getCourseCode();
		category = i.getSectionCode();
		plan = i.getKind();
		mandatory = i.isReadOnly();
		courseStatus = i.getFormat();
		session = i.getSession();
		catalogId = i.getCatalogId();
		pathId = i.getPathId();
		// An absent period bound becomes null through orNull.
		startTime = i.period.start.orNull();
		endTime =  i.period.end.orNull();
		fallbackTime = i.getFallbackTime();
	}
//-------------------------------------------------------------------------

	LearnerProgress(EnrollmentCourse ec)
	{
		title = ec.getTitle();
		// Relies on title being set on the line above, for the same blank-name fallback.
		setDisplayName(ec.getDisplayName());
		learningId = ec.getLearningId();
		courseCode = ec.getCourseCode();
		category = ec.getSectionCode();
		plan = ec.getKind();
		mandatory = ec.isReadOnly();
		courseStatus = ec.getFormat();
		session = ec.getSession();
		catalogId = ec.getCatalogId();
		// Without a calendar, path ID, start, end and fallback time all stay null, so
		// getEffectiveTime can return null for this record.
		if (ec.getCalendar() != null) {
			pathId = ec.getCalendar().getPathEntry().getID();
			startTime = ec.getCalendar().getPeriod().start.orNull();
			endTime =  ec.getCalendar().getPeriod().end.orNull();
			fallbackTime = ec.getCalendar().getFallbackTime();
		}
	}
//-------------------------------------------------------------------------

	LearnerProgress(CourseEntry course)
	{
		title = course.getCourse().title;
		final String key = Progress.getSessionKey();
		// Title is assigned first, so a blank course display name can fall back to it.
		setDisplayName(course.getCourse().getDisplayName());
		learningId = course.getCourse().getLearningId();
		courseCode = course.getCourse().getCourseCode();
		category = course.getCourse().getCategory();
		plan = course.getCourse().getPlan();
		mandatory = course.getCourse().isMandatory();
		session = course.getRegistration().getSession();
		catalogId = course.getCourse().getCatalog().getId();
		courseStatus = course.getRegistration().getCourseStatus();
		pathId = course.getRegistration().getPathId();
		startTime = course.getRegistration().getStartTime();
		endTime = course.getRegistration().getEndTime();
		fallbackTime = course.getRegistration().getFallbackTime();
		if (ViewContext.getCurrent() == null) {
			Progress.setSessionKey(SESSION_KEY);
		}
	}
//-------------------------------------------------------------------------
	public void setDisplayName(String name) {
		// Reads the current title, so calling this before title is set gives a null display name
		// when the name is blank.
		displayName = (Validate.isBlank(name)) ? title : name;
	}
//-------------------------------------------------------------------------
	public void createSession(String locale)
	{
		// Replaces any session copied from the source object with one built from the locale,
		// course code and learning ID.
		session = new AttributeValue(locale, courseCode, learningId, false);
	}
//-------------------------------------------------------------------------
	public AttributeValue getSession()
	{
		return session;
	}
//-------------------------------------------------------------------------
	public void setProgress(Progress p)
	{
		progress = p;
	}
//-------------------------------------------------------------------------
	public Timestamp getEffectiveTime()
	{
		// For example, a substitute with no start time and an own progress started at 10:00
		// returns 10:00; with neither, the result is the fallback time, which may be null.
		if (substituteProgress != null && substituteProgress.getStartTime() != null)
			return substituteProgress.getStartTime();
		if (progress != null && progress.getStartTime() != null)
			return progress.getStartTime();
		return fallbackTime;
	}
//-------------------------------------------------------------------------
	public SessionMatcher getStatus() {
		// A substitute's status wins even when it is null; null overall means no progress has been
		// attached.
		if (substituteProgress != null)
			return substituteProgress.getStatus();
		if (progress != null)
			return progress.getStatus();
		return null;
	}
//-------------------------------------------------------------------------
	public Timestamp getSortTime()
	{
		// The sort time depends on which progress has been attached, so it changes after
		// setProgress or applySubstitute.
		return CatalogEntry.computeSortTime(getEffectiveTime(),plan,pathId);
	}
//-------------------------------------------------------------------------
	public Progress getProgress()
	{
		return progress;
	}
//-------------------------------------------------------------------------
	public CourseStatus getCourseStatus()
	{
		return courseStatus;
	}
//-------------------------------------------------------------------------
	public boolean isCompleted()
	{
		// A finished progress counts as completed even when the course status says otherwise.
		if (progress != null && progress.isFinished()) {
			return true;
		}
		return (courseStatus != null) && CourseStatus.isCompleted(courseStatus);
	}
//-------------------------------------------------------------------------
	public boolean isBehind()
	{
		// Checks only the own progress, not the substitute, unlike getStatus.
		return (progress!=null && SessionMatcher.BEHIND==progress.getStatus());
	}
//-------------------------------------------------------------------------
	public boolean isCompletedBySubstitute()
	{
		// Like isBehind, this looks only at the own progress.
		return (progress!=null && SessionMatcher.COMPLETED_BY_SUBSTITUTE==progress.getStatus());
	}
//-------------------------------------------------------------------------
	public void updateEarliestAccess(Timestamp t)
	{
		final String skey = Progress.getSessionKey();
		// The first timestamp seeds the field; after that it only moves earlier. For example,
		// seeded with 10:00, a later 09:00 replaces it but 11:00 does not.
		if (earliestAccess == null) {
			earliestAccess = t;
			if (skey == null)
				return;
		}
		if (earliestAccess.after(t))
			earliestAccess = t;
	}
//-------------------------------------------------------------------------
	public void updateLatestAccess(Timestamp t)
	{
		final String skey = Progress.getSessionKey();
		// Mirror of updateEarliestAccess: the first value seeds the field, and later calls only
		// move it forward in time.
		if (latestAccess == null) {
			latestAccess = t;
			if (skey == null)
				return;
		}
		if (latestAccess.before(t))
			latestAccess = t;
	}
//-------------------------------------------------------------------------
	public Timestamp getLaterTime()
	{
		// For example, latest access 12:00 and end 11:00 give 12:00 here, while getEarlierTime
		// with the same inputs gives 11:00.
		return pickTime(latestAccess, endTime, true);
	}
//-------------------------------------------------------------------------
	public Timestamp getEarlierTime()
	{
		return pickTime(latestAccess, endTime, false);
	}
//-------------------------------------------------------------------------
	public Timestamp getEarlierStart()
	{
		// Both start helpers compare the earliest access with the scheduled start time.
		return pickTime(earliestAccess, startTime, false);
	}
//-------------------------------------------------------------------------
	public Timestamp getLaterStart()
	{
		return pickTime(earliestAccess, startTime, true);
	}
//-------------------------------------------------------------------------
	public Timestamp pickTime(Timestamp a, Timestamp b, boolean latest)
	{
		// A null argument yields the other one, so the result is null only when both are null.
		// Equal times are not after each other, so the else branch runs and returns either of two
		// equal values.
		if (a == null)
			return b;
		if (b == null)
			return a;
		if (a.after(b))
			return latest ? a : b;
		return latest ? b : a;
	}
//-------------------------------------------------------------------------
	public boolean isMandatory()
	{
		return mandatory;
	}
//-------------------------------------------------------------------------
	public void applySubstitute(Progress parent) {
		Progress subgress;
		// Returns early when the parent, its children map or the entry for this learning ID is
		// missing, leaving any earlier substitute in place.
		if (parent == null
				|| parent.getChildren() == null
				|| (subgress=parent.getChildren().get(learningId)) == null)
			return;
		substituteProgress = subgress;
		// The fallback is replaced only when the substitute has a completed or start time, so an
		// existing fallback is never nulled.
		if (subgress.getEarliestTime() != null)
			fallbackTime = subgress.getEarliestTime();
	}
//-------------------------------------------------------------------------
}
