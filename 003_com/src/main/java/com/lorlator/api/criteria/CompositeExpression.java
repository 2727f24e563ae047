/*
 * An expression made of name/value pairs plus nested conditions. For XML, the pairs go out as they
 * are and each condition's records are concatenated as parameters. For JSON, the pairs become
 * string attributes, followed by each condition's toTerm attribute, in one object. Resolving
 * filters both pairs and conditions against a rule map and returns a fresh composite.
 */
package com.lorlator.api.criteria;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.lorlator.json.JsonValue;
import com.lorlator.net.NameValuePair;
import com.lorlator.xml.NodeBuilder;

import java.util.List;
import java.util.Map;

final class CompositeExpression extends Expression {
	final List<NameValuePair> pairs;
	final Iterable<? extends Condition> terms;

	CompositeExpression(List<NameValuePair> pairs, Iterable<? extends Condition> terms) {
		this.pairs = pairs;
		this.terms = terms;
	}

	@Override
	public final Iterable<NameValuePair> pairs() {
		return pairs;
	}

	@Override
	public final Iterable<? extends NodeBuilder> parameters() {
		// Guava's transform is lazy, so toRecords runs again each time the returned iterable is
		// walked.
		return Iterables.concat(Iterables.transform(terms, new ArgumentsFunction(this)));
	}

	@Override
	public final JsonValue toValue() {
		return JsonValue.objectFrom(Iterables.concat(Lists.transform(pairs, new PairFunction(this)), Iterables.transform(terms, new TermParamFunction(this))));
	}

	@Override
	public final Expression resolve(Map<String, Rule2> expressions) {
		ImmutableList.Builder<Condition> terms = ImmutableList.builder();
		for (Condition term : this.terms) {
			// A condition may resolve to zero or more conditions, so the results are flattened
			// with addAll rather than added one by one.
			terms.addAll(term.resolve(expressions));
		}
		return create(filterPairs(pairs, expressions), terms.build());
	}
}
