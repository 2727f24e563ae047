package com.lorlator.tx.catalog.session;

import com.lorlator.appl.af.resource.Resource2;
import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.facility.ResourceStatus;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;

/**
 * A session of a catalog entry as its schedule is edited: the days and hours it is held on, where
 * (a facility or a location in free text), its time zone, the resources booked for it and the
 * choices of the schedule page.
 */
public class CatalogSession {

	/** The settings of the catalog entry the session belongs to. */
	public static class Settings {
		private final Module module;
		private final TimeZone timeZone;
		private final String reference;

		public Settings(Module module, TimeZone timeZone, String reference) {
			this.module = module;
			this.timeZone = timeZone;
			this.reference = reference;
		}

		public Module getModule() {
			return module;
		}

		public TimeZone getTimeZone() {
			return timeZone;
		}

		/** The reference (id) of the catalog entry. */
		public String getReference() {
			return reference;
		}
	}

	private final String catalogId;
	private final String sessionTitle;
	private final Settings settings;
	private final Course activeCourse;
	/**
	 * This and the other lists and maps are kept as given, not copied, so callers share them with
	 * the session.
	 */
	private final List<String> selectedValues;
	private final List<String> statusOptions;
	/**
	 * No range or order is checked for the days. They reach the form exactly as given.
	 */
	private final int startDay;
	private final int endDay;
	/**
	 * Hours and minutes are held apart and not range-checked. For example, 9:30 to 17:00 is
	 * startHour 9, startMinute 30, endHour 17 and endMinute 0.
	 */
	private final int startHour;
	private final int startMinute;
	private final int endHour;
	private final int endMinute;
	/**
	 * True when the session is held at a location given in free text rather than at the facility
	 * named by facilityId.
	 */
	private final boolean freeTextLocation;
	private final String locationType;
	private final String timeZoneId;
	private final Map<String, String> timeZones;
	private final ResourceStatus resourceStatus;
	private final boolean conflicts;
	private final List<String> bookmarkedResources;
	private final List<Resource2> resources;
	private final Map<String, Integer> resourceCounts;
	private final String facilityId;
	/**
	 * Not final: startDate is the only field that can change after construction, through
	 * setStartDate.
	 */
	private Timestamp startDate;
	private final Timestamp endDate;
	private final Timestamp firstAllocationDate;
	private final Timestamp startTime;
	private final Timestamp endTime;

	/**
	 * No argument is checked or copied. Nulls are stored as given.
	 */
	public CatalogSession(String catalogId, String sessionTitle, Settings settings, Course activeCourse,
			List<String> selectedValues, List<String> statusOptions, int startDay, int endDay, int startHour,
			int startMinute, int endHour, int endMinute, boolean freeTextLocation, String locationType, String timeZoneId,
			Map<String, String> timeZones, ResourceStatus resourceStatus, boolean conflicts, List<String> bookmarkedResources,
			List<Resource2> resources, Map<String, Integer> resourceCounts, String facilityId, Timestamp startDate, Timestamp endDate,
			Timestamp firstAllocationDate, Timestamp startTime, Timestamp endTime) {
		this.catalogId = catalogId;
		this.sessionTitle = sessionTitle;
		this.settings = settings;
		this.activeCourse = activeCourse;
		this.selectedValues = selectedValues;
		this.statusOptions = statusOptions;
		this.startDay = startDay;
		this.endDay = endDay;
		this.startHour = startHour;
		this.startMinute = startMinute;
		this.endHour = endHour;
		this.endMinute = endMinute;
		this.freeTextLocation = freeTextLocation;
		this.locationType = locationType;
		this.timeZoneId = timeZoneId;
		this.timeZones = timeZones;
		this.resourceStatus = resourceStatus;
		this.conflicts = conflicts;
		this.bookmarkedResources = bookmarkedResources;
		this.resources = resources;
		this.resourceCounts = resourceCounts;
		this.facilityId = facilityId;
		this.startDate = startDate;
		this.endDate = endDate;
		this.firstAllocationDate = firstAllocationDate;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	/** Adds the session's state to the form as hidden fields: its catalog entry, days and hours. */
	public void addHiddenFields(Form form) {
		// A null catalog id is written as an empty value, so the field is always present.
		form.addElement(new Input(Input.HIDDEN, "catalogId", catalogId == null ? "" : catalogId));
		// Only the catalog id, days and hours travel in the form. No other state of the session is
		// written to it.
		form.addElement(new Input(Input.HIDDEN, "startDay", startDay));
		form.addElement(new Input(Input.HIDDEN, "endDay", endDay));
		form.addElement(new Input(Input.HIDDEN, "startHour", startHour));
		form.addElement(new Input(Input.HIDDEN, "startMinute", startMinute));
		form.addElement(new Input(Input.HIDDEN, "endHour", endHour));
		form.addElement(new Input(Input.HIDDEN, "endMinute", endMinute));
	}

	public String getCatalogId() {
		return catalogId;
	}

	public String getSessionTitle() {
		return sessionTitle;
	}

	public Settings getSettings() {
		return settings;
	}

	/** The course (offering) the session is scheduled for. */
	public Course getActiveCourse() {
		return activeCourse;
	}

	public List<String> getSelectedValues() {
		return selectedValues;
	}

	public List<String> getStatusOptions() {
		return statusOptions;
	}

	public int getStartDay() {
		return startDay;
	}

	public int getEndDay() {
		return endDay;
	}

	public int getStartHour() {
		return startHour;
	}

	public int getStartMinute() {
		return startMinute;
	}

	public int getEndHour() {
		return endHour;
	}

	public int getEndMinute() {
		return endMinute;
	}

	/** Whether the session is held at a location given in free text rather than at a facility. */
	public boolean isFreeTextLocation() {
		return freeTextLocation;
	}

	public String getLocationType() {
		return locationType;
	}

	public String getTimeZoneId() {
		return timeZoneId;
	}

	/** The time zones to choose from: names by id. */
	public Map<String, String> getTimeZones() {
		return timeZones;
	}

	public ResourceStatus getResourceStatus() {
		return resourceStatus;
	}

	/** Whether bookings of the session's resources overlap others. */
	public boolean hasConflicts() {
		return conflicts;
	}

	public List<String> getBookmarkedResources() {
		return bookmarkedResources;
	}

	public List<Resource2> getResources() {
		return resources;
	}

	/** The number booked of each resource, by resource name. */
	public Map<String, Integer> getResourceCounts() {
		return resourceCounts;
	}

	public String getFacilityId() {
		return facilityId;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	/**
	 * The only setter of the class.
	 */
	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	public Timestamp getFirstAllocationDate() {
		return firstAllocationDate;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public Timestamp getEndTime() {
		return endTime;
	}
}
