/*
 * Guava function that maps a student summary record to its code field; it keeps the processor it
 * was built with.
 */
package com.lorlator.appl.enrollment;

import com.google.common.base.Function;

class NameFunction implements Function<SummaryRecord,String> {
	final CatalogEnrollmentProcessor owner;

	NameFunction(CatalogEnrollmentProcessor owner) {
		this.owner = owner;
	}

	public String apply(SummaryRecord student) {
		return student.code;
	}
}
