package com.lorlator.appl.learning.search;

/**
 * What a learning search runs in: the index fields its text is searched in.
 */
public class LearningSearchContext
{
	private final String[] fieldNames;

	public LearningSearchContext(String[] fieldNames)
	{
		// The array is kept, not copied, so later changes to it show here.
		this.fieldNames = fieldNames;
	}

	public String[] getFieldNames()
	{
		return fieldNames;
	}
}
