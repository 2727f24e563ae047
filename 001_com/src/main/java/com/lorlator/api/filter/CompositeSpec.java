/*
 * A FilterSpec holding name/value pairs plus Condition blocks. Children come from mapping each
 * block and flattening the results. JSON content lists the mapped pairs before the mapped blocks.
 * filter keeps only pairs whose names are keys in the map and replaces each block with what its
 * resolve returns, building a new spec instead of changing this one.
 */
package com.lorlator.api.filter;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.lorlator.api.criteria.Condition;
import com.lorlator.api.criteria.Rule2;
import com.lorlator.json.JsonValue;
import com.lorlator.net.NameValuePair;
import com.lorlator.xml.NodeBuilder;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class CompositeSpec extends FilterSpec {
	final List pairs;
	final Iterable blocks;

	CompositeSpec(List list, Iterable iterable)
	{
		super(null);
		pairs = list;
		blocks = iterable;
	}

	@Override
	public final Iterable<NameValuePair> getPairs()
	{
		return pairs;
	}

	@Override
	public final Iterable<? extends NodeBuilder> getChildren()
	{
		// Iterables.transform is lazy, so the mapper runs again on each iteration of the result.
		return Iterables.concat(Iterables.transform(blocks, new ChildMapper(this)));
	}

	@Override
	public final JsonValue getContent()
	{
		return JsonValue.objectFrom(Iterables.concat(Lists.transform(pairs, new PairMapper(this)), Iterables.transform(blocks, new BlockMapper(this))));
	}

	@Override
	public final FilterSpec filter(Map<String, Rule2> map)
	{
		int m;
		ImmutableList.Builder builder;
		m = Condition.getState();
		builder = ImmutableList.builder();
		for(Iterator iterator = blocks.iterator(); iterator.hasNext();)
		{
			Condition condition = (Condition)iterator.next();
			// addAll flattens, so one block may contribute zero or several conditions.
			builder.addAll(condition.resolve(map));
			if(m == 0)
				break;
		}

		// pairs and blocks stay untouched.
		return of(filterList(pairs, map), builder.build());
	}
}
