/*
 * Maps each assessment item to its code for TemplateCopier's item save; apply never reads the
 * stored TemplateCopier owner.
 */
package com.lorlator.appl.assessment2;

import com.lorlator.appl.assessment.item.AssessmentItem;
import com.lorlator.util.ParameterFactory;

class TemplateItemCodeFunction implements ParameterFactory<AssessmentItem, String> {
	final TemplateCopier owner;

	TemplateItemCodeFunction(TemplateCopier copier) {
		owner = copier;
	}

	@Override
	public String apply(AssessmentItem assessmentItem) {
		return assessmentItem.getCode();
	}
}
