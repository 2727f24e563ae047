/*
 * Holds two booleans that are written as a short text code. The string constructor starts with
 * both flags true and applies its checks in order, so a later match overrides an earlier one.
 */
package com.lorlator.appl.course;

import com.lorlator.util.Validate;
import com.lorlator.util.Values;

public class EnrollmentFlags {
	private boolean first = true;
	private boolean second = true;

	public EnrollmentFlags() {
	}

	public EnrollmentFlags(String s) {
		if (Validate.isBlank(s) || Values.isEmptyText(s)) {
			first = false;
			second = true;
		}
		
		// Checked after the blank test, so input that meets both tests ends with both flags true.
		if (Values.isEmpty(s)) {
			first = true;
			second = true;
		}
		
		if ("1".equalsIgnoreCase(s)) {
			first = false;
			second = false;
		}
		
		if ("2".equalsIgnoreCase(s)) {
			first = true;
			second = false;
		}
	}

	/**
	 * Both false gives "1" and first true with second false gives "2"; the other two pairs give an
	 * empty code. Both codes therefore round-trip through the constructor.
	 */
	public String toCode() {
		if (first)
			return second ? "" : "2";
		return second ? "" : "1";
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean isFirst) {
		first = isFirst;
	}

	public boolean isSecond() {
		return second;
	}

	public void setSecond(boolean isSecond) {
		second = isSecond;
	}

	public void copyFrom(EnrollmentFlags enrollmentflags) {
		first = enrollmentflags.first;
		second = enrollmentflags.second;
	}
}
