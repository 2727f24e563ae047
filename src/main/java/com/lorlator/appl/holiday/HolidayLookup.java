package com.lorlator.appl.holiday;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The holidays of a holiday calendar (one per organisation or site), by date.
 */
public final class HolidayLookup {

	private HolidayLookup() {
	}

	/**
	 * The holidays of the named calendar: each date, at the start of its day, with the holiday's
	 * name; in date order.
	 */
	public static Map<Timestamp, String> getHolidays(final Connection connection, final String calendarName) {
		// LinkedHashMap keeps the query's date order when the map is iterated.
		final Map<Timestamp, String> holidays = new LinkedHashMap<Timestamp, String>();
		final String sql = "SELECT holiday_date, name FROM holidays WHERE calendar_name = ? ORDER BY holiday_date";
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			statement.setString(1, calendarName);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					// A repeated date keeps its first position but takes the name of its last row.
					holidays.put(rs.getTimestamp(1), rs.getString(2));
				}
			}
		} catch (SQLException e) {
			// SQL failures become unchecked and name the calendar; an unknown calendar gives an
			// empty map.
			throw new IllegalStateException("Could not load the holidays of " + calendarName, e);
		}
		return holidays;
	}
}
