/*
 * Creates a CompetencyItem, passing null as its last constructor argument, then applies TextField
 * constants to it with the processor and decoded count.
 */
package com.lorlator.appl;

import com.lorlator.core.index.LearningIndex;
import com.lorlator.core.index.competency.TextField;
import com.lorlator.core.index.competency.TextResult;
import com.lorlator.dao.binders.CompetencyItem;

final class ItemRecordFactory implements ItemFactory<TextField,CompetencyItem,TextResult> {

	@Override
	public CompetencyItem create(GenericAttributeApplier<TextField, CompetencyItem, TextResult> processor, String count, String id, String relation, boolean leaf, String title, Integer depth) {

		CompetencyItem obj = new CompetencyItem(id, relation, title, leaf, null);

		String[] users =ResponseConstants.getEntries();

		count = LearningIndex.decode(count);

		for (TextField attr : TextField.values())
		{
			attr.apply(obj, processor, count);
			// If getEntries returned non-null, only the first TextField is applied; with null,
			// every constant is.
			if(users != null)
			{
				break;
			}
		}

		return obj;
	}
}
