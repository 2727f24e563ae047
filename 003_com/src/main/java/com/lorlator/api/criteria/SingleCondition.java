/*
 * Wraps one key and one expression, and renders as one XML element or one JSON attribute under the
 * key. Every constructor but the first turns its argument into an expression through an Expression
 * factory.
 */
package com.lorlator.api.criteria;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.lorlator.json.Attribute2;
import com.lorlator.net.Content;
import com.lorlator.net.NameValuePair;
import com.lorlator.xml.XmlElementBuilder;

import java.util.List;

public final class SingleCondition extends Condition {

    private final String key;
    private final Expression criterion;

    public SingleCondition(String key, Expression criterion) {

        this.key = key;
        this.criterion = criterion;
    }

    public SingleCondition(String key, boolean value) {

        this(key, Expression.ofBoolean(value));
    }

    public SingleCondition(String key, String text) {

        this(key, Expression.of(text));
    }


    public SingleCondition(String key, Condition... terms) {

        this(key, Expression.ofTerms(terms));
    }

    public SingleCondition(String key, Number value) {

        this(key, Expression.ofNumber(value));
    }

    public SingleCondition(String key, Iterable<? extends Condition> values) {

        this(key, Expression.ofTermIterable(values));
    }

    public SingleCondition(String key, NameValuePair callee, List<? extends Condition> arguments) {

        this(key, Expression.create(ImmutableList.of(callee), arguments));
    }

    @Override
    public final ImmutableList<XmlElementBuilder> toRecords() {

        return ImmutableList.of(this.toRecord());
    }

    /**
     * The expression builds the element itself, given the key as the element name.
     */
    public final XmlElementBuilder toRecord() {

        return this.criterion.toRequest(this.key);
    }

    @Override
    public final Attribute2 toTerm() {

        return new Attribute2(this.key, this.criterion.toValue());
    }

    /**
     * When json is true, this yields a reader over the expression's JSON value alone, without the
     * key. When false, it yields the content of the XML element, which carries the key as its
     * name.
     */
    public final Content toRequest(boolean json) {
        if (json) {
            return this.criterion.toValue().asReader();
        } else {
            return this.toRecord().toContent();
        }
    }

    @Override protected final SingleCondition bind(Rule2 property) {

        // Returns a new condition with the rewritten expression and leaves this instance
        // unchanged.
        return new SingleCondition(this.key, property.apply(this.criterion));
    }

    @Override protected final ImmutableSet<String> keys() {

        return ImmutableSet.of(this.key);
    }
}
