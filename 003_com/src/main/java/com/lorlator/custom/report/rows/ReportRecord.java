/*
 * Holds one report row: a user, code, title and status behind static setter and getter pairs, plus
 * valuesByKey and remark, which are package-visible and assigned directly.
 */
package com.lorlator.custom.report.rows;

import com.lorlator.appl.user.name.UserName;
import com.lorlator.util.Pair;

import java.sql.Timestamp;
import java.util.Map;

class ReportRecord {
	private UserName	user;
	private String		code;
	private String		title;
	private String		status;
	/**
	 * Maps each key to a pair of a string value and a timestamp. The field stays null until a
	 * mapper assigns a map.
	 */
	Map<String, Pair<String, Timestamp>>	valuesByKey;
	String				remark;
	
	/**
	 * As in Event, each setter returns the value it stores.
	 */
	static UserName setUser(final ReportRecord me, final UserName user) {
		me.user = user;
		return user;
	}
	
	static String setCode(final ReportRecord me, final String code) {
		me.code = code;
		return code;
	}
	
	static String setTitle(final ReportRecord me, final String title) {
		me.title = title;
		return title;
	}
	
	static String setStatus(final ReportRecord me, final String status) {
		me.status = status;
		return status;
	}

	static UserName getUser(final ReportRecord me) {
		return me.user;
	}

	static String getCode(final ReportRecord me) {
		return me.code;
	}

	static String getTitle(final ReportRecord me) {
		return me.title;
	}

	static String getStatus(final ReportRecord me) {
		return me.status;
	}

}
