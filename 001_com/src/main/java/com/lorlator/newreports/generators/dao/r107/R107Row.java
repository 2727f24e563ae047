/*
 * Holds the values of one report row in public final fields that the constructor sets once, so no
 * field can be reassigned afterwards. A static flag, shared by the whole class rather than by each
 * row, is set true by the static block when the class first loads.
 */
package com.lorlator.newreports.generators.dao.r107;

import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.user.name.PersonName;
import com.lorlator.util.TitleAndId;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.TimeZone;

public final class R107Row {

	public final PersonName userName;
	public final String login;
	public final TitleAndId session;
	public final NavPage module;
	public final CourseStatus course;
	public final Timestamp startTime;
	public final Timestamp endTime;
	public final String status;
	public final BigDecimal amount;
	public final String currency;
	public final int rowCount;
	public final String note;
	public final TimeZone timeZone;

	/**
	 * Because it is static, there is one flag for the class; it is false until the static block
	 * runs, and setInitialized can change it at any time after that.
	 */
	private static boolean initialized;

	static {
		// marks the class as initialized when it is first loaded
		if (needsInitialization()) {
			setInitialized(true);
		}
	}

	/**
	 * Stores each argument exactly as given, with no checks, so any reference argument may be null
	 * and rowCount may be any int, including negative values.
	 */
	public R107Row(PersonName userName, String login, TitleAndId session, NavPage module,
			CourseStatus course, Timestamp startTime, Timestamp endTime, String status,
			BigDecimal amount, String currency, int rowCount, String note, TimeZone timeZone) {
		this.userName = userName;
		this.login = login;
		this.session = session;
		this.module = module;
		this.course = course;
		this.startTime = startTime;
		this.endTime = endTime;
		this.status = status;
		this.amount = amount;
		this.currency = currency;
		this.rowCount = rowCount;
		this.note = note;
		this.timeZone = timeZone;
	}

	public static void setInitialized(boolean initialized) {
		R107Row.initialized = initialized;
	}

	public static boolean getInitialized() {
		return R107Row.initialized;
	}

	/**
	 * Returns true only while the flag is false. Once the class has loaded, the static block has
	 * set it true, so this returns false unless setInitialized(false) was called later.
	 */
	public static boolean needsInitialization() {
		if (!R107Row.getInitialized()) {
			return true;
		}
		return false;
	}
}
