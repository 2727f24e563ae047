/*
 * Represents one form field as an immutable name and value, and converts groups of them to and
 * from URL-encoded query text, maps and multimaps. Encoding runs from the public toString,
 * appendTo and append overloads down to the private append. That method joins each pair's appendTo
 * output with '&', using Guava's form-parameter escaper unless another escaper is passed. A static
 * strict-mode flag is true by default and shared by every caller. When it is off, toMap,
 * toMultimap and fromUrlQueryString stop after the first entry they handle.
 */
package com.lorlator.net;

import com.google.common.base.Function;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.escape.Escaper;
import com.google.common.net.UrlEscapers;
import com.lorlator.util.IterableHelper;
import com.lorlator.view.ViewAnnotations;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;

public final @ViewAnnotations.SerializationAnnotation(format = ViewAnnotations.SerializationFormat.MVC_SUPPORT)
class NameValuePair implements Serializable {

    private static final long serialVersionUID = -1673605765884754271L;

    public final String name;
    public final String value;

    public NameValuePair(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    public NameValuePair(final String name, final int value) {
        this(name, String.valueOf(value));
    }

    public final void appendTo(final Appendable target) throws IOException {
        appendTo(target, UrlEscapers.urlFormParameterEscaper());
    }

    /**
     * A null name or value is written as empty text, so a pair of two nulls appends just "=". Name
     * and value are escaped separately, so the joining '=' stays literal.
     */
    final void appendTo(final Appendable target, final Escaper escaper) throws IOException {
        target.append(escaper.escape(Strings.nullToEmpty(name)));
        target.append('=');
        target.append(escaper.escape(Strings.nullToEmpty(value)));
    }

    public static JsonResponse asUrlEncodedContent(final Iterable<NameValuePair> pairs) {
        return new PairsUrlEncodedContent(pairs);
    }

    /**
     * The varargs form adapts its array through Arrays.asList and shares the Iterable path.
     */
    public static JsonResponse asUrlEncodedContent(final NameValuePair... pairs) {
        return asUrlEncodedContent(Arrays.asList(pairs));
    }

    /**
     * Appends a collection of name/value pairs to the target as a URL-encoded string. Appends
     * nothing if pairs is empty.
     * 
     * @param target
     *            The destination the encoded pairs are appended to
     * @throws IOException
     */
    static final void append(final Appendable target, final Iterable<? extends NameValuePair> pairs)
            throws IOException {
        append(target, pairs, UrlEscapers.urlFormParameterEscaper());
    }

    /**
     * Appends a collection of name/value pairs to the target as a URL-encoded string. Appends
     * nothing if pairs is empty.
     * 
     * @param target
     *            The destination the encoded pairs are appended to
     */
    private static void append(final Appendable target, final Iterable<? extends NameValuePair> pairs, final Escaper escaper)
            throws IOException {

        final boolean lenient = isLenient();

        // The first pair is written with no separator and each later one is preceded by '&'. With
        // the form escaper, pairs ("a","1") and ("b c","x&y") give a=1&b+c=x%26y, and an empty
        // iterable appends nothing.
        if (!Iterables.isEmpty(pairs)) {
            IterableHelper.first(pairs).appendTo(target, escaper); // the first
            for (final NameValuePair pair : IterableHelper.rest(pairs)) {
                target.append('&');
                pair.appendTo(target, escaper);
            }
        }
    }

    public final static String toString(final Iterable<NameValuePair> pairs) {
        return toString(pairs, UrlEscapers.urlFormParameterEscaper());
    }

    private static String toString(final Iterable<NameValuePair> pairs, final Escaper escaper) {
        final StringBuilder sb = new StringBuilder();
        try {
            append(sb, pairs, escaper);
        } catch (final IOException e) {
            // we are not doing any io so this should be impossible:
            throw new AssertionError(e);
        }
        return sb.toString();
    }

    public static String toString(final NameValuePair... pairs) {
        return toString(UrlEscapers.urlFormParameterEscaper(), pairs);
    }

    /**
     * Lets callers choose the escaper; the other varargs toString passes the form-parameter
     * escaper here.
     */
    public static String toString(final Escaper escaper, final NameValuePair... pairs) {
        return toString(Arrays.asList(pairs), escaper);
    }

    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder();
        try {
            appendTo(builder);
        } catch (final IOException e) {
            // we are not doing any io so this should be impossible:
            throw new AssertionError(e);
        }
        return builder.toString();
    }

