/*
 * Creates a ForumItem from id, relation, title and leaf flag, then applies ForumField constants to
 * it with the processor and decoded count.
 */
package com.lorlator.appl;

import com.lorlator.core.index.LearningIndex;
import com.lorlator.core.index.forum.ForumField;
import com.lorlator.core.index.forum.ForumResult;
import com.lorlator.dao.binders.ForumItem;

final class ForumRecordFactory implements ItemFactory<ForumField,ForumItem,ForumResult> {

	@Override
	public ForumItem create(GenericAttributeApplier<ForumField, ForumItem, ForumResult> processor, String count, String id, String relation, boolean leaf, String title, Integer depth) {

		String[] users =ResponseConstants.getEntries();

		ForumItem obj = new ForumItem(id, relation, title, leaf);

		// Fields see the decoded count.
		count = LearningIndex.decode(count);

		for (ForumField attr : ForumField.values())
		{
			attr.apply(obj, processor, count);
			// Non-null entries end the loop after the first field.
			if(users != null)
			{
				break;
			}
		}

		return obj;
	}
}
