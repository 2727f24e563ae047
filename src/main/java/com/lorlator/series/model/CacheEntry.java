package com.lorlator.series.model;

import java.sql.Timestamp;
import java.time.temporal.ChronoUnit;

/**
 * A course of a series whose access a learner lost but may still regain within the series' extension:
 * the learner, the series, the course, the series kind, the extension (amount and unit), when the access
 * was created, the date the extension counts from, and the status the course must reach.
 */
public class CacheEntry {
	public final String userId;
	public final String seriesId;
	public final String courseId;
	public final String kind;
	/**
	 * Together with unit, this is the extension: amount 30 with unit DAYS lets access be regained
	 * within 30 days after referenceDate.
	 */
	public final int amount;
	public final Timestamp creationDate;
	public final Timestamp referenceDate;
	public final ChronoUnit unit;
	/**
	 * This is the status the course must reach: any record, or only an effective one.
	 */
	public final ContentType2 status;

	public CacheEntry(String userId, String seriesId, String courseId, String kind, int amount, Timestamp creationDate,
			Timestamp referenceDate, ChronoUnit unit, ContentType2 status) {
		this.userId = userId;
		this.seriesId = seriesId;
		this.courseId = courseId;
		this.kind = kind;
		this.amount = amount;
		this.creationDate = creationDate;
		this.referenceDate = referenceDate;
		this.unit = unit;
		this.status = status;
	}
}
