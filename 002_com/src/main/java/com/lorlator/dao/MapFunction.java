package com.lorlator.dao;

import com.google.common.base.Function;

import java.util.Map;

/**
 * A helper class for getting a table lookup function from a QueryMapping.
 * @param <A> The item type associated with the QueryMapping.
 */
class MapFunction<A> implements Function<Object, Map<String, A>> {
	final QueryMapping<A> source;

	/**
	 * Create the lookup function.
	 */
	MapFunction(QueryMapping<A> source) {
		this.source = source;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, A> apply(Object arg0) {
		return source.lookup(arg0);
	}

}
