package com.lorlator.appl.allocation;

import com.google.common.base.Function;
import com.lorlator.util.Range;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A course as assigned to a schedule: its identity and grouping keys, its dates, its facility, the
 * optional time window, when the assignment was created and last changed, and the items and
 * labels matched to it when it is loaded.
 */
public class Course {

	/** The key of a course, for lookups by key. */
	public static final Function<Course, String> KEY = new Function<Course, String>() {
		@Override
		public String apply(final Course course) {
			// This returns the session id, not the assignment id.
			return course.getKey();
		}
	};

	private String id;
	private String key;
	private String groupKey;
	private String catalogKey;
	private String code;
	private String title;
	private String facilityId;
	private String facilityCode;
	private String facilityTitle;
	private String facilityText;
	private String sourceType;
	private String dateLabel;
	private Timestamp startDate;
	private Timestamp endDate;
	private Timestamp createdAt;
	private Timestamp updatedAt;
	private Range<Timestamp> optionalTime;
	private EnrollmentStatus status;
	private List items = new ArrayList();
	private Map labels = new HashMap();

	public Course() {
	}

	/**
	 * A new assignment of the session (key sessionId), with a new id: its title, its start and end,
	 * the facility it is held at, where it comes from; where optional, its times are only the
	 * optional times of the session. The status is the one the session takes with it.
	 */
	public Course(final com.lorlator.core.RequestContext context, final String sessionId, final String title,
			final Timestamp startDate, final Timestamp endDate, final String facilityId, final String facilityCode,
			final String facilityTitle, final boolean optional, final String sourceType, final EnrollmentStatus status) {
		// Each new assignment gets a fresh id from the request's generator, so two built from the
		// same arguments differ.
		this.id = context.getIdGenerator().nextId();
		this.key = sessionId;
		this.title = title;
		this.startDate = startDate;
		this.endDate = endDate;
		this.facilityId = facilityId;
		this.facilityCode = facilityCode;
		this.facilityTitle = facilityTitle;
		this.sourceType = sourceType;
		this.status = status;
		// An optional assignment also records its start and end as its optional window. A
		// non-optional one leaves the window null, and insert stores NULL bounds for it.
		if (optional) {
			this.optionalTime = new Range<Timestamp>(startDate, endDate);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(final String key) {
		this.key = key;
	}

	public String getGroupKey() {
		return groupKey;
	}

	public void setGroupKey(final String groupKey) {
		this.groupKey = groupKey;
	}

	public String getCatalogKey() {
		return catalogKey;
	}

	public void setCatalogKey(final String catalogKey) {
		this.catalogKey = catalogKey;
	}

	public String getCode() {
		return code;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public String getFacilityId() {
		return facilityId;
	}

	public void setFacilityId(final String facilityId) {
		this.facilityId = facilityId;
	}

	/** The status the session takes with it. */
	public EnrollmentStatus getState() {
		return status;
	}

	public String getFacilityCode() {
		return facilityCode;
	}

	public void setFacilityCode(final String facilityCode) {
		this.facilityCode = facilityCode;
	}

	public String getFacilityTitle() {
		return facilityTitle;
	}

	public void setFacilityTitle(final String facilityTitle) {
		this.facilityTitle = facilityTitle;
	}

	public String getFacilityText() {
		return facilityText;
	}

	public void setFacilityText(final String facilityText) {
		this.facilityText = facilityText;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(final String sourceType) {
		this.sourceType = sourceType;
	}

	public String getDateLabel() {
		return dateLabel;
	}

	public void setDateLabel(final String dateLabel) {
		this.dateLabel = dateLabel;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public void setStartDate(final Timestamp startDate) {
		this.startDate = startDate;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	public void setEndDate(final Timestamp endDate) {
		this.endDate = endDate;
	}

	/**
	 * Same value as getStartDate, under another name.
	 */
	public Timestamp getStartTime() {
		return startDate;
	}

	public Timestamp getEndTime() {
		return endDate;
	}

	/**
	 * The dates of the course as a range; a missing date leaves that side open.
	 */
	public Range<Timestamp> getRange() {
		// A new range is built on each call, so later setter calls do not change a range already
		// returned.
		return new Range<Timestamp>(startDate, endDate);
	}

	public Range<Timestamp> getOptionalTime() {
		return optionalTime;
	}

	public void setOptionalTime(final Range<Timestamp> optionalTime) {
		this.optionalTime = optionalTime;
	}

	public Timestamp getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(final Timestamp createdAt) {
		this.createdAt = createdAt;
	}

	public Timestamp getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(final Timestamp updatedAt) {
		this.updatedAt = updatedAt;
	}

	public List getItems() {
		return items;
	}

	public void setItems(final List items) {
		this.items = items;
	}

	public Map getLabels() {
		return labels;
	}

	public void setLabels(final Map labels) {
		this.labels = labels;
	}

	/** The instructors of the class. */
	private List<com.lorlator.appl.classroom.model.AppEntry> instructors = new java.util.ArrayList<com.lorlator.appl.classroom.model.AppEntry>();

	public List<com.lorlator.appl.classroom.model.AppEntry> getInstructors() {
		return instructors;
	}

	public void setInstructors(final List<com.lorlator.appl.classroom.model.AppEntry> instructors) {
		this.instructors = instructors;
	}

	/** The location text of the course as shown: its facility text, by the name the map gives it where it has one. */
	public String describe(final Map<String, String> locations, final java.util.ResourceBundle bundle) {
		// A missing facility text gives an empty string, not null. The bundle is not used.
		if (facilityText == null) {
			return "";
		}
		// Because containsKey is checked first, a key mapped to null returns null rather than
		// falling back to the facility text.
		return locations != null && locations.containsKey(facilityText) ? locations.get(facilityText) : facilityText;
	}
}
