/*
 * Maps each assessment item to its item code through the ParameterFactory interface; apply never
 * reads the ConfigFlags kept in owner.
 */
package com.lorlator.appl.assessment2;

import com.lorlator.appl.assessment.item.AssessmentItem;
import com.lorlator.util.ParameterFactory;

class AssessmentItemCodeFunction implements ParameterFactory<AssessmentItem, String> {
	final ConfigFlags owner;

	AssessmentItemCodeFunction(ConfigFlags flags) {
		owner = flags;
	}

	@Override
	public String apply(AssessmentItem assessmentItem) {
		return assessmentItem.getCode();
	}
}
