/*
 * Guava predicate that accepts an enrollment record when it is completed, when its entry is in
 * Module.ROOT mode, or when its course status is DEACTIVATED; any one condition is enough.
 */
package com.lorlator.appl.enrollment4;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.dao.progress.EnrollmentRecord;

class InactiveRecordFilter implements Predicate<EnrollmentRecord> {

	final MessageRouter owner;
	
	InactiveRecordFilter(MessageRouter owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean apply(EnrollmentRecord rec) {
		return rec.isCompleted() || rec.getEntry().getMode() == Module.ROOT || rec.getEntry().getStatus() == CourseStatus.DEACTIVATED;
	}
	
}
