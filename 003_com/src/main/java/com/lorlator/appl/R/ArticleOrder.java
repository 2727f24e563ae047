/*
 * Orders criteria by descending sortOrder, then by descending endDate on ties.
 */
package com.lorlator.appl.R;

import java.util.Comparator;

public final class ArticleOrder implements Comparator<ArticleCriteria>
{
@Override
public final int compare(ArticleCriteria first, ArticleCriteria last)
	{
	// The arguments are swapped to get descending order: first=5 against last=2 computes 2
	// compared to 5, which is negative, so the 5 entry comes first.
	int compare = new Integer(last.sortOrder).compareTo(new Integer(first.sortOrder));
	
	if (compare==0)
		compare = last.endDate.compareTo(first.endDate);
	
	return compare;
	}
}
