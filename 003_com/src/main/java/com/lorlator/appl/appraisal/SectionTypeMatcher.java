/*
 * Predicate that matches sections whose type is exactly the given SectionType; used to filter a
 * group.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.util.Mapper;

class SectionTypeMatcher implements Mapper<AppraisalSection, Boolean> {

	final SectionType type;
	final ItemGroup group;
	
	SectionTypeMatcher(ItemGroup group,SectionType type) {
		this.group = group;
		this.type = type;		
	}

	public Boolean apply(AppraisalSection table1) {
		// Compares by reference, which is exact for enum constants.
		return table1.getType() == type;
	}
	
};
