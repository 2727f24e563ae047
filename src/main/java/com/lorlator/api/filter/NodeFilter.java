package com.lorlator.api.filter;

import org.w3c.dom.Node;

/**
 * What a property of a request may hold: it narrows the parameters given for the property and strips
 * from an XML node what the property does not allow.
 */
public abstract class NodeFilter {

	/**
	 * The constructor is package-private, so only classes of this package can extend the filter.
	 */
	NodeFilter(Object owner) {
	}

	/** Removes from the node the attributes and children the filter does not allow. */
	protected abstract void filter(Node node);

	/** The parameters as the filter reads them. */
	public abstract QueryParams transform(QueryParams params);
}
