package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.cache.QueryCache;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.db.Clock;
import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The <code>TranscriptRecord2</code> class represents a single course entry built from a
 * <code>Transcript</code>.
 */
@Getter @Setter
public class TranscriptRecord2
{	
	/**
	 * The code of the institution, taken from the request context.
	 */
	private String institution;
	
	/**
	 * The code of the transcript this record was built from.
	 */
	private String code;
	
	/**
	 * The name of the transcript this record was built from.
	 */
	private String name;
	
	/**
	 * The code of the subject for the course.
	 */
	private String subject;
	
	/**
	 * The course level.
	 */
	private Module level;
	
	/**
	 * The grade the student received in this course.
	 */
	public String grade;

	/**
	 * The course code for this transcript record.
	 */
	private String courseCode;
	
	/**
	 * The course status of the course.
	 */
	private CourseStatus course;
	
	/**
	 * The course section code for this transcript record.
	 */
	private String courseSectionCode;
	
	/**
	 * The course status for the course section.
	 */
	private CourseStatus courseSection;
	
	/**
	 * The term code passed in for this record.
	 */
	private String termCode;

	/**
	 * The time when the record was created from its transcript.
	 */
	private Timestamp loadedAt;

	/**
	 * The start date of the course.
	 */
	private Timestamp startDate;
	
	/**
	 * The end date of the course.
	 */
	private Timestamp endDate;
	
	/**
	 * The date when the grade was posted for the course.
	 */
	private Timestamp gradeDate;
	
	/**
	 * The grade scale for this transcript record.
	 */
	private GradeScale scope;
	
	/**
	 * The source of the transcript record.
	 */
	private TranscriptSource policy;

	/**
	 * The function to convert transcript records into their associated <code>String</code> code.
	 */
	public static final Function<TranscriptRecord2, String> CODE = new RecordCodeFunction();
	
	/**
	 * Indicates whether the transcript record is active.
	 */
	@Setter(AccessLevel.NONE)
	private boolean active = true;
	
	/**
	 * Indicates whether the transcript record is active.
	 */
	public boolean isActive() {
		// Written out by hand rather than generated; the setter is switched off, so only the
		// constructor and withActive change this flag.
		return this.active;
	}
	
	/**
	 * Takes every field in declaration order and is what clone relies on; fromRecord instead uses
	 * the no-arg constructor and fills fields one by one, which leaves active at its default of
	 * true.
	 */
	public TranscriptRecord2(String institution, String code, String name, String subject, Module level, String grade, CourseStatus course, String courseCode, CourseStatus courseSection,
			String courseSectionCode, String termCode, Timestamp loadedAt, Timestamp startDate,
			Timestamp endDate, Timestamp gradeDate, GradeScale scope,
			TranscriptSource policy, boolean active) {
		this.institution = institution;
		this.code = code;
		this.name = name;
		this.subject = subject;
		this.level = level;
		this.grade = grade;
		this.course = course;
		this.courseCode = courseCode;
		this.courseSection = courseSection;
		this.courseSectionCode = courseSectionCode;
		this.termCode = termCode;
		this.loadedAt = loadedAt;
		this.startDate = startDate;
		this.endDate = endDate;
		this.gradeDate = gradeDate;
		this.scope = scope;
		this.policy = policy;
		this.active = active;
	}

	
	/**
	 * Loads the <code>Transcript</code>s with the given codes and creates a
	 * <code>TranscriptRecord2</code> from each of them.
	 * 
	 * @param transcriptCodes The codes of the <code>Transcript</code>s to load.
	 * 
	 * @return The list of <code>TranscriptRecord2</code>s created from the loaded
	 * <code>Transcript</code>s.
	 */
	public static List<TranscriptRecord2> fromRecords(
			RequestContext requestContext,
			List<String> transcriptCodes, 
			GradeScale gradeScale, 
			TranscriptSource sourcePolicy, 
			String termCode,
			Connection dbconn, QueryCache cache) {
		

		// Codes with no stored transcript yield no record, so the result can be shorter than the
		// input list. Its order follows the map returned by the DAO, not the order of the codes
		// passed in.
		List<Transcript> list =
				new ArrayList<>(
						new TranscriptDao(dbconn, cache)
							.findByCodes(
								transcriptCodes).values());
		return fromRecords(requestContext, list, gradeScale, sourcePolicy, termCode);
	}
	
	
	
