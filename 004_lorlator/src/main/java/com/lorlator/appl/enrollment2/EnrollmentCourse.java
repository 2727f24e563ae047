/*
 * Presents a Course together with its catalog entry as a TranscriptCourse. Id, title and
 * description come from the course, and dates, time zone, section code and credit hours come from
 * the catalog entry. Label, read-only flag, capacity and display name are passed in by the caller.
 * The remaining properties are fixed: no localized text, no end, close or withdraw date, status
 * CLOSED, never repeatable and always active.
 */
package com.lorlator.appl.enrollment2;

import com.lorlator.appl.Course;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.course.CourseSection;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.allocation.Module;

import java.sql.Timestamp;
import java.util.TimeZone;

public class EnrollmentCourse extends TranscriptCourse {
	private final Course source2;
	private final CatalogEntry calendar;
	private final String label;
	private final boolean readOnly;
	private final int capacity;
	
	public EnrollmentCourse(Course source, CatalogEntry calendar, String label, boolean readOnly, String displayName, int capacity) {
		super(source.getLearningId(), source.getTitle(), source.getDescription(), displayName);
		this.source2 = source;
		this.calendar = calendar;
		this.label = label;
		// The waived flag comes from the catalog entry. When the course mode is Module.ROOT the
		// entry is cast to LearningSession, and otherwise to AssessmentItem, so calendar must be
		// of the type matching the mode or the cast fails.
		this.setWaived(Module.ROOT.equals(source.getMode()) ? ((LearningSession) calendar).getMaxScore() : ((AssessmentItem)calendar).isSkipReview());
		this.readOnly = readOnly;
		this.capacity = capacity;
	}
	public Course getSource2() {
		return source2;
	}

	public CatalogEntry getCalendar() {
		return calendar;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public String getLocalizedTitle() {
		return null;
	}

	@Override
	public String getLocalizedDescription() {
		return null;
	}

	@Override
	public Module getKind() {
		return source2.getMode();
	}

	/**
	 * A null calendar yields a null start date, and likewise null section code and zero credit
	 * hours below.
	 */
	@Override
	public Timestamp getStartDate() {
		return calendar != null ? calendar.getStartDate() : null;
	}

	/**
	 * Unlike the other calendar-backed getters, this one needs a non-null calendar. A null time
	 * zone gives a null id.
	 */
	@Override
	public String getTimeZoneId() {
		TimeZone zone = calendar.getTimeZone();
		return zone != null ? zone.getID() : null;
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public CourseStatus getFormat() {
		return null;
	}

	@Override
	public CourseSection getEnrollmentStatus() {
		return CourseSection.CLOSED;
	}

	@Override
	public int getCreditHours() {
		return calendar != null ? calendar.getCreditHours() : 0;
	}

	@Override
	public String getSectionCode() {
		return calendar != null ? calendar.getSectionCode() : null;
	}

	@Override
	public Timestamp getWithdrawDate() {
		return null;
	}

	@Override
	public boolean isRepeatable() {
		return false;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public String getNote() {
		return null;
	}

	@Override
	public Timestamp getEndDate() {
		return null;
	}

	@Override
	public int getCapacity() {
		return capacity;
	}

	@Override
	public Timestamp getCloseDate() {
		return null;
	}
}
