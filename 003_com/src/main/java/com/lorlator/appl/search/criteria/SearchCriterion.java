package com.lorlator.appl.search.criteria;

import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

import org.apache.ecs.Element;

/**
 * Describes a set of data presented by the system for the purpose of data filtering.
 *
 *
 */
public interface SearchCriterion {

	/**
	 * Returns the criterion's html representation for display purposes
	 *
	 * @param requestContext contextual data
	 *
	 * @return HTML representation
	 */
	String renderText(ViewContext requestContext);
	/**
	 * Element form of the criterion. BaseSearchCriterion derives renderText from the string of
	 * this element.
	 */
	Element render(ViewContext requestContext);

	/**
	 * Applies data from the transaction context to this search criterion.
	 *
	 * @param requestContext contextual data
	 */
	void applyContext(TransactionContext requestContext);
}
