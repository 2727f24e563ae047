/*
 * Orders enrollment entries by ascending count.
 */
package com.lorlator.appl.report;

import com.lorlator.core.enrollment.EnrollmentEntry;

import java.util.Comparator;

public final class CountComparator implements Comparator<EnrollmentEntry>{
	@Override
	public final int compare(EnrollmentEntry first, EnrollmentEntry second) {
		// For counts 3 and 5 this yields -1; equal counts yield 0.
		return first.count==second.count ? 0 : first.count>second.count ? 1 : -1;
	}
}
