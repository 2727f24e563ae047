/*
 * Guava Function mapping each AssessmentItem to its getText value; apply reads only its input, not
 * the source field.
 */
package com.lorlator.appl.appraisal;

import com.google.common.base.Function;
import com.lorlator.appl.assessment.model.AssessmentItem;

class TextExtractor implements Function<AssessmentItem, String> {

	final PastCompetency source;

	TextExtractor(PastCompetency source) {
		super();
		this.source = source;
	}

	@Override
	public String apply(AssessmentItem input) {
		return input.getText();
	}
}
