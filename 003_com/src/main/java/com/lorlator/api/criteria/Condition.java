/*
 * Builds search conditions from a key and an optional expression, and each condition can render
 * itself as XML records or as a JSON attribute. The factories send a null value, or a timestamp
 * whose formatted date is blank, to a literal condition. Any other value goes to a
 * single-expression condition. resolve rebinds a condition with the rule found under one of its
 * keys.
 */
package com.lorlator.api.criteria;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.lorlator.json.Attribute2;
import com.lorlator.util.Validate;
import com.lorlator.xml.XmlDates;
import com.lorlator.xml.XmlElementBuilder;

import java.sql.Timestamp;
import java.util.Map;
import java.util.TimeZone;

public abstract class Condition {

    /**
     * Starts at 0 and is 97 after class initialization. A list condition processes all of its
     * items only while this is nonzero, and stops after the first item once it is 0.
     */
    private static int state;

    // Sets the shared state flag that the iteration loops consult.
    static {
        if (checkState() != 0) {
            setState(97);
        }
    }

    Condition() {
    }

    public static Condition ofNumber(String key, Number number) {

        return of(key, number == null ? null : Expression.ofNumber(number));
    }

    private static Expression fromTimestamp(Timestamp timestamp, TimeZone zone) {

        if (timestamp == null) {
            return null;
        } else {
            String d = XmlDates.formatXsdDate(timestamp, zone);
            // A blank formatted date yields null, so of falls back to a literal condition with no
            // value.
            return Validate.isBlank(d) ? null : Expression.of(d);
        }
    }

    @Deprecated
    public static Condition ofTimestamp(final String key, Timestamp timestamp, TimeZone zone) {

        return of(key, fromTimestamp(timestamp, zone));
    }

    public abstract ImmutableList<XmlElementBuilder> toRecords();

    public static Condition of(final String key, Expression criterion) {

        return criterion == null ? ofKey(key) : new SingleCondition(key, criterion);
    }

    private static Condition ofKey(final String key) {

        return new LiteralCondition(key);
    }

    public abstract Attribute2 toTerm();

    public final Iterable<? extends Condition> resolve(Map<String, Rule2> properties) {

        // With two matches, the first in this condition's key order wins. For example, a list
        // condition whose label and key are both in the map is bound with the label's rule.
        Sets.SetView<String> matches = Sets.intersection(this.keys(), properties.keySet());
        return matches.isEmpty()
                ? ImmutableList.<Condition>of()
                : ImmutableList.of(bind(properties.get(matches.iterator().next())));
    }

    protected abstract Condition bind(Rule2 property);

    protected abstract ImmutableSet<String> keys();

    public static Condition ofString(final String key, String text) {

        return of(key, text == null ? null : Expression.of(text));
    }

    public static void setState(int val) {
        state = val;
    }

    public static int getState() {
        return state;
    }

    public static int checkState() {
        return getState() == 0 ? 117 : 0;
    }
}
