/*
 * Hands back, on every get call, the same course batch collection given at construction, so
 * EnrollmentCache.createFrom can use courses already loaded.
 */
package com.lorlator.appl.course;

import com.google.common.base.Supplier;
import com.lorlator.appl.catalog.submission.Batch;

import java.util.Collection;

final class ConstantCourseListSupplier implements Supplier<Collection<Batch>>{
	final Collection courses;

	ConstantCourseListSupplier(Collection collection) {
		courses = collection;
	}

	@Override
	public Collection<Batch> get() {
		return courses;
	}
}
