package com.lorlator.api.filter;

import com.google.common.collect.ImmutableList;
import com.lorlator.ai.Part;
import com.lorlator.ai.Request2;
import com.lorlator.content.Content;
import com.lorlator.net.NameValuePair;

import java.util.List;
import java.util.Map;

public abstract class FilterSpec {

	abstract Iterable<NameValuePair> getPairs();


	public abstract Iterable<? extends Part> getChildren();

	public abstract Content getContent();

	final Request2 toNamed(String method)
	{
		return new Request2(method, getPairs(), getChildren());
	}

	public static FilterSpec ofPairs(NameValuePair... pairs) {
		return of(ImmutableList.copyOf(pairs), ImmutableList.of());
	}

	public static FilterSpec ofBlocks(Block... blocks) {
		return ofBlockIterable(ImmutableList.copyOf(blocks));
	}

	public static FilterSpec ofBlockIterable(Iterable<? extends Block> blocks) {
		return of(ImmutableList.of(), blocks);
	}

	public static FilterSpec of(List<NameValuePair> pairs, Iterable<? extends Block> blocks) {
		return new CompositeSpec(pairs, blocks);
	}

	public static FilterSpec ofNumber(Number number) {
		return new NumberSpec(number);
	}

	public static FilterSpec ofNamed(String method, NameValuePair... pairs) {
		return new NamedSpec(pairs, method);
	}

	public static FilterSpec ofBoolean(boolean b) {
		return new BooleanSpec(b);
	}

    private static ImmutableList<NameValuePair> filterPairs(Iterable<NameValuePair> pairs, Map<String, NodeHandler> map) {
        int[] m1 = Block.getMarks();
        ImmutableList.Builder builder = ImmutableList.builder();
        for(NameValuePair pair : pairs)
        {
            if(map.containsKey(pair.name))
                builder.add(pair);
            if(m1 == null)
                break;
        }

        return builder.build();
    }



	
	public abstract FilterSpec filter(Map<String, NodeHandler> map);
	
	private FilterSpec() {
	}

	FilterSpec(CompositeSpec spec) {
		this();
	}

	static ImmutableList filterList(Iterable pairs, Map map) {
		return filterPairs(pairs, map);
	}

}
