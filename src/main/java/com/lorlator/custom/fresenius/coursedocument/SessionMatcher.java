package com.lorlator.custom.fresenius.coursedocument;

import com.lorlator.appl.allocation.CourseSession;
import com.netdimensions.custom.fr.course.SessionType;

import org.apache.commons.collections4.Predicate;

/**
 * Matches the course sessions whose type code is the code of the document's session.
 */
class SessionMatcher implements Predicate {

	final CourseDocumentImporter importer;
	final SessionType session;

	SessionMatcher(final CourseDocumentImporter importer, final SessionType session) {
		this.importer = importer;
		this.session = session;
	}

	@Override
	public boolean evaluate(final Object object) {
		// Anything that is not a CourseSession throws ClassCastException, and a null type code
		// throws NullPointerException.
		return ((CourseSession) object).getTypeCode().equals(this.session.getCode());
	}
}
