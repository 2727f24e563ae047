/*
 * Creates a CourseLabel carrying the given depth and a null last argument, then applies
 * LearningObjectField constants to it with the processor and the decoded count.
 */
package com.lorlator.appl;

import com.lorlator.core.index.LearningIndex;
import com.lorlator.core.index.module.LearningObjectField;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.dao.binders.CourseLabel;

final class LearningObjectRecordFactory implements ItemFactory<LearningObjectField,CourseLabel,LearningObjectSearchResult> {

	@Override
	public CourseLabel create(GenericAttributeApplier<LearningObjectField, CourseLabel, LearningObjectSearchResult> processor, String count, String id, String relation, boolean leaf, String title, Integer depth) {


		CourseLabel obj = new CourseLabel(id, relation, title, leaf, depth, null);

		String[] users =ResponseConstants.getEntries();

		count = LearningIndex.decode(count);

		for (LearningObjectField attr : LearningObjectField.values())
		{
			attr.apply(obj, processor, count);
			// The loop runs over all constants only while getEntries returns null; otherwise it
			// ends after the first.
			if(users != null)
			{
				break;
			}
		}

		return obj;
	}
}