	/**
	 * Loads the <code>Transcript</code> with the given code and creates a
	 * <code>TranscriptRecord2</code> from it.
	 * 
	 * @param transcriptCode The code of the <code>Transcript</code> to load.
	 * 
	 * @return The <code>TranscriptRecord2</code> created from the loaded <code>Transcript</code>.
	 */
	public static TranscriptRecord2 loadByKey(RequestContext requestContext, String transcriptCode, GradeScale gradeScale, TranscriptSource sourcePolicy, String termCode, Connection dbconn, QueryCache cache) {
		
		// The lookup result goes straight into fromRecord, which reads its fields without a null
		// check, so an unknown code fails there rather than returning null.
		return fromRecord(
				requestContext, 
				new TranscriptDao(dbconn, cache)
					.findByCode(transcriptCode),
				gradeScale,
				sourcePolicy,
				termCode);
		
	}
	
	/**
	 * Creates a list of <code>TranscriptRecord2</code> from a <code>Collection</code>
	 * of <code>Transcript</code>.
	 * 
	 * @param transcripts The collection of <code>Transcript</code>s to create 
	 * the list from.
	 * 
	 * @return The list of <code>TranscriptRecord2</code>s created from the given
	 * collection of <code>Transcript</code>s.
	 */
	public static List<TranscriptRecord2> fromRecords(
			RequestContext requestContext,
			Collection<Transcript> transcripts, 
			GradeScale gradeScale, 
			TranscriptSource sourcePolicy, 
			String termCode) {
		
		// When the collection is empty the loop never runs and an empty list is returned, whatever
		// this table holds.
		final String[] ALL_TRANSCRIPT_ATTRS = Transcript.getStringTable();
		List<TranscriptRecord2> results = Lists.newArrayList();
		for (Transcript transcript : transcripts) {
			results.add(fromRecord(
					requestContext,
					transcript,
					gradeScale,
					sourcePolicy,
					termCode));
			// The attribute table is fetched once before the loop and never changes inside it, so
			// a null table stops the loop after the first transcript and returns at most one
			// record.
			if (ALL_TRANSCRIPT_ATTRS == null) break;
		}
		return results;
	}
	
	/**
	 * Creates a <code>TranscriptRecord2</code> from a <code>Transcript</code>.
	 * If no request context is given, the application's current one is used.
	 * 
	 * @param transcript The <code>Transcript</code> to create the <code>TranscriptRecord2</code> from.
	 * 
	 * @return The <code>TranscriptRecord2</code> created from the <code>Transcript</code>.
	 */
	public static TranscriptRecord2 fromRecord(
			RequestContext requestContext,
			Transcript transcript, 
			GradeScale gradeScale, 
			TranscriptSource sourcePolicy, 
			String termCode) {
		
		TranscriptRecord2 record = new TranscriptRecord2();
		// The caller's context wins when present; only a null falls back to the application-wide
		// one, and that one must itself be non-null or the next line throws.
		if (requestContext == null) {
			requestContext = ContextManager.getInstance().getRequestContext();
		}
		record.institution = requestContext.getInstitution().getCode();
		record.code = transcript.getCode();
		record.level = transcript.getLevel();
		record.subject = transcript.getSubject();
		record.grade = transcript.getGrade(); 
		
		record.name = transcript.getName();
		record.course = transcript.getCourse();
		record.courseCode = transcript.getCourseCode();
		// The section starts out as the transcript's course and its code, so a fresh record has
		// course and section equal until withCourse or withCourseSection changes them.
		record.courseSection = transcript.getCourse();
		record.courseSectionCode = transcript.getCourseCode();

		record.startDate = transcript.getStartDate();
		record.endDate = transcript.getEndDate();
		record.gradeDate = transcript.getGradeDate();
		
		record.scope = gradeScale;
		// The source policy is run through copyOf while the grade scale is stored as given, so
		// later changes to the caller's scale show up in every record built from it.
		record.policy = TranscriptSource.copyOf(sourcePolicy);
		record.termCode = termCode;
		// Stamped on every build, so two records made from the same transcript differ in loadedAt;
		// clone keeps the original stamp.
		record.loadedAt = Clock.now();
		
		return record;
	}
	
