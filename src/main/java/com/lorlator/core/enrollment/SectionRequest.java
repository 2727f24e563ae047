package com.lorlator.core.enrollment;

import com.lorlator.series.model.ContentType2;

import java.sql.Timestamp;

/**
 * One course a series request asks for: the course, what counts as done, whether it is required, its
 * series, the date an extension counts from, how long a completion counts, and the access last resolved.
 */
public class SectionRequest {
	public final String courseId;
	public final ContentType2 status;
	public final boolean required;
	public final SeriesInfo series;
	public final Timestamp referenceDate;
	/**
	 * May be null, in which case SeatAssigner derives no expiry from validity.
	 */
	public final ExpiryRule expiry;
	/**
	 * The only mutable field, null until a resolved access is stored here.
	 */
	public AccessResult access;

	public SectionRequest(String courseId, ContentType2 status, boolean required, SeriesInfo series, Timestamp referenceDate, ExpiryRule expiry) {
		this.courseId = courseId;
		this.status = status;
		this.required = required;
		this.series = series;
		this.referenceDate = referenceDate;
		this.expiry = expiry;
	}
}
