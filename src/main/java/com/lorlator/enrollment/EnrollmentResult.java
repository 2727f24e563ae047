/*
 * Holds the learner, the enrollment paired with its course item, and the status one enrollment
 * attempt ended with; the constructor stores the references given and the getters return those
 * same references, with no checks or copies.
 */
package com.lorlator.enrollment;

import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.course.EnrollmentStatus;
import com.lorlator.appl.user.User;
import com.lorlator.util.Pair;

/**
 * The outcome of enrolling one learner in one course item of the wizard.
 */
public class EnrollmentResult {

	private final User user;
	private final Pair<Enrollment, CourseItem> item;
	private final EnrollmentStatus status;

	public EnrollmentResult(final User user, final Pair<Enrollment, CourseItem> item, final EnrollmentStatus status) {
		this.user = user;
		this.item = item;
		this.status = status;
	}

	public User getUser() {
		return user;
	}

	public Pair<Enrollment, CourseItem> getItem() {
		return item;
	}

	public EnrollmentStatus getStatus() {
		return status;
	}
}
