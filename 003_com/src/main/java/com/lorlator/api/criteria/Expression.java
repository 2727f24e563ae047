/*
 * Base of a small expression tree that renders either as an XML request element or as a JSON
 * value. Static factories build the concrete kinds: composites of pairs and conditions, text,
 * numbers, calls and booleans. resolve takes a Rule2 map keyed by name and returns an expression
 * pruned to the names that have rules, using filterPairs for name/value pairs.
 */
package com.lorlator.api.criteria;

import com.google.common.collect.ImmutableList;
import com.lorlator.json.JsonValue;
import com.lorlator.net.NameValuePair;
import com.lorlator.xml.NodeBuilder;
import com.lorlator.xml.XmlElementBuilder;

import java.util.List;
import java.util.Map;

public abstract class Expression {

	/**
	 * The package-private constructor keeps every subclass inside this package.
	 */
	Expression() {
	}

	abstract Iterable<NameValuePair> pairs();

	public abstract Iterable<? extends NodeBuilder> parameters();

	public abstract JsonValue toValue();

	/**
	 * Combines pairs() and parameters() into one builder whose element name is type.
	 */
	final XmlElementBuilder toRequest(String type) {
		return new XmlElementBuilder(type, pairs(), parameters());
	}

	/**
	 * Builds a composite with only pairs and no conditions.
	 */
	public static Expression of(NameValuePair... pairs) {
		return create(ImmutableList.copyOf(pairs), ImmutableList.<Condition>of());
	}

	public static Expression ofTerms(Condition... terms) {
		return ofTermIterable(ImmutableList.copyOf(terms));
	}

	public static Expression ofTermIterable(Iterable<? extends Condition> terms) {
		return create(ImmutableList.<NameValuePair>of(), terms);
	}

	public static Expression create(List<NameValuePair> pairs, Iterable<? extends Condition> terms) {
		return new CompositeExpression(pairs, terms);
	}

	public static Expression of(String text) {
		return new TextExpression(text);
	}

	public static Expression ofNumber(Number number) {
		return new NumberExpression(number);
	}

	public static Expression ofCall(String name, NameValuePair... arguments) {
		return new CallExpression(arguments, name);
	}

	public static Expression ofBoolean(boolean value) {
		return new BooleanExpression(value);
	}

	/**
	 * Leaves return themselves, while calls and composites build a new expression from the
	 * surviving parts.
	 */
	public abstract Expression resolve(Map<String, Rule2> expressions);

	// Keeps only the pairs whose name has a rule in the given map.
	static ImmutableList<NameValuePair> filterPairs(Iterable<NameValuePair> parameters, Map<String, Rule2> expressions) {
		ImmutableList.Builder<NameValuePair> pairs = ImmutableList.builder();
		for (NameValuePair parameter : parameters) {
			// Order is kept and duplicates pass through; e.g. pairs x, y, x with a rule only for x
			// give x, x.
			if (expressions.containsKey(parameter.name)) {
				pairs.add(parameter);
			}
		}
		return pairs.build();
	}

}
