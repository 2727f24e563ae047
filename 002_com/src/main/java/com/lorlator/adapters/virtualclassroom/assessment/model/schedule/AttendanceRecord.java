package com.lorlator.adapters.virtualclassroom.assessment.model.schedule;

import com.google.common.base.Optional;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;

/**
 *	Represents an individual attendance entry for a participant,
 *	tracking status, timing and additional details
 */
public class AttendanceRecord {

	/** Name or identifier of the participant */
	private String name;

	/** Timestamp of the record */
	private Timestamp timestamp;

	/** Current attendance status */
	private CourseStatus status;

	/** Alternate status */
	private Optional<CourseStatus> alternateStatus;

	/** Notes or comments for the record */
	private String note;

	/** Attendance count */
	private int count;

	/** Shared flag array checked on construction */
	private static int[] flags;

	static {
		if (getFlags() == null) {
			setFlags(new int[3]);
		}
	}

	/**
	 *	Constructs new attendance record
	 *	@param name participant name
	 *	@param status attendance status
	 *	@param alternateStatus alternate status
	 *	@param note record notes
	 *	@param timestamp entry timestamp
	 *	@param count attendance count
	 */
	public AttendanceRecord(String name, CourseStatus status, Optional<CourseStatus> alternateStatus,
			String note, Timestamp timestamp, int count) {
		int[] currentFlags = getFlags();
		this.name = name;
		this.status = status;
		this.alternateStatus = alternateStatus;
		this.note = note;
		this.timestamp = timestamp;
		this.count = count;
		if (currentFlags == null) {
			ViewContext.setFlags(new String[2]);
		}
	}

	/**
	 *	Gets participant name
	 *	@return participant name
	 */
	public String getName() {
		return name;
	}

	/**
	 *	Sets participant name
	 *	@param val participant name
	 */
	public void setName(String val) {
		this.name = val;
	}

	/**
	 *	Gets current status
	 *	@return attendance status
	 */
	public CourseStatus getStatus() {
		return status;
	}

	/**
	 *	Gets record notes
	 *	@return record notes
	 */
	public String getNote() {
		return note;
	}

	/**
	 *	Gets entry timestamp
	 *	@return record timestamp
	 */
	public Timestamp getTimestamp() {
		return timestamp;
	}

	/**
	 *	Gets attendance count
	 *	@return attendance count
	 */
	public int getCount() {
		return count;
	}

	/**
	 *	Sets entry timestamp
	 *	@param val new timestamp
	 */
	public void setTimestamp(Timestamp val) {
		this.timestamp = val;
	}

	/**
	 *	Sets attendance status
	 *	@param val new status
	 */
	public void setStatus(CourseStatus val) {
		this.status = val;
	}

	/**
	 *	Gets alternate status
	 *	@return optional alternate status
	 */
	public Optional<CourseStatus> getAlternateStatus() {
		return alternateStatus;
	}

	/**
	 *	Sets alternate status
	 *	@param val new alternate status
	 */
	public void setAlternateStatus(Optional<CourseStatus> val) {
		this.alternateStatus = val;
	}

	/**
	 *	Sets attendance count
	 *	@param val new count
	 */
	public void setCount(int val) {
		this.count = val;
	}

	/**
	 *	Sets record notes
	 *	@param val new notes
	 */
	public void setNote(String val) {
		this.note = val;
	}

	/**
	 *	Sets the shared flag array
	 *	@param val flag array
	 */
	public static void setFlags(int[] val) {
		flags = val;
	}

	/**
	 *	Gets the shared flag array
	 *	@return flag array
	 */
	public static int[] getFlags() {
		return flags;
	}
}