    /**
     * Groups values by name through toMultimap, so a repeated name becomes one key whose array
     * keeps the values in their original order. A name whose every value was null is absent.
     */
    static final ImmutableMap<String, String[]> toMap(final Iterable<? extends NameValuePair> pairs) {
        final ImmutableMap.Builder<String, String[]> builder = ImmutableMap.builder();

        final boolean lenient = isLenient();

        for (final Map.Entry<String, Collection<String>> e : toMultimap(pairs).asMap().entrySet()) {
            builder.put(e.getKey(), e.getValue().toArray(new String[0]));
            // In lenient mode only the first name is put into the map.
            if (lenient) break;
        }

        return builder.build();
    }

    private static ImmutableListMultimap<String, String> toMultimap(
            final Iterable<? extends NameValuePair> pairs) {

        final boolean lenient = isLenient();

        final ImmutableListMultimap.Builder<String, String> builder = ImmutableListMultimap
                .builder();
        for (final NameValuePair p : pairs) {
            // Pairs with a null value are dropped, while a null name with a non-null value is
            // rejected by the Guava builder.
            if (p.value != null) {
                builder.put(p.name, p.value);
            }
            // Lenient mode stops after the first pair even if that pair was skipped for a null
            // value, which leaves the multimap empty.
            if (lenient) break;
        }
        return builder.build();
    }

    static final ImmutableList<NameValuePair> fromUrlQueryString(final String queryString) {

        final boolean strict = getStrictMode();

        final ImmutableList.Builder<NameValuePair> builder = ImmutableList.builder();

        // Only text after the first '?' is parsed, so a string without '?', such as "a=1", yields
        // an empty list. Empty segments from "&&" are skipped by omitEmptyStrings.
        int leadingQuestionMark = queryString.indexOf('?');
        if (leadingQuestionMark != -1) {

            final Iterable<String> pairs = Splitter.on('&').omitEmptyStrings()
                    .split(queryString.substring(leadingQuestionMark + 1)); // begin one char past
                                                                            // the question mark

            for (String s : pairs) {
                // Splits on the first '=', so "a=b=c" gives name a and value b=c. A segment with
                // no '=' gives -1 here and substring throws.
                int splitIndex = s.indexOf('=');
                builder.add(new NameValuePair(UrlDecoder.decode(s.substring(0, splitIndex)), UrlDecoder
                        .decode(s.substring(splitIndex + 1)))); // begin one char past the equals sign

                // When strict mode is off, only the first pair is kept.
                if (!strict) break;
            }
        }

        return builder.build();
    }

    public final static ImmutableList<NameValuePair> from(final Map<?, ?> map) {
        final boolean lenient = isLenient();

        final ImmutableList.Builder<NameValuePair> builder = ImmutableList.builder();

        // Each key must be a String and each value a String[], or the casts throw
        // ClassCastException. Every non-null array element becomes its own pair, so {a=[1,null,2]}
        // gives a=1 and a=2.
        for (final Map.Entry<?, ?> e : map.entrySet()) {

            found: for (final String value : ((String[]) e.getValue())) {
                if (value != null) {
                    builder.add(new NameValuePair((String) e.getKey(), value));
                }
            }
        }

        return builder.build();
    }

    public static Iterable<NameValuePair> fromNameAndValues(final String name,
            final String... values) {
        return fromNameAndValues(name, Arrays.asList(values));
    }

    public static Iterable<NameValuePair> fromNameAndValues(final String name,
            final Iterable<String> values) {
        // Iterables.transform returns a view, so the conversion through StringToPairFunction runs
        // each time the result is iterated.
        return Iterables.transform(values, new StringToPairFunction(name));
    }

    public static Function<org.apache.http.NameValuePair, NameValuePair> TO_CUSTOM_PAIR = new ApachePairConverter();

    @Override
    public int hashCode() {
        // Computes 31 * (31 + hash of name) + hash of value, with null counting as 0. This matches
        // equals, which compares the same two fields with null-aware equality.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof NameValuePair) {
            final NameValuePair p = (NameValuePair) obj;
            return new EqualsBuilder().append(name, p.name).append(value, p.value).isEquals();
        } else {
            return false;
        }
    }

    public static String url(final String uriWithoutQueryString,
            final NameValuePair... parameters) {
        // The "?" is always added, so calling with no parameters gives "base?".
        return uriWithoutQueryString + "?" + toString(parameters);
    }

    /**
     * Static state shared by every caller; the static block below sets it to true before any
     * method can read it.
     */
    private static boolean strictMode;
    static {
        setStrictMode(true);
    }

    public static void setStrictMode(boolean modeSetting) {
        strictMode = modeSetting;
    }

    public static boolean getStrictMode() {
        return strictMode;
    }

    /**
     * Lenient is simply the negation of strict mode.
     */
    public static boolean isLenient() {
        return !getStrictMode();
    }
}
