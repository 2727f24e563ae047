/*
 * Holds one transcript line for a user as a mutable bean, with most fields public and set field by
 * field through setters or directly. Schedule-related reads go through the periods range, gated by
 * the enrolled flag and the Module.ROOT enrollment status, so an entry that is neither yields null
 * start and end times in matchesRange. isEligible and getNamePair derive their results from
 * several fields at once rather than returning a stored value. The time zone setter also raises an
 * override flag, so the order of setter calls decides that flag's final value.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.lorlator.appl.DeadlinePolicy;
import com.lorlator.appl.LearningObject;
import com.lorlator.appl.assessment.ScoreUnit;
import com.lorlator.appl.course.CourseSection;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment.SessionStatus;
import com.lorlator.appl.language.MessageRouter;
import com.lorlator.appl.language.Translatable;
import com.lorlator.appl.user.User;
import com.lorlator.util.AttributeValue;
import com.lorlator.util.DateRange;
import com.lorlator.util.Pair;
import com.lorlator.view.util.Displayable;

import java.sql.Timestamp;
import java.util.List;
import java.util.TimeZone;

/**
 * A transcript line item for a user.
 */
public class TranscriptEntry extends LearningObject implements NamedItem, Displayable, Translatable, ScheduledItem
{
	/**
	 * One shared EntryKeyFunction instance, usable wherever a Guava Function from entry to String
	 * is expected.
	 */
	public static final Function<TranscriptEntry, String> KEY_EXTRACTOR = new EntryKeyFunction();
	public String courseCode;
	private Pair<String, String> namePair;
	private String sectionCode;
	public boolean enrolled;
	public Module enrollmentStatus;
	public String learningId;
	public String courseName;
	public String externalId;
	public String note = "";
	public String grade;
	public CourseStatus course;
	public String comments = "";
	/**
	 * Read by resolveStart and resolveEnd through its start and end Optionals, so it must be set
	 * before matchesRange is called or that call throws NullPointerException.
	 */
	public DateRange<Timestamp> periods;
	public TimeZone timeZone;
	public Float score;
	public String description;
	public Float weight = null;
	public String remarks = "";
	public Integer attempts;
	public Timestamp startTime;
	public Timestamp endTime;
	public boolean passed;
	public Integer rank;
	public String label;
	public CourseSection courseOffering;
	public String reference;
	public FeatureFlags2 report;
	public boolean ready;
	public Timestamp availableFrom;
	public Timestamp availableUntil;
	private Timestamp createdAt;
	private Timestamp updatedAt;
	private boolean locked;
	private boolean flagged = false;
	private String tag = "";
	/**
	 * Becomes true whenever setTimeZone runs, and setTimeZoneOverridden can later set it back
	 * independently of the zone itself.
	 */
	public boolean timeZoneOverridden = false;
	public SessionStatus policy;
	public DeadlinePolicy owner;
	private String nameKey;
	private String shortName;
	/**
	 * Until their setters run, factor reads as 0.0 and unit as POINTS rather than null.
	 */
	private Float factor = 0.0f;
	private ScoreUnit unit = ScoreUnit.POINTS;
	private boolean visible;

	public TranscriptEntry(String str)
	{
		super(str);
	}

	/**
	 * Passes the attribute's id, name and value straight to the LearningObject constructor; the
	 * entry-specific fields all start at their defaults.
	 */
	public TranscriptEntry(AttributeValue attributeValue)
	{
		super(attributeValue.id, attributeValue.name, attributeValue.value);
	}

	public boolean isFlagged()
	{
		return flagged;
	}

	public void setFlagged(boolean flag)
	{
		flagged = flag;
	}

	/**
	 * Yields null when the entry is neither enrolled nor in Module.ROOT status, even if the range
	 * has a start.
	 */
	private final Timestamp resolveStart()
	{
		return pickTimestamp(periods.start);
	}

	private final Timestamp resolveEnd()
	{
		return pickTimestamp(periods.end);
	}

	/**
	 * Returns the value only for enrolled or guest-mode entries, otherwise null.
	 */
	private final Timestamp pickTimestamp(Optional<Timestamp> timestampOptional)
	{
		// Calling equals on the constant keeps a null enrollmentStatus from throwing; it simply
		// falls through to return null.
		if (enrolled || Module.ROOT.equals(enrollmentStatus))
		{
			// An absent Optional becomes null here, so callers see no difference between a missing
			// bound and a gated-out entry.
			return ((Timestamp) timestampOptional.orNull());
		}
		return null;
	}

