/*
 * Builds the parameter sets sent with XML requests: name/value pairs plus form items, and optional
 * Element2 settings. The static factories pick a subclass: Entity for pairs and items, or
 * SessionMatcher, AttributeTypeMap and ConfigFlags for a number, named filters or a flag. restrict
 * narrows a set to allowed names, and filterPairs does the name check for pairs. createRequest
 * joins a message with the subclass's pairs and items.
 */
package com.lorlator.api.filter;

import com.google.common.collect.ImmutableList;
import com.lorlator.element.Element2;
import com.lorlator.net.NameValuePair;
import com.lorlator.xml.FormPart;
import com.lorlator.xml.XmlElement;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class QueryParams {
    /**
     * Subclasses reach this either directly or through the Entity-taking constructor below, which
     * only delegates here.
     */
    private QueryParams() {
    }

    abstract Iterable<NameValuePair> getPairs();

    public abstract Iterable<? extends FormPart> getItems();

    public abstract Element2 getOptions();

    /**
     * Pairs and items come from the subclass overrides at call time.
     */
    final XmlElement createRequest(String message) {
        return new XmlElement(message, this.getPairs(), this.getItems());
    }

    /**
     * The array is copied into an immutable list, so later writes to it do not reach the result;
     * items stay empty.
     */
    public static QueryParams ofPairs(NameValuePair... pairs) {
        return create(ImmutableList.copyOf(pairs), ImmutableList.of());
    }

    public static QueryParams ofItems(Support... items) {
        return ofIterable(ImmutableList.copyOf(items));
    }

    /**
     * Pairs stay empty and the items iterable is passed on as given.
     */
    public static QueryParams ofIterable(Iterable<? extends Support> items) {
        return create(ImmutableList.of(), items);
    }

    public static QueryParams create(List<NameValuePair> pairs, Iterable<? extends Support> items) {
        return new Entity(pairs, items);
    }

    public static QueryParams ofNumber(Number number) {
        return new SessionMatcher(number);
    }

    public static QueryParams ofNamed(String attribute, NameValuePair... filters) {
        return new AttributeTypeMap(filters, attribute);
    }

    public static QueryParams ofBoolean(boolean restrict) {
        return new ConfigFlags(restrict);
    }

    /**
     * Keeps pairs whose name is a key of spec, in input order, repeats included: pairs (a=1, b=2,
     * a=3) with keys {a} give (a=1, a=3). Empty input gives an empty list.
     */
    private static ImmutableList<NameValuePair> filterPairs(Iterable<NameValuePair> pairs, Map<String, NodeFilter> spec) {
        ImmutableList.Builder builder = ImmutableList.builder();
        int[] state = Support.getState();
        Iterator iterator = pairs.iterator();

        while(iterator.hasNext()) {
            NameValuePair pair = (NameValuePair)iterator.next();
            if (spec.containsKey(pair.name)) {
                builder.add(pair);
            }

            if (state == null) {
                break;
            }
        }

        return builder.build();
    }

    /**
     * AttributeFilter.transform calls this with its own name map.
     */
    public abstract QueryParams restrict(Map<String, NodeFilter> filters);

    QueryParams(Entity entity) {
        this();
    }

    /**
     * Untyped entry to filterPairs for subclasses in this package.
     */
    static ImmutableList retainPairs(Iterable pairs, Map spec) {
        return filterPairs(pairs, spec);
    }

}
