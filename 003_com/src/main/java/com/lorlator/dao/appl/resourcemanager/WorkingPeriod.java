/*
 * Describes a working period as a range of days of the week plus start and end clock times, each
 * split into separate hour and minute ints, and is marked for JSON binding. Values are stored
 * exactly as given. Nothing checks ranges, checks that the start comes before the end, or converts
 * the values to a time type.
 */
package com.lorlator.dao.appl.resourcemanager;

import com.lorlator.view.ViewSupport.BindingFormat;
import com.lorlator.view.ViewSupport.FormatBinding;

@FormatBinding(format = BindingFormat.JSON)
public class WorkingPeriod {

	/**
	 * The code fixes neither the numbering base nor the range of the day numbers; they are kept as
	 * supplied.
	 */
	private int startDayOfWeek;

	private int endDayOfWeek;

	/**
	 * The start time is fromWorkingHr with fromWorkingMin, so 8 and 30 hold 8:30; the end time
	 * pairs toWorkingHr with toWorkingMin the same way.
	 */
	private int fromWorkingHr;
	
	private int fromWorkingMin;

	private int toWorkingHr;

	private int toWorkingMin;

	/**
	 * The arguments are all ints in the order start day, end day, from hour, from minute, to hour,
	 * to minute, so swapped arguments still compile.
	 */
	public WorkingPeriod(int startDayOfWeek, int endDayOfWeek, int fromWorkingHr, int fromWorkingMin,
			int toWorkingHr, int toWorkingMin) {
		this.startDayOfWeek = startDayOfWeek;
		this.endDayOfWeek = endDayOfWeek;
		this.fromWorkingHr = fromWorkingHr;
		this.fromWorkingMin = fromWorkingMin;
		this.toWorkingHr = toWorkingHr;
		this.toWorkingMin = toWorkingMin;
	}

	public int getStartDayOfWeek() {
		return startDayOfWeek;
	}

	public void setStartDayOfWeek(int startDayOfWeek) {
		this.startDayOfWeek = startDayOfWeek;
	}

	public int getEndDayOfWeek() {
		return endDayOfWeek;
	}

	public void setEndDayOfWeek(int endDayOfWeek) {
		this.endDayOfWeek = endDayOfWeek;
	}

	public int getFromWorkingHr() {
		return fromWorkingHr;
	}

	public void setFromWorkingHr(int fromWorkingHr) {
		this.fromWorkingHr = fromWorkingHr;
	}

	public int getToWorkingHr() {
		return toWorkingHr;
	}

	public void setToWorkingHr(int toWorkingHr) {
		this.toWorkingHr = toWorkingHr;
	}
	
	
	
	public int getFromWorkingMin() {
		return fromWorkingMin;
	}

	public void setFromWorkingMin(int fromWorkingMin) {
		this.fromWorkingMin = fromWorkingMin;
	}

	public int getToWorkingMin() {
		return toWorkingMin;
	}

	public void setToWorkingMin(int toWorkingMin) {
		this.toWorkingMin = toWorkingMin;
	}

		

}