	/**
	 * Matches when either end of the entry falls inside the given range, so partial overlap
	 * counts: for a range from the 10th to the 20th, an entry from the 5th to the 15th matches
	 * through its end alone.
	 */
	final boolean matchesRange(DateRange<Timestamp> dateRange)
	{
		return (dateRange.contains(resolveStart())) || (dateRange.contains(resolveEnd()));
	}

	/**
	 * True for a guest-mode entry whose external id equals the course code,
	 * otherwise only if the entry is enrolled or locked.
	 */
	public final boolean isEligible()
	{
		// For example, a ROOT entry with externalId "A" and courseCode "A" is eligible whatever
		// its flags are; with a null externalId or a different code it needs enrolled or locked.
		if ((!Module.ROOT.equals(enrollmentStatus)) || (externalId == null) || (!externalId.equals(courseCode)))
		{
			return ((enrolled) || (locked));
		}
		return true;
	}

	@Override
	public String getExternalId()
	{
		return externalId;
	}

	@Override
	public String getCourseCode()
	{
		return courseCode;
	}

	public Pair<String, String> getNamePair()
	{
		// The fallback pair is built anew on each call and never stored, so a later setCourseCode
		// or setDescription2 shows up here, and setNamePair(null) brings the fallback back.
		if (namePair == null)
		{
			return Pair.of(getCourseCode(), description);
		}
		return namePair;
	}

	public void setNamePair(Pair<String, String> pair)
	{
		namePair = pair;
	}

	public String getSectionCode()
	{
		return sectionCode;
	}

	@Override
	public String getLearningKey()
	{
		return learningId;
	}

	/**
	 * Returns the same field as getStartTime; getEndTimestamp likewise mirrors getEndTime.
	 */
	public Timestamp getStartTimestamp()
	{
		return startTime;
	}

	public Timestamp getEndTimestamp()
	{
		return endTime;
	}

	/**
	 * True if either time is missing or the end time precedes the start time.
	 */
	public boolean isValidRange()
	{
		// For example, start 10:00 with end 09:00 gives a negative compareTo and returns true,
		// while start 09:00 with end 10:00 returns false.
		if ((endTime != null) && (startTime != null))
		{
			return endTime.compareTo(startTime) < 0;
		}
		return true;
	}

	public boolean isPassed()
	{
		return passed;
	}

	public Integer getRank()
	{
		return rank;
	}

	public String getLabel()
	{
		return label;
	}

	@Override
	public CourseStatus getCourseStatus()
	{
		return course;
	}

	public String getReference()
	{
		return reference;
	}

	public FeatureFlags2 getReport()
	{
		return report;
	}

	@Override
	public Module getEnrollmentMode()
	{
		return enrollmentStatus;
	}

	@Override
	public DateRange<Timestamp> getPeriodRange()
	{
		return periods;
	}

	@Override
	public final Timestamp getAvailableFrom()
	{
		return availableFrom;
	}

	@Override
	public final Timestamp getAvailableUntil()
	{
		return availableUntil;
	}

	@Override
	public String getDisplayTitle()
	{
		return getTitle();
	}

	/**
	 * Each call builds a new EntryOrdering bound to the given message router and user; it is not
	 * cached.
	 */
	public static Function<List<TranscriptEntry>, List<TranscriptEntry>> orderedBy(User user, MessageRouter messages)
	{
		return new EntryOrdering(messages, user);
	}

	public String getTag()
	{
		return tag;
	}

	public boolean isEnrolled()
	{
		return enrolled;
	}

	public Module getEnrollmentStatus()
	{
		return enrollmentStatus;
	}

	public String getCourseName()
	{
		return courseName;
	}

	public String getNote()
	{
		return note;
	}

	public String getGrade()
	{
		return grade;
	}

	public String getComments()
	{
		return comments;
	}

	public DateRange<Timestamp> getPeriods()
	{
		return periods;
	}

	public TimeZone getTimeZone()
	{
		return timeZone;
	}

	public Float getScore()
	{
		return score;
	}

	/**
	 * The same description field serves as the second element of the fallback pair in getNamePair.
	 */
	public String getDescription2()
	{
		return description;
	}

	public Float getWeight()
	{
		return weight;
	}

	public String getRemarks()
	{
		return remarks;
	}

	public Integer getAttempts()
	{
		return attempts;
	}

	public Timestamp getStartTime()
	{
		return startTime;
	}

	public Timestamp getEndTime()
	{
		return endTime;
	}

	public CourseSection getCourseOffering()
	{
		return courseOffering;
	}

