package com.lorlator.util;

import java.sql.Timestamp;
import java.util.Locale;

import org.apache.ecs.Element;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Span;

/**
 * The settings of a date field of a form, and the field they make: a text field of the date as
 * yyyy-mm-dd (the form EKPDate reads back), marked for the date picker, with the picker's trigger
 * image where one is given.
 */
public final class FieldDefaults {

	private final String fieldName;
	/**
	 * The default 0 leaves out the maxlength attribute, so the field has no limit.
	 */
	private int maxLength;
	private Timestamp timestamp;
	private boolean parseValue;
	private String triggerId;
	private String imageTitle;
	private String imageUrl;

	public FieldDefaults(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	/** Whether the date picker reads the date typed into the field. */
	public void setParseValue(boolean parseValue) {
		this.parseValue = parseValue;
	}

	public void setTriggerId(String triggerId) {
		this.triggerId = triggerId;
	}

	public void setImageTitle(String imageTitle) {
		this.imageTitle = imageTitle;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * @param timeField whether the field takes a time of day as well
	 * @param allowTextEntry whether the date may be typed, not only picked
	 * @param cssClass further classes of the field
	 */
	public Element build(CalendarFactory calendarFactory, Locale locale, boolean timeField, boolean allowTextEntry,
			String cssClass) {
		// A null timestamp gives an empty field; the date is shown in the zone of the calendar the
		// factory gives, with hours and minutes only for a time field.
		String value = timestamp == null ? ""
				: EKPDate.showDate(timestamp, timeField ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", calendarFactory.get().getTimeZone());
		Input input = new Input(Input.TEXT, fieldName, value);
		input.setID(fieldName);
		if (maxLength > 0) {
			input.setMaxlength(maxLength);
		}
		// trim drops the trailing space when cssClass is null or empty, leaving the class
		// "datepicker" alone.
		input.setClass(("datepicker " + (cssClass == null ? "" : cssClass)).trim());
		// Written as "true" or "false", the text the picker's script reads.
		input.addAttribute("data-parse-value", String.valueOf(parseValue));
		// A language tag such as "en-US", from which the picker takes its language.
		input.addAttribute("lang", locale.toLanguageTag());
		if (!allowTextEntry) {
			// A read-only field is still sent with the form; only typing is blocked, so the picker
			// can still set it.
			input.addAttribute("readonly", "readonly");
		}
		// The span holds the field and its trigger as one element.
		Span field = new Span();
		field.addElement(input);
		// Without an image URL there is no trigger, and the trigger id and title are not used.
		if (imageUrl != null) {
			IMG trigger = new IMG(imageUrl);
			if (triggerId != null) {
				trigger.setID(triggerId);
			}
			if (imageTitle != null) {
				trigger.setTitle(imageTitle);
			}
			field.addElement(trigger);
		}
		return field;
	}
}