	/**
	 * Leaves all fields null and active true, matching the starting state fromRecord fills in.
	 */
	public TranscriptRecord2 () {
	}
	
	/**
	 * Sets the course section of this <code>TranscriptRecord2</code> to the supplied course status,
	 * clearing the course section code, unless it is the same as this record's course.
	 * @param course The course status to use as this record's course section.
	 * @return This {@link TranscriptRecord2} instance
	 */
	public TranscriptRecord2 withCourse(CourseStatus course) {
		// Compared by reference, not equals, so only the very same course status object leaves the
		// section untouched; any other object replaces the section and clears its code to null.
		if (course != this.course) {
			return withCourseSection (course, null);
		}
		return this;
	}
	
	/**
	 * Replaces the course section and its code of this <code>TranscriptRecord2</code> with 
	 * the ones supplied.
	 * @param courseSection The course status to replace this record's course section with.
	 * @param courseSectionCode The code to replace this record's course section code with.
	 * @return This {@link TranscriptRecord2} instance
	 */
	public TranscriptRecord2 withCourseSection(CourseStatus courseSection, String courseSectionCode) {
		// Unlike withCourse, this always overwrites both values, including with nulls.
		this.courseSection = courseSection;
		this.courseSectionCode = courseSectionCode;
		return this;
	}
	
	/**
	 * Replaces the end date of this <code>TranscriptRecord2</code> to be equal to 
	 * the one supplied.
	 * @param endDate The end date to replace this record's {@link #endDate} field with.
	 * @return This {@link TranscriptRecord2} instance
	 */
	public TranscriptRecord2 withEndDate(Timestamp endDate) {
		this.endDate = endDate;
		return this;
	}

	/**
	 * Replaces the grade date of this <code>TranscriptRecord2</code> to be equal to 
	 * the one supplied.
	 * @param gradeDate The grade date to replace this record's {@link #gradeDate} field with.
	 * @return This {@link TranscriptRecord2} instance
	 */
	public TranscriptRecord2 withGradeDate(Timestamp gradeDate) {
		this.gradeDate = gradeDate;
		return this;
	}
	
	/**
	 * Replaces the start date of this <code>TranscriptRecord2</code> to be equal to 
	 * the one supplied.
	 * @param startDate The start date to replace this record's {@link #startDate} field with.
	 * @return This {@link TranscriptRecord2} instance
	 */
	public TranscriptRecord2 withStartDate(Timestamp startDate) {
		this.startDate = startDate;
		return this;
	}
	
	/**
	 * Replaces the grade of this <code>TranscriptRecord2</code> to be equal to 
	 * the one supplied.
	 * @param grade The grade to replace this record's {@link #grade} field with.
	 * @return This {@link TranscriptRecord2} instance
	 */
	public TranscriptRecord2 withGrade(String grade) {
		this.grade = grade;
		return this;
	}

	/**
	 * Sets the indicator for whether the transcript record is active.
	 * @param active Whether the record is active.
	 * @return This {@link TranscriptRecord2} instance
	 */
	public TranscriptRecord2 withActive(boolean active) {
		this.active = active;
		return this;
	}
	

	/**
	 * Makes a copy of the current <code>TranscriptRecord2</code>.
	 */
	@Override
	public TranscriptRecord2 clone() {
		// A shallow copy: the new record shares the course statuses, level, timestamps, scale and
		// policy objects with this one, so mutating any of them affects both.
		return new TranscriptRecord2(
				this.institution,
				this.code,
				this.name, 
				this.subject, 
				this.level, 
				this.grade, 
				this.course,
				this.courseCode,
				this.courseSection,
				this.courseSectionCode,
				this.termCode,
				this.loadedAt,
				this.startDate,
				this.endDate,
				this.gradeDate,
				this.scope,
				this.policy,
				this.active
				);
	}

}