	public boolean isReady()
	{
		return ready;
	}

	public boolean isLocked()
	{
		return locked;
	}

	public boolean isTimeZoneOverridden()
	{
		return timeZoneOverridden;
	}

	public SessionStatus getPolicy()
	{
		return policy;
	}

	public DeadlinePolicy getOwner()
	{
		return owner;
	}

	public Timestamp getCreatedAt()
	{
		return createdAt;
	}

	public String getShortName()
	{
		return shortName;
	}

	public Float getFactor()
	{
		return factor;
	}

	public ScoreUnit getUnit()
	{
		return unit;
	}

	public void setEnrollmentStatus(Module value)
	{
		enrollmentStatus = value;
	}

	public void setEnrolled(boolean value)
	{
		enrolled = value;
	}

	public void setReady(boolean value)
	{
		ready = value;
	}

	public void setLocked(boolean flag)
	{
		locked = flag;
	}

	public void setTimeZoneOverridden(boolean flag)
	{
		timeZoneOverridden = flag;
	}

	public void setLearningId2(String id)
	{
		// Sets the field that getLearningKey returns, which is separate from the value
		// getLearningId reads from the superclass.
		learningId = id;
	}

	public void setTimeZone(TimeZone tz)
	{
		timeZone = tz;
		// Setting a zone always marks it as overridden, even when the zone passed is null.
		timeZoneOverridden = true;
	}

	public void setScore(Float value)
	{
		score = value;
	}

	public void setDescription2(String value)
	{
		description = value;
	}

	public void setWeight(Float value)
	{
		weight = value;
	}

	public void setRemarks(String text)
	{
		remarks = text;
	}

	public void setAttempts(Integer count)
	{
		attempts = count;
	}

	public void setStartTime(Timestamp ts)
	{
		startTime = ts;
	}

	public void setCourseOffering(CourseSection value)
	{
		courseOffering = value;
	}

	public void setPeriods(DateRange<Timestamp> range)
	{
		periods = range;
	}

	public void setCourse(CourseStatus c)
	{
		course = c;
	}

	public void setReport(FeatureFlags2 new_report)
	{
		report = new_report;
	}

	@Override
	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean flag)
	{
		visible = flag;
	}

	public void setRank(Integer value)
	{
		rank = value;
	}

	public void setEndTime(Timestamp ts)
	{
		endTime = ts;
	}

	public void setFactor(Float value)
	{
		factor = value;
	}

	public void setAvailableFrom(Timestamp ts)
	{
		availableFrom = ts;
	}

	public void setAvailableUntil(Timestamp ts)
	{
		availableUntil = ts;
	}

	public void setCreatedAt(Timestamp ts)
	{
		createdAt = ts;
	}

	public void setUpdatedAt(Timestamp ts)
	{
		updatedAt = ts;
	}

	/**
	 * Has the same effect as setFlagged; both write the flagged field.
	 */
	public void markFlagged(boolean flag)
	{
		flagged = flag;
	}

	public void setTag(String value)
	{
		tag = value;
	}

	public void setNameKey(String value)
	{
		nameKey = value;
	}

	public void setShortName(String value)
	{
		shortName = value;
	}

	public void setUnit(ScoreUnit value)
	{
		unit = value;
	}

	public void setPolicy(SessionStatus status)
	{
		policy = status;
	}

	public void setOwner(DeadlinePolicy policy)
	{
		owner = policy;
	}

	public void setCourseName(String str)
	{
		courseName = str;
	}

	public void setNote(String str)
	{
		note = str;
	}

	public void setGrade(String str)
	{
		grade = str;
	}

	public void setComments(String str)
	{
		comments = str;
	}

	public void setSectionCode(String str)
	{
		sectionCode = str;
	}

	public void setCourseCode(String str)
	{
		courseCode = str;
	}

	public void setExternalId(String str)
	{
		externalId = str;
	}

	public void setReference(String str)
	{
		reference = str;
	}

	public void setLabel(String str)
	{
		label = str;
	}

	public void setPassed(boolean flag)
	{
		passed = flag;
	}

	@Override
	public String getNameKey()
			throws UnsupportedOperationException
	{
		// Null until setNameKey runs, since the field has no default.
		return nameKey;
	}

	@Override
	public String getLearningId()
			throws UnsupportedOperationException
	{
		// Delegates to LearningObject rather than returning the learningId field set by
		// setLearningId2.
		return super.getLearningId();
	}

	@Override
	public Timestamp getUpdatedAt()
	{
		return updatedAt;
	}
}
