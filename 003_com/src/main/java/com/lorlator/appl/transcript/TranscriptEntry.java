/*
 * Holds one transcript record for a learner: its codes, enrollment flags, scores, times and
 * descriptive fields, mostly as public fields with matching accessors, on top of the
 * LearningObjectData base that it is constructed through. Its few derived answers come from
 * combining fields. isCurrent and the resolved validity endpoints depend on the enrolled flag and
 * the status field, and getCodePair falls back to code plus session. getStatus reads
 * enrollmentState, while getModule and getCurrentStatus read status, so the two kinds of status
 * must be set separately. Overlap checks read validityRange, so it must be set before
 * overlapsRange is called.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.lorlator.appl.Attachment;
import com.lorlator.appl.LearningObjectData;
import com.lorlator.appl.course.AssignmentType;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.EntryFilter;
import com.lorlator.appl.quiz.GradingMode;
import com.lorlator.appl.language.LearningReference;
import com.lorlator.appl.language.LocaleMapper;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.Pair;
import com.lorlator.util.Range;
import com.lorlator.view.util.Displayable;

import java.sql.Timestamp;
import java.util.List;
import java.util.TimeZone;

public class TranscriptEntry extends LearningObjectData implements Identifiable, Displayable, LearningReference, SessionSchedule {

    /**
     * A single shared instance, created when the class loads and handed to every caller that needs
     * it.
     */
    public static final Function<TranscriptEntry, String> CODE_FUNCTION = new LearningIdFunction();
    public String code;
    /**
     * Optional override for getCodePair; while it is null, the pair is built from code and session
     * on each call.
     */
    private Pair<String, String> codePair;
    private String parentCode;
    /**
     * Together with status, decides whether resolved validity times are returned and whether
     * isCurrent holds.
     */
    public boolean enrolled;

    /**
     * Read by getModule and getCurrentStatus; an ENROLLED value counts like the enrolled flag when
     * validity times are resolved.
     */
    public Module status;
    public String externalId;
    public String description;
    /**
     * Compared with code in isCurrent and returned as the master code; the string constructor does
     * not set it.
     */
    public String targetCode;
    /**
     * Notes, remarks, comment and message start as empty strings rather than null, so reading them
     * before a setter runs gives an empty string.
     */
    public String notes = "";
    public String reference;
    
    /**
     * Returned by getStatus, and separate from the status field behind getModule.
     */
    public CourseStatus enrollmentState;

    public String remarks = "";
    /**
     * Must be non-null before overlapsRange runs, because both resolved endpoints read its start
     * and end.
     */
    public Range<Timestamp> validityRange;
    /**
     * Public, so assigning it directly skips setTimeZone and leaves timeZoneSet unchanged.
     */
    public TimeZone timeZone;

    public Float score;

    public String session;
    public Float maxScore = null;
    public String comment = "";
    public Integer sortOrder;
    
    /**
     * Plain begin and end times used by isTimeRangeInvalid; they are independent of validityRange.
     */
    public Timestamp beginTime;

    public Timestamp endTime;
    
    public boolean passed;
    public Integer attempts;

    public String label;

    public EntryFilter category;
	public String summary;
	
	public Resources format;
	
    public boolean visible;
    public Timestamp openTime;
    public Timestamp closeTime;
    
    private Timestamp createdTime;
    private Timestamp modifiedTime;

    /**
     * Set only through setLocked; a locked entry counts as current in isCurrent.
     */
    private boolean locked;
    /**
     * Written by both setDirty and setDirtyFlag.
     */
    private boolean dirty = false;

	private String message = "";
    
    /**
     * Becomes true after setTimeZone even when the zone passed is null; setTimeZoneSet and direct
     * writes can change it on their own.
     */
    public boolean timeZoneSet = false;

    public EnrollmentStatus gradeScheme;
    public Attachment policy;

    private String localizedName;
    private String shortName;
    /**
     * Starts at zero, and scoreMode starts at POINTS, so both have values before any setter runs.
     */
    private Float weight = 0f;

    private GradingMode scoreMode = GradingMode.POINTS;

	private boolean active;

	/**
	 * The argument goes only to the superclass constructor; the targetCode field stays null until
	 * setTargetCode is called.
	 */
	public TranscriptEntry(String targetCode) {
		super(targetCode);
	}

	/**
	 * Passes the item's value, label and id to the superclass in that order.
	 */
	public TranscriptEntry(ChoiceItem id) {
		super(id.value, id.label, id.id);
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * Hides the timestamp unless the entry is enrolled, either by the flag or by ENROLLED status;
	 * an empty Optional also yields null through orNull.
	 */
	private final Timestamp resolveTimestamp(Optional<Timestamp> timestamp) {
		if (enrolled || status == Module.ENROLLED) {
			return timestamp.orNull();
		}
		return null;
	}

	/**
	 * Throws NullPointerException if validityRange is null, as resolveEndTime does too.
	 */
	private final Timestamp resolveBeginTime() {
		return resolveTimestamp(validityRange.start);
	}

	private final Timestamp resolveEndTime() {
		return resolveTimestamp(validityRange.end);
	}

	/**
	 * Only this entry's two endpoints are tested against other, after resolveTimestamp, so an
	 * entry that is neither enrolled nor ENROLLED passes null for both.
	 */
	final boolean overlapsRange(final Range<Timestamp> other) {
		if (other.contains(resolveBeginTime()) || other.contains(resolveEndTime())) {
			return true;
		}

		return false;
	}

	/**
	 * There are three ways to count as current: ENROLLED status with targetCode equal to code, the
	 * enrolled flag, or the locked flag. For example, status ENROLLED with targetCode X and code Y
	 * fails the first test but still returns true when locked is set.
	 */
	public final boolean isCurrent() {
		// Checking targetCode for null first keeps equals from being called on a null reference.
		if (this.status == Module.ENROLLED && this.targetCode != null && this.targetCode.equals(code)) {
			return true;
		} else if (enrolled || locked) {
			return true;
		}
		return false;
	}

	@Override
	public String getTargetCode() {
		return targetCode;
	}

	@Override
	public String getCode() {
		return code;
	}

	/**
	 * Returns the stored pair when one was set; otherwise a new pair of code and session is made
	 * on every call and not kept, so later changes to code or session show up.
	 */
	public Pair<String, String> getCodePair() {
		if (codePair == null) {
			return Pair.of(getCode(), session);
		}
		return codePair;
	}

	public void setCodePair(Pair<String, String> codePair) {
		this.codePair = codePair;
	}

	/** An entry's id is its learning id, the id of its record. */
	@Override
	public String getId() {
		return getLearningId();
	}

	/** The master item of an entry is its target. */
	@Override
	public String getMasterCode() {
		return targetCode;
	}

	/** Entries are looked up by their code. */
	@Override
	public String getLookupKey() {
		return code;
	}

	public String getParentCode() {
		return parentCode;
	}

	@Override
	public String getExternalId() {
		return externalId;
	}

	public Timestamp getBeginTime() {
		return beginTime;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	// True when either time is missing or the end lies before the begin.
	public boolean isTimeRangeInvalid() {
		if (endTime == null || beginTime == null) {
			return true;
		}
		// A compareTo of zero, where begin equals end, counts as valid.
		return endTime.compareTo(beginTime) < 0;
	}

	public boolean isPassed() {
		return passed;
	}

	public Integer getAttempts() {
		return attempts;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public final Timestamp getStartTime() {
		return closeTime;
	}

	@Override
	public final Timestamp getDeadline() {
		return openTime;
	}

	@Override
	public CourseStatus getStatus() {
		return enrollmentState;
	}

	public String getSummary() {
		return summary;
	}

	public Resources getFormat() {
		return format;
	}

	@Override
	public Module getModule() {
		return status;
	}

    @Override
    public Range<Timestamp> getRange() {
        return this.validityRange;
    }
    
    @Override
	public String getLocalizedName() throws UnsupportedOperationException {
		return localizedName;
	}

    @Override
    public String getLearningId() throws UnsupportedOperationException {
        // Only delegates to the superclass; getId, getTranscriptId and getObjectCode all end at
        // this same value.
        return super.getLearningId();
    }

    /** The id of the transcript record the entry was read from: the entry is built under that id. */
    public String getTranscriptId() {
        return super.getLearningId();
    }
    
    @Override
    public String getDisplayName() {
    	// The display name is the title kept by the superclass.
    	return getTitle();
    }
    
    /**
     * Builds a new ListConsumerFunction on each call, passing the mapper before the user.
     */
    public static Function<List<TranscriptEntry>, List<TranscriptEntry>> createFunction (final UserAccount user, final LocaleMapper l10n) {
    	return new ListConsumerFunction(l10n, user);
    }

    public String getMessage() {
        return message;
    }

    public boolean isEnrolled() {
        return enrolled;
    }
    
    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }
    
    /**
     * Reads the same status field as getModule, not the enrollmentState that getStatus returns.
     */
    public Module getCurrentStatus() {
        return status;
    }

    public void setStatus(Module status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public String getNotes() {
        return notes;
    }
    
    public void setNotes(String notes) {
        this.notes = notes;
    }
    
    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }
    
    public String getRemarks() {
        return remarks;
    }
    
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
    
    public Range<Timestamp> getValidityRange() {
        return validityRange;
    }

    public void setValidityRange(Range<Timestamp> validityRange) {
        this.validityRange = validityRange;
    }
    
    public TimeZone getTimeZone() {
    	return this.timeZone;
    }

    /**
     * Also records that a zone was chosen; setTimeZoneSet can clear that flag again without
     * touching the zone.
     */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
        timeZoneSet = true;
    }

    public Float getScore() {
        return score;
    }
    
    public void setScore(Float score) {
        this.score = score;
    }

    public String getSession() {
        return session;
    }
    
    public void setSession(String session) {
        this.session = session;
    }
    
    public Float getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(Float maxScore) {
        this.maxScore = maxScore;
    }

    public String getComment() {
        return comment;
    }
    
    public void setComment(String comment) {
        this.comment = comment;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }
    
    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Reads the same field as getBeginTime, just as getEndTimeValue reads the same field as
     * getEndTime.
     */
    public Timestamp getBeginTimeValue() {
        return beginTime;
    }

	public void setBeginTime(Timestamp beginTime) {
		this.beginTime = beginTime;
	}

    public Timestamp getEndTimeValue() {
        return endTime;
    }
    
    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

	public EntryFilter getCategory() {
		return category;
	}
	
	public void setCategory(EntryFilter type) {
		this.category = type;
	}

    public boolean isVisible() {
        return visible;
    }
    
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isLocked() {
        return locked;
    }
    
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

 	public boolean isTimeZoneSet() {
 	    return timeZoneSet;
 	}

 	public void setTimeZoneSet(boolean timeZoneSet) {
 	    this.timeZoneSet = timeZoneSet;
 	}

    public EnrollmentStatus getGradeScheme() {
        return gradeScheme;
    }

    public Attachment getPolicy() {
        return policy;
    }

    public void setGradeScheme(EnrollmentStatus gradeScheme) {
        this.gradeScheme = gradeScheme;
    }

    public void setPolicy(Attachment policy) {
        this.policy = policy;
    }

	public void setCode(String code) {
		this.code = code;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	/**
	 * Despite the parameter name, sets targetCode, which isCurrent and getMasterCode read.
	 */
	public void setTargetCode(String relationCode) {
		this.targetCode = relationCode;
	}

	public void setEnrollmentState(CourseStatus status) {
		this.enrollmentState = status;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setFormat(Resources format) {
		this.format = format;
	}

	public void setPassed(boolean passed) {
		this.passed = passed;
	}

	public void setAttempts(Integer attempts) {
		this.attempts = attempts;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setOpenTime(Timestamp openTime) {
		this.openTime = openTime;
	}

	public void setCloseTime(Timestamp closeTime) {
		this.closeTime = closeTime;
	}

	public void setCreatedTime(Timestamp createTime) {
		this.createdTime = createTime;
	}

	public Timestamp getCreatedTime() {
		return createdTime;
	}

	public void setModifiedTime(Timestamp lastUpdate) {
		this.modifiedTime = lastUpdate;
	}

    @Override
	public Timestamp getModifiedTime() {
		return modifiedTime;
	}

	/**
	 * Has the same effect as setDirty.
	 */
	public void setDirtyFlag(boolean dirty) {
		this.dirty = dirty;
	}

    public void setMessage(String message) {
		this.message = message;
	}

	public void setLocalizedName(String name) {
		this.localizedName = name;
	}

	public String getShortName() {
		return shortName;
	}
	
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	/**
	 * Accepts null, which replaces the zero default.
	 */
	public void setWeight(Float weight) {
		this.weight = weight;
	}

	public Float getWeight() {
		return weight;
	}

	public void setScoreMode(GradingMode scoreMode) {
		this.scoreMode = scoreMode;
	}

	public GradingMode getScoreMode() {
		return scoreMode;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public boolean isActive() {
		return active;
	}


	// What the transcript loader fills in: the record's outcome and dates, its descriptive fields,
	// and what the enrollment, its session and its target add.
	public Timestamp completion;
	public String grade;
	public String provider;
	public Float credits;
	public String version;
	public Integer priority;
	public AssignmentType source;
	public String language;
	public boolean topLevel;
	public String instructor;
	public Timestamp startDate;
	public Timestamp endDate;
	public Timestamp acquiredDate;
	/**
	 * Primitive, so it reads 0.0 until set; topLevel likewise starts false.
	 */
	public double progress;
	public Timestamp enrolledDate;
	public String learningObjectTitle;
	public Timestamp sessionStartTime;
	public Timestamp sessionEndTime;
	public String venue;
	public String targetCompleted;

	/** The code of the entry's learning object: its learning id. */
	public String getObjectCode() {
		return getLearningId();
	}

	public void setCompletion(Timestamp completion) {
		this.completion = completion;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public void setCredits(Float credits) {
		this.credits = credits;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public void setSource(AssignmentType source) {
		this.source = source;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setTopLevel(boolean topLevel) {
		this.topLevel = topLevel;
	}

	public void setInstructor(String instructor) {
		this.instructor = instructor;
	}

	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}

	public void setAcquiredDate(Timestamp acquiredDate) {
		this.acquiredDate = acquiredDate;
	}

	public void setProgress(double progress) {
		this.progress = progress;
	}

	public void setEnrolledDate(Timestamp enrolledDate) {
		this.enrolledDate = enrolledDate;
	}

	public void setLearningObjectTitle(String learningObjectTitle) {
		this.learningObjectTitle = learningObjectTitle;
	}

	public void setSessionStartTime(Timestamp sessionStartTime) {
		this.sessionStartTime = sessionStartTime;
	}

	public void setSessionEndTime(Timestamp sessionEndTime) {
		this.sessionEndTime = sessionEndTime;
	}

	public void setVenue(String venue) {
		this.venue = venue;
	}

	public void setTargetCompleted(String targetCompleted) {
		this.targetCompleted = targetCompleted;
	}

	/** The date an entry counts from: its completion date, else its start date, else its end date; null where none is set. */
	public static Timestamp effectiveDate(Timestamp completedDate, Timestamp startDate, Timestamp endDate) {
		// For example, with completedDate null and both startDate and endDate set, the first test
		// fails and the nested test returns startDate; endDate is reached only when the other two
		// are null.
		return completedDate != null ? completedDate : startDate != null ? startDate : endDate;
	}
}
