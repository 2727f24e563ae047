/*
 * Orders enrollment record groups by learning id; SessionWindow uses it, so its TreeSet keeps one
 * item per learning id.
 */
package com.lorlator.appl.manager;

import java.util.Comparator;

class SessionItemComparator implements Comparator<EnrollmentRecordGroup> {
	final SessionWindow window;
	SessionItemComparator(SessionWindow window) {
		this.window = window;
	}

	@Override
	public int compare(EnrollmentRecordGroup arg0, EnrollmentRecordGroup arg1) {
		return arg0.getLearningId().compareTo(arg1.getLearningId());
	}
}
