package com.lorlator.tx.report;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The R317 report whose records the report's row handlers and sortable items belong to.
 */
public class ReportR317 {

	/**
	 * One line of the report: a user and a course, and whether the user has a record for it.
	 */
	static final class Record {
		String userName;
		String courseTitle;
		String courseId;
		int userId;
		int hasRecord;
	}

	/** The records by user name and course title, in the order they were added. */
	private final Map<String, Record> records = new LinkedHashMap<String, Record>();

	/** The record the row handlers write to. */
	private Record currentRecord;

	/**
	 * The record of that user and course; a new one, added to the report, where there is none yet.
	 */
	static Record findOrAddRecord(ReportR317 report, String userName, String courseTitle, int userId, int hasRecord) {
		final String key = userName + '\u0000' + courseTitle;
		Record record = report.records.get(key);
		if (record == null) {
			record = new Record();
			record.userName = userName;
			record.courseTitle = courseTitle;
			record.userId = userId;
			record.hasRecord = hasRecord;
			report.records.put(key, record);
		}
		return record;
	}

	static void setCurrentRecord(ReportR317 report, Record record) {
		report.currentRecord = record;
	}

	static void setUserName(ReportR317 report, String userName) {
		report.currentRecord.userName = userName;
	}

	static void setUserId(ReportR317 report, int userId) {
		report.currentRecord.userId = userId;
	}

	static void setCourseId(ReportR317 report, String courseId) {
		report.currentRecord.courseId = courseId;
	}

	static void setHasRecord(ReportR317 report, int hasRecord) {
		report.currentRecord.hasRecord = hasRecord;
	}

}
