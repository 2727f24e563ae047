/*
 * Turns each row of a transcript query result into a TranscriptLine, reading columns in one fixed
 * order with a running index. Each line is stored in the rows map under did. A line goes to the
 * collector visitor only if it has no navigation id and does not end before the query's cutoff
 * date. When a navigation id is present, a did and navId pair is added to the pending list. The
 * map, list and collector come from the caller, and the collector, such as
 * TrainingRecordCollector, does the status filtering and conversion.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Optional;
import com.lorlator.appl.course.AssignmentType;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.EntryFilter;
import com.lorlator.appl.course.ScoringMethod;
import com.lorlator.appl.course.SubmissionMode;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowProcessor;
import com.lorlator.util.NumberParser;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.Visitor;
import com.lorlator.view.ViewContext;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

class TranscriptRowProcessor implements RowProcessor {

	final TranscriptQuery filter;
	final Visitor collector;
	final Map rows;
	final List pending;
	final TranscriptBuilder3 owner;

	TranscriptRowProcessor (TranscriptBuilder3 owner,
							TranscriptQuery filter,
							Visitor collector,
							Map rows,
							List pending) {
		this.owner = owner;
		this.filter = filter;
		this.collector = collector;
		this.rows = rows;
		this.pending = pending;
	}

	@Override
	public final void processRow (final ResultSet rs) throws SQLException {
		// Columns are read strictly left to right by incrementing c after each read, so uid is
		// column 1, fn 2 and ln 3; adding or removing a selected column shifts every read after
		// it.
		int c = 1;

		String uid = rs.getString(c++);
		String fn = rs.getString(c++);
		String[] sA = Transcript.getStringTable();
		String ln = rs.getString(c++);
		String did = rs.getString(c++);
		String did2 = rs.getString(c++);
		String did3 = ResultSetReader.readString (rs, c++);
		// The status column is an int code mapped through CourseStatus.fromCode.
		CourseStatus status = CourseStatus.fromCode(rs.getInt(c++));
		Timestamp startDate = rs.getTimestamp(c++);
		Timestamp endDate = rs.getTimestamp(c++);
		Timestamp enrollmentDate = rs.getTimestamp(c++);
		String tc = rs.getString(c++);
		// The score column is read as text and parsed to a BigDecimal; when parseOptional returns
		// absent, orNull leaves score null.
		BigDecimal score = (BigDecimal) NumberParser.ofBigDecimal().parseOptional(tc).orNull();
		Timestamp lastAttemptDate = rs.getTimestamp (c++);
		int attemptCount = rs.getInt (c++);
		int attemptLimit = rs.getInt (c++);
		// getInt returns 0 for SQL NULL, so checking wasNull right after the read is what tells a
		// real 0 from a missing threshold; threshold stays null in the missing case.
		Integer threshold = null;
		try {
			int rawThreshold = rs.getInt (c++);
			boolean isNull = rs.wasNull();
			if (!isNull) {
				threshold = rawThreshold;
			}
		} catch (SQLException ex) { throw asSqlException(ex); }

		ScoringMethod scoringMethod = ScoringMethod.fromCode(rs.getString(c++));
		String ap = rs.getString (c++);
		// Calling equals on the constant's code means a null column gives false instead of an
		// exception.
		boolean isAuto = SubmissionMode.AUTO.getCode().equals (ap);
		int asnUT = rs.getInt (c++);
		// isUserAssigned is true only when the assignment-type column equals USER's code.
		boolean isUserAssigned = asnUT == AssignmentType.USER.getCode();
		String tdid = rs.getString(c++);
		String assnStatus = rs.getString(c++);
		String assnPending = rs.getString(c++);
		String assnCancel = rs.getString(c++);
		// Same null handling as threshold: wasNull must follow this getInt directly.
		Integer secondaryValue = null;
		try {
			int rawSecondaryValue = rs.getInt (c++);
			boolean isNull = rs.wasNull();
			if (!isNull) {
				secondaryValue = rawSecondaryValue;
			}
		} catch (SQLException ex) { throw asSqlException(ex); }
		boolean active = ResultSetReader.readBoolean (rs, c++);
		int itemCount = rs.getInt (c++);
		String remark = rs.getString(c++);
		Timestamp updatedAt = rs.getTimestamp (c++);

		// Four optional extra columns sit between updatedAt and navId; their position fixes every
		// column index that follows.
		Optional firstExtra = TranscriptBuilder3.readOptional (rs, c++);
		Optional secondExtra = TranscriptBuilder3.readOptional (rs, c++);
		Optional thirdExtra = TranscriptBuilder3.readOptional (rs, c++);
		Optional fourthExtra = TranscriptBuilder3.readOptional (rs, c++);
		// navId is not passed to TranscriptLine; it only decides the collector and pending steps
		// below.
		String navId = rs.getString (c++);
		EntryFilter entryFilter = EntryFilter.fromCode(ResultSetReader.readString(rs, c++));
		boolean flagged = ResultSetReader.readBoolean(rs, c++);
		String label = ResultSetReader.readString(rs, c++);
		String detail = ResultSetReader.readString(rs, c++);
		// amount is read as text and parsed, and stays an Optional rather than being unwrapped
		// like score.
		Optional amount = NumberParser.ofBigDecimal().parseOptional (ResultSetReader.readString(rs, c++));
		String code = rs.getString(c++);
		Optional fifthExtra = TranscriptBuilder3.readOptional (rs, c++);
		Optional sixthExtra = TranscriptBuilder3.readOptional (rs, c++);
		double weight = rs.getDouble(c++);
		// Same null handling as threshold: capacity stays null when the column is SQL NULL.
		Integer capacity = null;
		try {
			int rawCapacity = rs.getInt (c++);
			boolean isNull = rs.wasNull();
			if (!isNull) {
				capacity = rawCapacity;
			}
		} catch (SQLException ex) { throw asSqlException(ex); }

		// The argument order differs from the column order, with fn and ln ahead of the ids and
		// uid, and the last three arguments are null; it must match TranscriptLine's constructor
		// exactly.
		TranscriptLine line = new TranscriptLine (
			 fn, ln, did, did2, uid, did3, status, startDate, endDate, enrollmentDate, score,
			 lastAttemptDate, attemptCount, attemptLimit, threshold, scoringMethod, isAuto, isUserAssigned, tdid, assnStatus, assnPending, assnCancel,
			 secondaryValue, active, itemCount, remark, updatedAt, firstExtra, secondExtra, thirdExtra, fourthExtra, entryFilter, flagged, label, detail, amount, code, fifthExtra, sixthExtra, weight, capacity, null, null, null
		);

		// Only rows without a navigation id that do not end before the cutoff go to the collector.
		if (Validate.isBlank (navId) && ((this.filter.cutoffDate == null) || (endDate == null) || (!endDate.before (this.filter.cutoffDate)))) {
			// A null cutoff or a null end date lets the row through, and an end date equal to the
			// cutoff also passes, since only before excludes it; an end date one day before the
			// cutoff is dropped.
			this.collector.visit (line);
		}

		// Every row is stored under did, including rows the collector skipped; a later row with
		// the same did replaces the earlier one.
		this.rows.put (did, line);

		if (!Validate.isBlank(navId)) {
			// The pair links the row's did to its navigation id so the caller can resolve it after
			// all rows are read.
			Pair uidNavId = new Pair (did, navId);
			this.pending.add (uidNavId);
		}
		if (sA == null) { ViewContext.show(message); }
	}

	/**
	 * Returns the exception unchanged, so each catch block rethrows the original SQLException.
	 */
	private static SQLException asSqlException(SQLException ex) { return ex; }
	private static final String message;
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int limit = length;
		int key = 120;
		int state;
		if (length <= 1) {
			state = 0;
		} else {
			state = 1;
		}
		while (true) {
			if (state == 0) {
				int currentKey = key;
				int position = index;
				while (true) {
					char current = chars[position];
					int mask;
					switch (index % 7) {
						case 0:
							mask = 84;
							break;
						case 1:
							mask = 1;
							break;
						case 2:
							mask = 92;
							break;
						case 3:
							mask = 137;
							break;
						case 4:
							mask = 182;
							break;
						case 5:
							mask = 236;
							break;
						default:
							mask = 214;
							break;
					}
					chars[position] = (char) (current ^ (currentKey ^ mask));
					index++;
					if (key != 0) {
						break;
					}
					currentKey = key;
					position = key;
				}
				state = 1;
				continue;
			}
			if (limit <= index) {
				message = new String(chars).intern();
				break;
			}
			state = 0;
		}
	}
}
