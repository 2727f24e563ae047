package com.lorlator.appl.esignature;

import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Formats a bundle message with the comment as {0} and the formatted timestamp as {1}.
 * Returns an empty string when the timestamp is null or the comment is null or blank.
 */
public class TimestampMessageFormatter {
	
	public TimestampMessageFormatter(ResourceBundle bundle, CalendarFactory dateSettings, Locale locale) {
		 this.bundle = bundle; 
		 this.dateSettings = dateSettings;
		 this.locale = locale; 
	}
	
	/**
	 * The resource pattern receives the comment as {0} and the date as {1}; a null timestamp or a
	 * null or whitespace-only comment gives "" without touching the bundle.
	 */
	public String format(String resource, Timestamp timestamp, String comment) {
		if (!isValid(timestamp, comment)) return "";
		return formatWithPattern(resource, timestamp, comment); 
	}
	
	private boolean isValid(Timestamp timestamp, String comment) {
		return timestamp != null && comment != null && !comment.trim().equals("");
	}
	
	private String formatWithPattern(String resource, Timestamp timestamp, String comment) {
		String dateString = formatDate(timestamp);
		return MessageFormat.format(bundle.getString(resource), comment, dateString);
	}
	
	/**
	 * Falls back to Timestamp.toString() unless both locale and date settings are present.
	 */
	private String formatDate(Timestamp timestamp) {
		String dateString = timestamp.toString();
		if (locale != null && dateSettings != null) {
			dateString = EKPDate.showDate(new Date(timestamp.getTime()), true, locale, dateSettings);
		}
		return dateString;
	}
	
	private ResourceBundle bundle; 
	private CalendarFactory dateSettings; 
	private Locale locale; 
}
