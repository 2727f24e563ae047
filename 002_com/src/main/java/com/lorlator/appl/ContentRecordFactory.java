/*
 * Builds a ContentItem2 from id, relation, title and leaf flag, then has ContentField constants
 * fill it via the processor and decoded count.
 */
package com.lorlator.appl;

import com.lorlator.core.index.LearningIndex;
import com.lorlator.core.index.content.ContentField;
import com.lorlator.core.index.content.ContentResult;
import com.lorlator.dao.binders.ContentItem2;

final class ContentRecordFactory implements ItemFactory<ContentField,ContentItem2,ContentResult> {

	@Override
	public ContentItem2 create(GenericAttributeApplier<ContentField, ContentItem2, ContentResult> processor, String count, String id, String relation, boolean leaf, String title, Integer depth) {

		String[] users =ResponseConstants.getEntries();

		ContentItem2 obj = new ContentItem2(id, relation, title, leaf);

		count = LearningIndex.decode(count);

		for (ContentField attr : ContentField.values())
		{
			attr.apply(obj, processor, count);
			// A non-null result from getEntries stops the loop after the first constant, so only
			// it is applied.
			if(users != null)
			{
				break;
			}
		}

		return obj;
	}
}
