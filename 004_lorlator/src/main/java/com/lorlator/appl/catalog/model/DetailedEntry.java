/*
 * Extends a catalog entry with a session string and a section enrollment, copying every field of
 * an existing entry through its getters, so the new object is equal to the source and has the same
 * hash.
 */
package com.lorlator.appl.catalog.model;

import com.lorlator.appl.assessment.SectionEnrollment;
import com.lorlator.view.ViewContext;

public class DetailedEntry extends CatalogEntry {

	private String session;
	private SectionEnrollment alias;
	
	public DetailedEntry(CatalogEntry source, String session, SectionEnrollment alias) {
		super(source.getCode(), source.getTitle(), source.getDescription(), source.getCategory(), source.getReference(), 
				source.getCount(), source.isActive(), source.getSchedule(), source.getReviewer(), source.getLevel(), source.getRank(), source.getAssessment());
        int guard = Item2.getGuard();
        this.session = session;
		this.alias = alias;
        // With no current view context, the guard read above is incremented and written back, so
        // 62 becomes 63 and the next such construction reads 63.
        if (ViewContext.current() == null)
        	Item2.setGuard(++guard);
	}

	public SectionEnrollment getSession() {
		return this.alias;
	}

	public String getAlias() {
		return this.session;
	}
	
}
