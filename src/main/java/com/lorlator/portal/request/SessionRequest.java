/*
 * Holds the month range and the optional catalog and learning-id filters of a session query; bind
 * fills them from the transaction's HTTP request, and until then the fields keep zeros and empty
 * lists.
 */
package com.lorlator.portal.request;

import com.lorlator.transaction.TransactionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Asks for the course sessions from one month to another (months counted from 0, as Calendar
 * does), optionally only those of the given catalogs or learning ids.
 */
public class SessionRequest extends Target2 {

	private int fromYear;
	private int fromMonth;
	private int toYear;
	private int toMonth;
	private List<String> catalogIds = new ArrayList<String>();
	private List<String> learningIds = new ArrayList<String>();

	@Override
	public void bind(TransactionContext context) {
		// Defaults come from the current date; Calendar counts months from 0, so a request with no
		// parameters in March gets month 2.
		Calendar now = Calendar.getInstance();
		fromYear = intParameter(context, "fromYear", now.get(Calendar.YEAR));
		fromMonth = intParameter(context, "fromMonth", now.get(Calendar.MONTH));
		// The end defaults to the start read just above, so this order matters; with no end given
		// the range is that one month, and a non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		toYear = intParameter(context, "toYear", fromYear);
		toMonth = intParameter(context, "toMonth", fromMonth);
		// A missing request or an absent parameter gives an empty list, never null.
		catalogIds = list(context.getRequest() == null ? null : context.getRequest().getParameterValues("catalogId"));
		learningIds = list(context.getRequest() == null ? null : context.getRequest().getParameterValues("learningId"));
	}

	/**
	 * Copies the array into a growable ArrayList, since Arrays.asList alone gives a fixed-size
	 * view backed by the array, on which add would fail.
	 */
	private static List<String> list(String[] values) {
		return values == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(values));
	}

	public int getFromYear() {
		return fromYear;
	}

	public void setFromYear(int fromYear) {
		this.fromYear = fromYear;
	}

	public int getFromMonth() {
		return fromMonth;
	}

	public void setFromMonth(int fromMonth) {
		this.fromMonth = fromMonth;
	}

	public int getToYear() {
		return toYear;
	}

	public void setToYear(int toYear) {
		this.toYear = toYear;
	}

	public int getToMonth() {
		return toMonth;
	}

	public void setToMonth(int toMonth) {
		this.toMonth = toMonth;
	}

	public List<String> getCatalogIds() {
		return catalogIds;
	}

	public void setCatalogIds(List<String> catalogIds) {
		this.catalogIds = catalogIds;
	}

	public List<String> getLearningIds() {
		return learningIds;
	}

	public void setLearningIds(List<String> learningIds) {
		this.learningIds = learningIds;
	}
}
