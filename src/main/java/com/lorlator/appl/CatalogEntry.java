package com.lorlator.appl;

import com.google.common.base.Function;
import com.lorlator.appl.enrollment.SessionStatus;
import com.lorlator.tx.instructor.EnrollmentKey;
import com.lorlator.util.DateRange;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.TimeZone;

/**
 * An entry of a course in the catalog: a session or other offering of it, with its id and key,
 * its code and title, its state, and the dates (in its time zone) it runs from and until.
 * Scheduled sections extend it.
 */
public class CatalogEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String key;
	private final String code;
	private final String courseId;
	private final String title;
	private final String description;
	private final SessionStatus status;
	private final TimeZone timeZone;
	private final Timestamp startDate;
	private final Timestamp endDate;
	private String fixedBundleId;
	private String translatedTitle;
	private String translatedSynonym;

	protected CatalogEntry(String id, String key, String code, String courseId, String title, String description,
			SessionStatus status, TimeZone timeZone, Timestamp startDate, Timestamp endDate) {
		this.id = id;
		this.key = key;
		this.code = code;
		this.courseId = courseId;
		this.title = title;
		this.description = description;
		this.status = status;
		this.timeZone = timeZone;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public String getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public String getCode() {
		return code;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public SessionStatus getStatus() {
		return status;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	/** The dates the entry runs from and until; an open end where a date is not set. */
	public DateRange<Timestamp> getDateRange() {
		return new DateRange<Timestamp>(startDate, endDate);
	}

	/** Whether the entry's language bundle is chosen for each learner: it is unless the entry fixes one. */
	public boolean isLanguageAutoSelected() {
		return fixedBundleId == null;
	}

	/** The id of the language bundle every learner of the entry gets; null where it is chosen for each learner. */
	public String getFixedBundleId() {
		return fixedBundleId;
	}

	public void setFixedBundleId(String fixedBundleId) {
		this.fixedBundleId = fixedBundleId;
	}

	/** The entry's title in the language of the bundle being shown; null where it has none. */
	public String getTranslatedTitle() {
		return translatedTitle;
	}

	public void setTranslatedTitle(String translatedTitle) {
		this.translatedTitle = translatedTitle;
	}

	/** The entry's description in the language of the bundle being shown; null where it has none. */
	public String getTranslatedSynonym() {
		return translatedSynonym;
	}

	public void setTranslatedSynonym(String translatedSynonym) {
		this.translatedSynonym = translatedSynonym;
	}

	/** The enrollment key of an entry: its course's id and its own id. */
	public static final Function<CatalogEntry, EnrollmentKey> toInstructorKey =
			entry -> new EnrollmentKey(entry.getCourseId(), entry.getId());
}
