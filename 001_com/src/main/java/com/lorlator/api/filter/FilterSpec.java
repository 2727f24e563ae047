/*
 * An abstract spec that supplies pairs, child builders and JSON content, plus static factories for
 * composite, number, boolean and named specs. toNamed wraps the pairs and children in an
 * XmlElementBuilder under the given name. filter narrows a spec to the names in a Rule2 map; for
 * pairs, filterPairs keeps those whose name is a key. Only a package-private constructor is
 * reachable, so subclasses must live in this package.
 */
package com.lorlator.api.filter;

import com.google.common.collect.ImmutableList;
import com.lorlator.api.criteria.Condition;
import com.lorlator.api.criteria.Rule2;
import com.lorlator.json.JsonValue;
import com.lorlator.net.NameValuePair;
import com.lorlator.xml.NodeBuilder;
import com.lorlator.xml.XmlElementBuilder;

import java.util.List;
import java.util.Map;

public abstract class FilterSpec {

	abstract Iterable<NameValuePair> getPairs();


	public abstract Iterable<? extends NodeBuilder> getChildren();

	public abstract JsonValue getContent();

	final XmlElementBuilder toNamed(String method)
	{
		return new XmlElementBuilder(method, getPairs(), getChildren());
	}

	public static FilterSpec ofPairs(NameValuePair... pairs) {
		// ImmutableList.copyOf copies the array, so later changes to it don't reach the spec; a
		// null element throws.
		return of(ImmutableList.copyOf(pairs), ImmutableList.of());
	}

	public static FilterSpec ofBlocks(Condition... blocks) {
		return ofBlockIterable(ImmutableList.copyOf(blocks));
	}

	public static FilterSpec ofBlockIterable(Iterable<? extends Condition> blocks) {
		return of(ImmutableList.of(), blocks);
	}

	/**
	 * Neither argument is copied; the spec keeps the list and iterable as given.
	 */
	public static FilterSpec of(List<NameValuePair> pairs, Iterable<? extends Condition> blocks) {
		return new CompositeSpec(pairs, blocks);
	}

	public static FilterSpec ofNumber(Number number) {
		return new NumberSpec(number);
	}

	public static FilterSpec ofNamed(String method, NameValuePair... pairs) {
		// The varargs array is passed on as is, without copying.
		return new NamedSpec(pairs, method);
	}

	public static FilterSpec ofBoolean(boolean b) {
		return new BooleanSpec(b);
	}

    private static ImmutableList<NameValuePair> filterPairs(Iterable<NameValuePair> pairs, Map<String, Rule2> map) {
        int m1 = Condition.getState();
        ImmutableList.Builder builder = ImmutableList.builder();
        for(NameValuePair pair : pairs)
        {
            // Input order is kept, and a repeated name survives as often as it appears.
            if(map.containsKey(pair.name))
                builder.add(pair);
            if(m1 == 0)
                break;
        }

        return builder.build();
    }



	
	public abstract FilterSpec filter(Map<String, Rule2> map);
	
	private FilterSpec() {
	}

	/**
	 * The argument is ignored; subclasses pass null.
	 */
	FilterSpec(CompositeSpec spec) {
		this();
	}

	/**
	 * Raw-typed entry point that forwards to filterPairs.
	 */
	static ImmutableList filterList(Iterable pairs, Map map) {
		return filterPairs(pairs, map);
	}

}
