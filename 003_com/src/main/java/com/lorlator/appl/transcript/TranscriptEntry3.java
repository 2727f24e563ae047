/*
 * Wraps one Transcript record with per-entry state: a key, two attempt numbers, a grading policy,
 * tags, a processed time and enrollment details. Most getters read straight through to the record.
 * Static Guava predicates, functions and comparators let callers filter, project and pick entries
 * from collections. The pick helpers return null for an empty collection and otherwise use Guava
 * Ordering over effective, start or end dates. isActive compares the record's attempt count with
 * the stored primary and secondary values.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.lorlator.appl.cache.Cached;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment.GradeBook;
import com.lorlator.appl.allocation.Module;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Comparator;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import com.lorlator.appl.course.AssignmentStatus;
import com.lorlator.appl.esignature.ESignatureContext;

public class TranscriptEntry3 implements Identifiable, Serializable {

	private static final long serialVersionUID = 4996680704379996299L;
	/**
	 * ObjectUtils.compare puts a null date before any non-null one.
	 */
	public static final Comparator<TranscriptEntry3> byEffectiveDate = TranscriptEntry3::compareEffectiveDates;

	/**
	 * Complete entries get flag 1 and others 0, so under this comparator complete entries sort
	 * last. latestEntryByDate uses it as a tie-breaker.
	 */
	public static final Comparator<TranscriptEntry3> byCourseFlag = Comparator.comparingInt(TranscriptEntry3::courseFlag);

	private Transcript record;
	private String key;
	/**
	 * Attempt number the record must match for isPrimaryTerm. Null means every attempt matches,
	 * while getPrimaryValue reports null as 0.
	 */
	private Integer primaryValue;
	/**
	 * Optional second attempt number. When null, isSecondaryTerm is false.
	 */
	private Integer secondaryValue;
	/**
	 * Null until setGradingPolicy is called.
	 */
	@Cached
	private GradeBook gradingPolicy;

	/**
	 * getTags hands out this same set, so callers change tags in place. It is a HashSet, so it
	 * holds no duplicates and has no order.
	 */
	private final Set<String> tags = Sets.newHashSet();
	private Timestamp processedTime;

	private static int courseFlag(TranscriptEntry3 entry) {
		return CourseStatus.isComplete(entry.getCourseType()) ? 1 : 0;
	}

	private static int compareEffectiveDates(TranscriptEntry3 first, TranscriptEntry3 second) {
		return ObjectUtils.compare(first.getEffectiveDate(), second.getEffectiveDate());
	}

	/**
	 * Selects entries whose code differs from their master code and whose master code equals code.
	 * For example, with code "A": an entry with code "B" and master "A" matches, but one with code
	 * "A" and master "A" does not. code must be non-null.
	 */
	public static final Predicate<TranscriptEntry3> withPrimaryCode(String code) {
		return e -> matchesSecondaryCode(code, e);
	}

	public static final Predicate<TranscriptEntry3> isPrimary() {
		return TranscriptEntry3::isPrimaryEntry;
	}

	/**
	 * Compares against the record's lookup key, not the key field. k must be non-null, or the
	 * predicate throws when it runs.
	 */
	public static final Predicate<TranscriptEntry3> withKey(String k) {
		return e -> matchesKey(k, e);
	}

	/**
	 * Exact, case-sensitive match on the record code. A null argument throws when the predicate
	 * runs.
	 */
	public static Predicate<TranscriptEntry3> withCode(String k) {
		return e -> matchesCode(k, e);
	}

	/**
	 * Selects entries whose record grading method is Module.ROOT.
	 */
	public static Predicate<TranscriptEntry3> isSecondary() {
		return TranscriptEntry3::isStatusActive;
	}

	public static Predicate<TranscriptEntry3> isCurrent() {
		return TranscriptEntry3::isCourseType;
	}

	/**
	 * Both must hold: the program code equals code and the owner name equals title.
	 * StringUtils.equals treats two nulls as equal, so nulls select entries that lack those
	 * fields.
	 */
	public static Predicate<TranscriptEntry3> withCodeAndTitle(String code, String title) {
		return e -> matchesPrimaryAndSecondary(code, title, e);
	}

	/**
	 * Matches on program code alone, null-safely, so a null argument selects entries with no
	 * program code.
	 */
	public static Predicate<? super TranscriptEntry3> withSecondaryCode(String code) {
		return e -> matchesPrimaryCode(code, e);
	}

	/**
	 * The entry's completion status must be one of courseTypes.
	 */
	public static Predicate<TranscriptEntry3> withCourseTypes(final CourseStatus[] courseTypes) {
		return e -> matchesCourseTypes(courseTypes, e);
	}

	/**
	 * When both arguments are null, this selects entries whose code equals their master code.
	 * Otherwise the record's category must equal code and its subject must equal title.
	 */
	public static Predicate<TranscriptEntry3> withPrimaryAndSecondary(final String code, final String title) {
		return e -> matchesCodeAndTitle(code, title, e);
	}

	/**
	 * Returns null for an empty collection. Otherwise it returns the entry with the greatest
	 * effective date; Guava returns the first of several equal maxima.
	 */
	public static TranscriptEntry3 latestEntry(final Collection<TranscriptEntry3> entries) {
		if (entries.isEmpty()) {
			return null;
		}
		return Ordering.from(byEffectiveDate).max(entries);
	}

	/**
	 * Effective date decides first. On a tie, a complete entry beats one that is not complete; for
	 * example, of two entries ending the same day, the complete one is returned.
	 */
	public static TranscriptEntry3 latestEntryByDate(final Collection<TranscriptEntry3> entries) {
		if (entries.isEmpty()) {
			return null;
		}
		return Ordering.from(byEffectiveDate).compound(byCourseFlag).max(entries);
	}

	/**
	 * Returns null for an empty collection. Otherwise it returns the entry with the smallest
	 * effective date, and the first one on ties.
	 */
	public static TranscriptEntry3 earliestEntry(final Collection<TranscriptEntry3> entries) {
		if (entries.isEmpty()) {
			return null;
		}
		return Ordering.from(byEffectiveDate).min(entries);
	}

	private static Pair pairOf(TranscriptEntry3 entry) {
		return Pair.of(entry.getRecord().getProgramCode(), entry.getLocator());
	}

	private static String labelOf(TranscriptEntry3 entry) {
		return entry.getLocator();
	}

	private static String titleOf(TranscriptEntry3 entry) {
		return entry.getRecord().getOfferingCode();
	}

	private static String codeOf(TranscriptEntry3 entry) {
		return entry.getPrimaryCode();
	}

	private static Transcript recordOf(TranscriptEntry3 entry) {
		return entry.getRecord();
	}

	private static final Comparator<TranscriptEntry3> byStartTime = TranscriptEntry3::compareStartTimes;

	/**
	 * Orders by getCreatedTime, which is the record's end date. latestCourseTime therefore picks
	 * by end date without the fallbacks getEffectiveDate applies.
	 */
	private static final Comparator<TranscriptEntry3> byDate = TranscriptEntry3::compareTimes;

	/**
	 * Guava Function views of the private accessors above, for use in Guava transforms.
	 */
	public static final Function<TranscriptEntry3, Transcript> recordFunction = TranscriptEntry3::recordOf;

	public static final Function<TranscriptEntry3, String> codeFunction = TranscriptEntry3::codeOf;

	public static final Function<TranscriptEntry3, String> titleFunction = TranscriptEntry3::titleOf;

	public static final Function<TranscriptEntry3, String> labelFunction = TranscriptEntry3::labelOf;

	public static final Function<? super TranscriptEntry3, Pair<String, String>> pairFunction = TranscriptEntry3::pairOf;

	private static int compareTimes(TranscriptEntry3 first, TranscriptEntry3 second) {
		return ObjectUtils.compare(first.getCreatedTime(), second.getCreatedTime());
	}

	private static int compareStartTimes(TranscriptEntry3 first, TranscriptEntry3 second) {
		return ObjectUtils.compare(first.getStartTime(), second.getStartTime());
	}

	/**
	 * Null start dates sort lowest, so any entry with a start date beats one without.
	 */
	public static TranscriptEntry3 latestStartTime(final Collection<TranscriptEntry3> entries) {
		if (entries.isEmpty()) {
			return null;
		}
		return Ordering.from(byStartTime).max(entries);
	}

	public static TranscriptEntry3 latestCourseTime(final Collection<TranscriptEntry3> entries) {
		if (entries.isEmpty()) {
			return null;
		}
		return Ordering.from(byDate).max(entries);
	}

	/**
	 * Returns the first entry, in the collection's iteration order, whose code equals course, or
	 * null when none does. course must be non-null.
	 */
	public static TranscriptEntry3 findByCode(final Collection<TranscriptEntry3> entries, String course) {
		return entries.stream().filter(withCode(course)).findFirst().orElse(null);
	}

	private static boolean matchesCodeAndTitle(final String code, final String title, TranscriptEntry3 entry) {
		if (code == null && title == null) {
			return StringUtils.equals(entry.getCode(), entry.getMasterCode());
		}

		return (StringUtils.equals(code, entry.getRecord().getCategory()))
				&& (StringUtils.equals(title, entry.getRecord().getSubject()));

	}

	private static boolean matchesCourseTypes(CourseStatus[] courseTypes, TranscriptEntry3 entry) {
		return entry.getCourseType().isAnyOf(courseTypes);
	}

	private static boolean matchesPrimaryCode(final String code, TranscriptEntry3 entry) {
		return StringUtils.equals(entry.getPrimaryCode(), code);
	}

	private static boolean matchesPrimaryAndSecondary(final String code, final String title, TranscriptEntry3 entry) {
		return (StringUtils.equals(entry.getPrimaryCode(), code)) && (StringUtils.equals(entry.getSecondaryCode(), title));
	}

	private static boolean isCourseType(TranscriptEntry3 entry) {
		return CourseStatus.isCurrent(entry.getCourseType());
	}

	private static boolean isStatusActive(TranscriptEntry3 entry) {
		return entry.getStatus() == Module.ROOT;
	}

	private static boolean matchesCode(final String code, TranscriptEntry3 entry) {
		return code.equals(entry.getCode());
	}

	private static boolean matchesKey(final String code, TranscriptEntry3 entry) {
		return code.equals(entry.getLookupKey());
	}

	private static boolean isPrimaryEntry(TranscriptEntry3 entry) {
		// An entry is primary when it is its own master or has a blank master. getCode must be
		// non-null, since equals is called on it.
		return entry.getCode().equals(entry.getMasterCode()) || Validate.isBlank(entry.getMasterCode());
	}

	private static boolean matchesSecondaryCode(final String code, TranscriptEntry3 entry) {
		// The first test keeps an entry that is its own master out, even when its master code
		// equals code.
		return !entry.getCode().equals(entry.getMasterCode()) && code.equals(entry.getMasterCode());
	}

	/**
	 * Only the reference is stored. Every record-backed getter reads through it, so record must be
	 * non-null before any of them is called.
	 */
	public TranscriptEntry3(final Transcript record, final String key, final Integer primaryValue, final Integer secondaryValue) {
		this.record = record;
		this.key = key;
		this.primaryValue = primaryValue;
		this.secondaryValue = secondaryValue;
	}

	/** The alias of the entry's transcript. */
	public String getAlias() {
		return record.getAlias();
	}

	public Transcript getRecord() {
		return record;
	}

	public String getKey() {
		return key;
	}

	public int getPrimaryValue() {
		// A null value reads as 0 here, whereas isPrimaryTerm treats null as matching every
		// attempt.
		return (this.primaryValue == null) ? 0 : this.primaryValue;
	}

	public Integer getSecondaryValue() {
		return this.secondaryValue;
	}

	public void setPrimaryValue(final Integer primaryValue) {
		this.primaryValue = primaryValue;
	}

	public void setSecondaryValue(final Integer secondaryValue) {
		this.secondaryValue = secondaryValue;
	}

	/**
	 * The id of an entry is its course code, the key its progress entries are filed under.
	 */
	@Override
	public String getId() {
		return getCodeName();
	}

	public String getCodeName() {
		return this.record.getCourseCodeName();
	}

	public String getLocator() {
		return this.record.getLocator();
	}

	public String getLearningId() {
		return this.record.getLearningId();
	}

	public Timestamp getEffectiveDate() {
		// Takes the end date first, then the signature date, then the start date. For example, a
		// record with no end date but with signature and start dates yields its signature date.
		return firstNonNullDate(this.record.getEndDate(), this.record.getSignatureDate(), this.record.getStartDate());
	}

	// Falls back to the "to be confirmed" date when none of the given dates is set.
	public static Timestamp firstNonNullDate(Timestamp firstDate, Timestamp secondDate, Timestamp thirdDate) {
		// Each date is tested with EKPDate.isNull rather than with a plain null check.
		if (!EKPDate.isNull(firstDate)) {
			return firstDate;
		}
		if (!EKPDate.isNull(secondDate)) {
			return secondDate;
		}
		if (!EKPDate.isNull(thirdDate)) {
			return thirdDate;
		}
		return EKPDate.toBeConfirmed();
	}

	public boolean isActive() {
		// True when the record's attempt count equals the primary value, or when the primary value
		// is null, or when it equals the secondary value.
		return isPrimaryTerm() || isSecondaryTerm();
	}

	public boolean isPrimaryTerm() {
		// The int attempt count is compared with the unboxed Integer, so the test is numeric. For
		// example, 2 attempts with primaryValue 2 gives true, and with primaryValue 3 gives false.
		return (this.primaryValue == null) || (this.record.getAttempts() == this.primaryValue);
	}

	public boolean isSecondaryTerm() {
		// The null check must come first: comparing with a null Integer would unbox it and throw.
		return (this.secondaryValue != null) && (this.record.getAttempts() == this.secondaryValue);
	}

	public String getPrimaryCode() {
		return this.record.getProgramCode();
	}

	public String getSecondaryCode() {
		// Reads the same owner name as getFirstName.
		return this.record.getOwnerName();
	}

	public CourseStatus getCourseType() {
		return this.record.getCompletionStatus();
	}

	public Timestamp getStartTime() {
		return this.record.getStartDate();
	}

	@Override
	public String getMasterCode() {
		return this.record.getMasterCode();
	}

	@Override
	public String getLookupKey() {
		return this.record.getLookupKey();
	}

	@Override
	public String getCode() {
		return this.record.getCode();
	}

	/**
	 * The attempt count that isPrimaryTerm and isSecondaryTerm compare against.
	 */
	public int getTermId() {
		return this.record.getAttempts();
	}

	/** The code of the course this entry's course requires first (its parent's code); its own code at the root. */
	public String getPrerequisiteCode() {
		return this.record.getParentCode();
	}

	/** The id of the course (module) the entry's course belongs to. */
	public String getParentId() {
		return this.record.getModuleId();
	}

	/** The session (offering) of the entry, by its code. */
	public String getSessionName() {
		return this.record.getOfferingCode();
	}

	public String getTitle() {
		return this.record.getTitle();
	}

	public Module getStatus() {
		// Parses the grading method with Module.fromLabel on every call. getMode and the
		// isSecondary predicate both depend on it.
		return Module.fromLabel(this.record.getGradingMethod());
	}

	public GradeBook getGradingPolicy() {
		return this.gradingPolicy;
	}

	public void setGradingPolicy(GradeBook gradingPolicy) {
		this.gradingPolicy = gradingPolicy;
	}

	public Timestamp getEndTime() {
		return this.record.getCompletionDate();
	}

	public Timestamp getCreatedTime() {
		// Returns the record's end date, the same first choice getEffectiveDate tries.
		return this.record.getEndDate();
	}

	public Set<String> getTags() {
		return this.tags;
	}

	public void setProcessedTime(Timestamp newTime) {
		this.processedTime = newTime;
	}

	public Timestamp getProcessedTime() {
		return this.processedTime;
	}

	public String getUserId() {
		return this.record.getUserId();
	}

	public String getCourseId() {
		return this.record.getCourseId();
	}

	/** The learner's name as the record holds it (its owner's name). */
	public String getFirstName() {
		return this.record.getOwnerName();
	}

	/** The learner's name as shown (the record's owner display name). */
	public String getLastName() {
		return this.record.getOwnerDisplayName();
	}

	/** The training hours of the record, whole. */
	public int getDuration() {
		// Rounds to the nearest whole hour, so 1.5 hours gives 2 and 2.4 gives 2.
		return (int) Math.round(this.record.getTrainingHours());
	}

	/** The module kind of the record (read from its grading method, as getStatus). */
	public Module getMode() {
		return getStatus();
	}

	/** The id of the transcript row the entry's record is. */
	public String getTranscriptId() {
		return this.record.getTranscriptId();
	}

	/** The id the entry's course is filed under in the catalog: its course id. */
	public String getCatalogId() {
		return this.record.getCourseId();
	}

	/** The id of the language bundle of the course the entry was taken in. */
	public String getItemInstanceId() {
		return this.record.getLanguageBundleId();
	}

	// The enrollment side of the entry: how it was made, and what an approval changes (ApprovalDao.updateApproval writes it).
	private AssignmentStatus operation;
	private String approvalNote;
	/**
	 * False until setPending is called.
	 */
	private boolean pending;
	private Timestamp dueDate;
	private Timestamp requiredDate;
	private ESignatureContext signature;

	/** The transcript this one was made from (a session transfer's source). */
	public String getSourceTranscriptId() {
		return this.record.getSourceTranscriptId();
	}

	/** How the enrollment was made; null where not known. */
	public AssignmentStatus getOperation() {
		return operation;
	}

	public void setOperation(AssignmentStatus operation) {
		this.operation = operation;
	}

	public boolean isWaitlisted() {
		// Compares the completion status with WAITLISTED by reference.
		return getCourseType() == CourseStatus.WAITLISTED;
	}

	/** When the learner enrolled: the start of the record. */
	public Timestamp getEnrollmentDate() {
		return this.record.getStartDate();
	}

	public String getApprovalNote() {
		return approvalNote;
	}

	public void setApprovalNote(String approvalNote) {
		this.approvalNote = approvalNote;
	}

	/** Whether the enrollment still waits for approval. */
	public boolean isPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public Timestamp getDueDate() {
		return dueDate;
	}

	public void setDueDate(Timestamp dueDate) {
		this.dueDate = dueDate;
	}

	public Timestamp getRequiredDate() {
		return requiredDate;
	}

	public void setRequiredDate(Timestamp requiredDate) {
		this.requiredDate = requiredDate;
	}

	public ESignatureContext getSignature() {
		return signature;
	}

	public void setSignature(ESignatureContext signature) {
		this.signature = signature;
	}
}
