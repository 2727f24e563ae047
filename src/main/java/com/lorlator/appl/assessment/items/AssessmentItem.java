package com.lorlator.appl.assessment.items;

import com.lorlator.util.TitleAndId;

/**
 * A user who may be chosen as a reviewer of an assessment: the user's name as title, with the
 * user's code and id.
 */
public class AssessmentItem extends TitleAndId {

	private static final long serialVersionUID = 1L;

	/**
	 * Not the proficiency item of package item. Check the package when importing.
	 */
	public AssessmentItem(String title, String code, String id) {
		super(title, code, id);
	}
}
