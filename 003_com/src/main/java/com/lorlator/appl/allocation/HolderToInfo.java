package com.lorlator.appl.allocation;

import com.google.common.base.Function;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.tx.instructor.EnrollmentKey;

/*
 * Convert EnrollmentHolder to InstructorInfo.
 *
 */
final class HolderToInfo implements Function<EnrollmentHolder, InstructorInfo> {

	@Override
	public InstructorInfo apply(EnrollmentHolder holder) {

		// A null holder maps to a null InstructorInfo rather than throwing.
		if (holder == null)
			return null;

		CourseItem course = holder.getCourse();
		Enrollment enrollment = holder.getEnrollment();

		// Default module if no enrollment exists.
		Module module = (enrollment == null) ? Module.DEFAULT: enrollment.getModule();

		String key = null;
		String value = null;

		// If user enrollment is available use its display name with an empty value.
		if (enrollment != null) {
			key = enrollment.getDisplayName();
			value = "";
		}

		// Linked Course is available.
		if (course != null) {
			EnrollmentKey secondaryKey = course.getInstructorKey();
			key = secondaryKey.getKey();
			value = secondaryKey.getValue();
		}

		// With neither enrollment nor course, the key is built from two nulls.
		return new InstructorInfo(new EnrollmentKey(key, value), module);
	}

}
