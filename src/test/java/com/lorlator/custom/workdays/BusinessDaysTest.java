/*
 * Checks BusinessDays.countBusinessDays against a connection proxy whose one holiday falls on a
 * weekday inside the counted span.
 */
package com.lorlator.custom.workdays;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class BusinessDaysTest {

	/** A connection whose holiday query gives the one date. */
	private static Connection holidayOn(Timestamp holiday) {
		PreparedStatement ps = proxy(PreparedStatement.class, name -> {
			if (!"executeQuery".equals(name))
				return null;
			// A fresh one-element counter is made per executeQuery, and next answers true once, so
			// every result set has one row.
			int[] row = { 0 };
			return proxy(ResultSet.class, column -> {
				switch (column) {
				case "next": return ++row[0] == 1;
				case "getTimestamp": return holiday;
				case "getString": return "holiday";
				default: return null;
				}
			});
		});
		return proxy(Connection.class, name -> "prepareStatement".equals(name) ? ps : null);
	}

	/**
	 * Answers by method name only and ignores the arguments, so one lambda stands in for a whole
	 * interface.
	 */
	private static <T> T proxy(Class<T> type, java.util.function.Function<String, Object> answer) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(p, method, args) -> answer.apply(method.getName())));
	}

	@Test
	void countsWeekdaysLessHolidaysPlusOneAfterFivePm() {
		Connection con = holidayOn(Timestamp.valueOf("2024-03-13 00:00:00"));
		Timestamp monday = Timestamp.valueOf("2024-03-04 09:00:00");

		// 12 calendar days, less a weekend and a holiday
		assertEquals(9, BusinessDays.countBusinessDays(con, "e1", monday, Timestamp.valueOf("2024-03-15 16:00:00")));
		// Moving the end from 16:00 to 18:00 on the same day raises the count from 9 to 10.
		assertEquals(10, BusinessDays.countBusinessDays(con, "e1", monday, Timestamp.valueOf("2024-03-15 18:00:00")));
	}
}
