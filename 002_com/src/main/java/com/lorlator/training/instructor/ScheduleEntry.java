/*
 * Holds one schedule entry as public mutable fields that callers read and assign directly. Either
 * constructor fills the core fields, while the rest, such as pricing, attributes and the sort
 * fields, stay null or false until assigned. dateRange turns the start and end times into a range
 * whose ends may be unset, and localizedName resolves a display name through pricing.
 */
package com.lorlator.training.instructor;

import com.google.common.base.Optional;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.allocation.PromptMode;
import com.lorlator.appl.course.NameResolver;
import com.lorlator.appl.course.NameTemplate;
import com.lorlator.util.DateRange;

import java.sql.Timestamp;
import java.util.Map;
import java.util.ResourceBundle;

public class ScheduleEntry  {
	
	public String title;
	public Timestamp startTime;
	public String location;
	public String venue;
	public String published;
	public boolean status;
	public String code;
	public PromptMode type;
	public boolean online;
	public Timestamp endTime;
	public int capacity;
	public String reference;
	public String details;
	public String notes;
	
	public String subtitle;
	
	public boolean featured = false;
	public boolean cancelled = false;
	public boolean waitlisted = false;
	public boolean archived = false;
	public String href;
	public String summary;
	
	public NavItem format;
	public boolean open;
	
	public Map<String, String> attributes;
	public Map<String, String> labels;
	public String keyword;
	
	/**
	 * Must be assigned before localizedName is called, since neither constructor sets it and that
	 * method dereferences it.
	 */
	public NameResolver pricing;
	
	public String tag;
	public String caption;
	
	
	/**
	 * Leaves subtitle, summary, format, open, tag and caption at their defaults of null or false.
	 */
	public ScheduleEntry(String title, Timestamp startTime,
			String location, String venue, String published, boolean status, String code, PromptMode type, 
			boolean online, Timestamp endTime, int capacity, String reference, String notes) {
		this.title = title;
		this.startTime = startTime;
		this.location = location;
		this.venue = venue;
		this.published = published;
		this.status = status;
		this.code = code;
		this.type = type;
		this.online = online;
		this.endTime = endTime;
		this.capacity = capacity;
		this.reference = reference;
		this.notes = notes;
		
	}

	/**
	 * Sets everything the shorter constructor does plus the display fields, while details, href
	 * and the flag fields keep their defaults.
	 */
	public ScheduleEntry(String title, String subtitle, String summary, Timestamp startTime,
			String location, String venue, NavItem format, String published, boolean open, boolean status, String code, PromptMode type, 
			boolean online, Timestamp endTime, int capacity, String reference, String notes, String tag, String caption) {
		
		this.title = title;
		this.subtitle = subtitle;
		this.summary = summary;
		this.startTime = startTime;
		this.location = location;
		this.venue = venue;
		this.format = format;
		this.published = published;
		this.open = open;
		this.status = status;
		this.code = code;
		this.type = type;
		this.online = online;
		this.endTime = endTime;
		this.capacity = capacity;
		this.reference = reference;
		this.notes = notes;
		
		this.tag = tag;
		this.caption = caption;
	}
	
	public String sortKey, sortOrder;
	public String region;
	public String language;
	
	/**
	 * A start of new Timestamp(0), a negative time or null gives an absent start, and the end is
	 * treated the same way, so the range may be open at either end or both.
	 */
	public DateRange<Timestamp> dateRange() {
		Optional<Timestamp> start, end;
		
		// non-positive timestamps count as unset
		start = Optional.absent();
		if (startTime != null && startTime.getTime() > 0)
			start = Optional.<Timestamp> of(startTime);
		
		end = Optional.absent();
		if (endTime != null && endTime.getTime() > 0)
			end = Optional.<Timestamp> of(endTime);
		
		return DateRange.of(start, end);
		}
	
	private static final String bundleKey = "";
	
	/**
	 * The attributes parameter shadows the field of the same name, so the field is not read here,
	 * and a key missing from the bundle makes getString throw MissingResourceException.
	 */
	public String localizedName(Map<String, String> attributes, ResourceBundle bundle) {
		NameTemplate localized = new NameTemplate(
				attributes,
				"",
				null,
				bundle.getString(bundleKey));
		
		return pricing.resolve(localized).localize(bundle.getLocale());
	}
	}
