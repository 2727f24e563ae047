/*
 * A rule that leaves DOM nodes untouched and returns expressions unresolved, so nothing beneath it
 * is filtered.
 */
package com.lorlator.api.criteria;

import org.w3c.dom.Node;

final class PassThroughFilter extends Rule2 {
	@Override
	protected final void filterNode(Node node) {
	}

	@Override
	public final Expression resolve(Expression term) {
		return term;
	}
}
