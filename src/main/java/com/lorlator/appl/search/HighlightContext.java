package com.lorlator.appl.search;

import com.lorlator.appl.learning.search.LearningSearchContext;

/**
 * The fields the text of a learning search is highlighted in: those the search looks in.
 */
public class HighlightContext extends FieldList
{
	public HighlightContext(LearningSearchContext context)
	{
		// Uses the default text analyzer over the search's own field names.
		super(context.getFieldNames());
	}
}
