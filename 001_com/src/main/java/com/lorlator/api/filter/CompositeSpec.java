package com.lorlator.api.filter;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.lorlator.ai.Part;
import com.lorlator.content.Content;
import com.lorlator.net.NameValuePair;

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
	public final Iterable<? extends Part> getChildren()
	{
		return Iterables.concat(Iterables.transform(blocks, new ChildMapper(this)));
	}

	@Override
	public final Content getContent()
	{
		return Content.ofAll(Iterables.concat(Lists.transform(pairs, new PairMapper(this)), Iterables.transform(blocks, new BlockMapper(this))));
	}

	@Override
	public final FilterSpec filter(Map<String, NodeHandler> map)
	{
		int m[];
		ImmutableList.Builder builder;
		m = Block.getMarks();
		builder = ImmutableList.builder();
		for(Iterator iterator = blocks.iterator(); iterator.hasNext();)
		{
			Block b2 = (Block)iterator.next();
			builder.addAll(b2.filter(map));
			if(m == null)
				break;
		}

		return of(filterList(pairs, map), builder.build());
	}
}
