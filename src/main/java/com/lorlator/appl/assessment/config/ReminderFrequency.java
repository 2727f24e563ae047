package com.lorlator.appl.assessment.config;

import com.lorlator.util.MessageBundle;

import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;

/**
 * How often the reminder sent while a review is open repeats; its value names it in forms.
 */
public enum ReminderFrequency {

	DAILY("D"),
	WEEKLY("W"),
	MONTHLY("M");

	private final String value;

	ReminderFrequency(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** The key of its label in the messages. */
	public String getLabelKey() {
		// Built from the lower-cased name, so WEEKLY gives reminder.frequency.weekly.
		return "reminder.frequency." + name().toLowerCase();
	}

	/** The select of the frequencies, named in the locale, the one of the given value selected. */
	public static Select createSelect(String name, String selectedValue, Locale locale) {
		final MessageBundle bundle = new MessageBundle(locale, null);
		final Select select = new Select(name);
		// The id equals the name, so a label can refer to the select.
		select.setID(name);
		for (ReminderFrequency frequency : values()) {
			// One option per constant, in declaration order. Only the option whose value equals
			// selectedValue is selected, so none is when it is null or unknown. Labels are
			// HTML-escaped before being added.
			select.addElement(new Option(frequency.value).setSelected(frequency.value.equals(selectedValue))
					.addElement(StringEscapeUtils.escapeHtml4(bundle.getString(frequency.getLabelKey()))));
		}
		return select;
	}
}
