/*
 * Collects QueryParam objects in insertion order, which becomes their bind order, through chained
 * add methods that return the same builder, and hands them out with toArray. Static factories pick
 * the wrapper for each Java type and choose NullParam or a nullable wrapper where the input may be
 * null. The array helpers pass each element of a collection or varargs through the matching
 * single-value factory. concat and the bulk adders append in argument order, so every param after
 * the first group shifts by that group's length.
 */
package com.lorlator.db.params;

import com.lorlator.db.QueryParam;
import com.lorlator.util.Values;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.Instant;

/**
 * Utility class for building {@link QueryParam} objects.
 */
public class ParamBuilder {

    /**
     * Backing list shared by every add method; its order is the order toArray returns. LinkedList
     * is not thread-safe, so a builder should stay on one thread.
     */
    private final List<QueryParam> params = new LinkedList<QueryParam>();

    /**
     * Seeds the list with the given params in order; a call with no arguments starts an empty
     * builder.
     */
    public ParamBuilder(final QueryParam... params) {
        this.params.addAll(Arrays.asList(params));
    }

    /**
     * Returns a new array with a's params first and then one StringParam per string; two params
     * plus the strings x and y give four entries, with the strings at indexes 2 and 3.
     */
    public static QueryParam[] concat(final QueryParam[] a, final String... s) {
        final List<QueryParam> all = new LinkedList<QueryParam>();
        all.addAll(Arrays.asList(a));
        all.addAll(Arrays.asList(ParamBuilder.ofStrings(s)));
        return all.toArray(new QueryParam[all.size()]);
    }

    /** May return {@link NullParam} */
    public static QueryParam ofFloat(final Float n) {
        // A null Float gives a NullParam typed FLOAT, so the column still receives a typed NULL.
        return n == null ? new NullParam(Types.FLOAT) : new FloatParam(n);
    }

    /** May return {@link NullParam} */
    public static QueryParam ofDouble(final Double n) {
        // Same pattern as ofFloat, with Types.DOUBLE for the null case.
        return n == null ? new NullParam(Types.DOUBLE) : new DoubleParam(n);
    }

    public final static QueryParam ofLong(final long value) {
        return new LongParam(value);
    }

    public final static QueryParam ofInt(final int value) {
        // Boxes and delegates, so ints end up in NullableIntParam, not IntParam; for a non-null
        // value both bind the same way with setInt.
        return ofInteger(new Integer(value));
    }

    public final static QueryParam ofInteger(final Integer n) {
        // Null is accepted and later binds as a NULL typed INTEGER.
        return new NullableIntParam(n);
    }

    public final static QueryParam[] ofIntegers(final Collection<Integer> ts) {
        // Keeps the iteration order of ts; null elements become INTEGER NULL params.
        final List<QueryParam> qparams = new ArrayList<QueryParam>();

        for (final Integer t : ts) {
            qparams.add(ofInteger(t));
        }
        return qparams.toArray(new QueryParam[qparams.size()]);
    }

    public final static QueryParam[] ofIntegers(final Integer... ts) {
        return ofIntegers(Arrays.asList(ts));
    }

    public final static String placeholders(final int n) {
        // Counts below 1, zero and negatives included, return an empty string.
        if (n < 1) return "";
        final String mask = StringUtils.repeat(separator, n);
        // drop the trailing character
        return mask.substring(0, mask.length() - 1);
    }

    public final static QueryParam ofBoolean(final boolean selected) {
        // Booleans are bound as text produced by Values.booleanToText, so they go through
        // setString.
        return new StringParam(Values.booleanToText(selected));
    }

    public final static QueryParam ofString(final String s) {
        // A null string is allowed and binds as a NULL typed VARCHAR.
        return new StringParam(s);
    }

    public final static QueryParam[] ofStrings(final Collection<String> values) {
        final List<QueryParam> qparams = new ArrayList<QueryParam>();
        // Adds one StringParam per element, in iteration order.
        for (final String s : values) {
            qparams.add(ofString(s));
        }
        return qparams.toArray(new QueryParam[qparams.size()]);
    }

    public final static QueryParam[] ofStrings(final String... values) {
        return ofStrings(Arrays.asList(values));
    }

    public final static TimestampParam ofTimestamp(final Timestamp t) {
        return new TimestampParam(t);
    }

    public final static InstantParam ofInstant(final Instant t) {
        return new InstantParam(t);
    }

    public final static QueryParam ofIndex(final int i) {
        return new IndexParam(i);
    }

    public ParamBuilder add(final QueryParam param) {
        // Returns this so calls can chain: new ParamBuilder().add(p).addString(s) yields [p, s].
        params.add(param);
        return this;
    }

    public ParamBuilder addAll(final QueryParam... xs) {
        // Appends in argument order; a null array throws before anything is added.
        for (final QueryParam x : xs) {
            params.add(x);
        }
        return this;
    }

    public ParamBuilder addParams(final Collection<? extends QueryParam> values) {
        // Appends in the collection's iteration order.
        params.addAll(values);
        return this;
    }

    public ParamBuilder addInt(final Integer t) {
        params.add(ofInteger(t));
        return this;
    }

    public ParamBuilder addInts(final Integer... ts) {
        // Each element goes through ofInteger, so null entries become INTEGER NULLs.
        for (int i =0; i<ts.length; i++)
            params.add(ofInteger(ts[i]));
        return this;
    }

    public ParamBuilder addString(final String s) {
        params.add(ofString(s));
        return this;
    }

    public ParamBuilder addStrings(final String... values) {
        for (final String value : values) {
            params.add(ofString(value));
        }
        return this;
    }

    public final QueryParam[] toArray() {
        // Copies into a new array, so later adds do not change an array already returned.
        return params.toArray(new QueryParam[params.size()]);
    }

    private final static String separator = "".intern();

}
