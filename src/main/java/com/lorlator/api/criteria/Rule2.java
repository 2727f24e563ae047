package com.lorlator.api.criteria;

import com.google.common.base.Function;

import org.w3c.dom.Node;

/**
 * What a property of a request may hold: it resolves the expression given for the property and
 * strips from an XML node what the property does not allow.
 */
public abstract class Rule2 implements Function<Expression, Expression> {

	/**
	 * Protected, so rules are made only by subclasses.
	 */
	protected Rule2() {
	}

	/** Removes from the node the attributes and children the rule does not allow. */
	protected abstract void filterNode(Node node);

	/** The expression as the rule reads it. */
	public abstract Expression resolve(Expression expression);

	@Override
	public final Expression apply(final Expression expression) {
		return resolve(expression);
	}
}
