/*
 * Formats dates as XML Schema lexical text in a chosen time zone, and returns null for a null
 * date.
 */
package com.lorlator.xml;

import com.lorlator.hierarchy.Clock;

import java.sql.Timestamp;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

public final class XmlDates {
	/**
	 * Prevents construction.
	 */
	private XmlDates() {
		throw new AssertionError();
	}

	static public final String formatXsdDate(final Date value,
			final TimeZone timeZone) {
		if (value == null)
			return null;
		// The calendar is built in the target zone, so the text shows that zone's local time and
		// offset, for example ending in +02:00 for a zone two hours ahead of UTC.
		GregorianCalendar c = new GregorianCalendar(timeZone);
		c.setTime(value);
		try {
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(c)
					.toXMLFormat();
		} catch (DatatypeConfigurationException e) {
			// A missing DatatypeFactory implementation surfaces as an unchecked exception.
			throw new RuntimeException(e);
		}
	}
	public static String formatXsdDate(Timestamp value, TimeZone timeZone) {
		// Shifts the timestamp with Clock.toZone first, then formats it like any other date.
		return formatXsdDate((Date) Clock.toZone((java.util.Date)value, timeZone), timeZone);
	}
}
