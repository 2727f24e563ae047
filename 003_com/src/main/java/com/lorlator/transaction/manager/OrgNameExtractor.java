/*
 * Guava function mapping each Organization2 to the value of its getName call.
 */
package com.lorlator.transaction.manager;

import com.google.common.base.Function;
import com.lorlator.appl.organization.Organization2;

class OrgNameExtractor implements Function<Organization2, String> {

	final ReviewOrgAssociations associations;
	
	OrgNameExtractor(ReviewOrgAssociations associations) {
		this.associations = associations;
	}
	
	@Override
	public String apply(Organization2 ogrAssociation) {
		// A null organization throws NullPointerException here rather than yielding null.
		return ogrAssociation.getName();
	}

}
