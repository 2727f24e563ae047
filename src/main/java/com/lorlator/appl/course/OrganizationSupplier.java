/*
 * Defers loading an offering's content organization until get is called, reading it by the
 * offering's organization id over the owning processor's connection.
 */
package com.lorlator.appl.course;

import com.google.common.base.Supplier;
import com.lorlator.appl.content.ContentOrganization;

/**
 * Loads, on the processor's connection, the content organization of the course offering.
 */
class OrganizationSupplier implements Supplier<ContentOrganization> {

	final CourseTranscriptProcessor owner;
	final CourseOffering offering;

	OrganizationSupplier(CourseTranscriptProcessor owner, CourseOffering offering) {
		this.owner = owner;
		this.offering = offering;
	}

	@Override
	public ContentOrganization get() {
		// Nothing is cached here, so each get call runs the load again.
		return ContentOrganization.load(CourseTranscriptProcessor.getConnection(owner), offering.getOrganizationId());
	}
}
