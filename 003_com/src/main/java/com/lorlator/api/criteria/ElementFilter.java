/*
 * A rule that prunes a DOM node in place, keeping only the attributes and child nodes named in its
 * rule map. It recurses into each kept child with that child's own rule. The same map drives
 * resolve, so expressions are cut down to the same names.
 */
package com.lorlator.api.criteria;

import com.google.common.collect.ImmutableMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class ElementFilter extends Rule2 {

	private final static String PREFIX = "";

	final ImmutableMap<String, Rule2> rules;
	final String name;

	ElementFilter(ImmutableMap<String, Rule2> rules, String name) {
		this.rules = rules;
		this.name = name;
	}

	@Override
	protected final void filterNode(Node node) {
		NamedNodeMap attributes = node.getAttributes();
		// The attribute map is live, so its length is read again after every removal.
		for (int i = 0; i < attributes.getLength(); i++) {
			String k = attributes.item(i).getNodeName();
			if (!rules.containsKey(k)) {
				attributes.removeNamedItem(k);
				// Removal shifts later items down one slot, so the index steps back to look at the
				// item now in this slot.
				i--;
			}
		}

		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Text nodes are named #text, so they are removed unless the map has a rule under that
			// name.
			Rule2 rule = rules.get(child.getNodeName());
			if (rule == null) {
				node.removeChild(child);
				i--;
			} else {
				rule.filterNode(child);
			}
		}
	}

	@Override
	public final String toString() {
		return PREFIX + name + "";
	}

	@Override
	public final Expression resolve(Expression expression) {
		return expression.resolve(rules);
	}
}
