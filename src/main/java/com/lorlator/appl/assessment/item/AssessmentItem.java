package com.lorlator.appl.assessment.item;

import com.lorlator.util.TitleAndId;

/**
 * An item an assessment covers (such as a proficiency): its title, code and id.
 */
public class AssessmentItem extends TitleAndId {

	private static final long serialVersionUID = 1L;

	/**
	 * Shares its simple name with items.AssessmentItem, so imports must pick the package.
	 */
	public AssessmentItem(String title, String code, String id) {
		super(title, code, id);
	}
}
