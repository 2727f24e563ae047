/*
 * Immutable name/value pair used to build and parse URL-encoded form and query strings. Pairs are
 * written as name=value, with both parts escaped by a Guava escaper and null parts written as
 * empty text. The static append joins pairs with '&' and backs toString and url. In the other
 * direction, query strings and maps of name to String[] become pair lists, and lists are grouped
 * back into name-to-array maps. A static flag shared by all callers, set to 98 when the class
 * loads, decides whether the toMap, toMultimap and fromUrlQueryString loops visit every element.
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
import com.lorlator.util.Elements;
import com.lorlator.view.ViewSupport;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;

@ViewSupport.FormatBinding(ViewSupport.BindingFormat.MVC_SUPPORT)
public final class NameValuePair implements Serializable {
    private static final long serialVersionUID = -1673605765884754271L;

    /**
     * Function for use with Iterables.transform or Lists.transform over Apache HttpClient pairs.
     */
    public static Function<org.apache.http.NameValuePair, NameValuePair> TO_CUSTOM_PAIR = new ApachePairConverter();

    /**
     * Either part may be null: appendTo writes null as empty text, toMultimap drops pairs whose
     * value is null, and equals and hashCode accept null.
     */
    public final String name;
    public final String value;

    /**
     * Stores the int in decimal form, so new NameValuePair("page", 2) equals new
     * NameValuePair("page", "2").
     */
    public NameValuePair(String name, int i) {
        this(name, String.valueOf(i));
    }

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The form-parameter escaper encodes a space as '+' and '&' as %26, so ("a b", "x&y") is
     * written as a+b=x%26y.
     */
    public final void appendTo(Appendable appendable) throws IOException {
        appendTo(appendable, UrlEscapers.urlFormParameterEscaper());
    }

    final void appendTo(Appendable appendable, Escaper escaper)
            throws IOException {
        // A null name or value becomes empty text, so (null, null) writes just "=".
        appendable.append(escaper.escape(Strings.nullToEmpty(name)));
        appendable.append('=');
        appendable.append(escaper.escape(Strings.nullToEmpty(value)));
    }

    public static Content asUrlEncodedContent(Iterable<NameValuePair> pairs) {
        return new FormContent(pairs);
    }

    public static Content asUrlEncodedContent(NameValuePair... pairs) {
        return asUrlEncodedContent(Arrays.asList(pairs));
    }

    final static void append(Appendable appendable,
                             Iterable<? extends NameValuePair> pairs) throws IOException {
        append(appendable, pairs, UrlEscapers.urlFormParameterEscaper());
    }

    /**
     * Writes the first pair bare and each later one prefixed by '&', so [(a,1),(b,2)] gives
     * a=1&b=2, and an empty Iterable writes nothing. The pairs are read by three separate calls,
     * so the Iterable should yield the same elements each time it is iterated.
     */
    private final static void append(Appendable appendable,
                                     Iterable<? extends NameValuePair> pairs, Escaper theEscaper)
            throws IOException {

        int flag = getFlag();

        if (!Iterables.isEmpty(pairs)){
            Elements.first(pairs).appendTo(appendable, theEscaper);

            for (NameValuePair pair : Elements.rest(pairs)) {
                appendable.append('&');
                pair.appendTo(appendable, theEscaper);
            }
        }
    }

    /**
     * Format this nameValuePairs as a query in the form 'a=b&amp;c=d', URI
     * escapers values, assuming UTF-8 encoding.
     *
     * @return String representation.
     */
    public static final String toString(Iterable<NameValuePair> pairs) {
        return toString(pairs, UrlEscapers.urlFormParameterEscaper());
    }

    private static final String toString(Iterable<NameValuePair> pairs, Escaper escaper) {
        StringBuilder sb = new StringBuilder();
        try {
            // StringBuilder never throws IOException, so the catch is not expected to run and
            // rethrows as AssertionError.
            append(sb, pairs, escaper);
            return sb.toString();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static String toString(NameValuePair... pairs){
        return toString(UrlEscapers.urlFormParameterEscaper(), pairs);
    }

    public static String toString(Escaper escaper, NameValuePair... pairs){
        return toString(Arrays.asList(pairs), escaper);
    }


    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            // Formats a single pair, e.g. ("q", "a b") becomes q=a+b.
            appendTo(sb);
            return sb.toString();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Groups the values of these nameValuePairs by name, skipping null values.
     *
     * @return Map of each name to its values.
     */
    final static ImmutableMap<String, String[]> toMap(
            final Iterable<? extends NameValuePair> pairs) {

        // ImmutableMap.Builder rejects duplicate keys, but asMap on the multimap yields each name
        // once, so a repeated name ends up as one array.
        final ImmutableMap.Builder<String, String[]> requestMap = ImmutableMap.builder();

        int flag = getFlag();

        // Names keep first-seen order and values keep input order, e.g. (a,1),(b,2),(a,3) gives a
        // -> [1,3] and b -> [2].
        for (Map.Entry<String, Collection<String>> e : toMultimap(pairs)
                .asMap().entrySet()) {
            requestMap.put(e.getKey(),
                    e.getValue().toArray(new String[] {}));

            if (flag == 0) {
                break;
            }
        }

        return requestMap.build();
    }

    private final static ImmutableListMultimap<String, String> toMultimap(
            Iterable<? extends NameValuePair> pairs) {

        ImmutableListMultimap.Builder<String, String> builder = ImmutableListMultimap
                .builder();

        int offset = flagOffset();

        for (NameValuePair pair : pairs) {
            // Null values are skipped, but a null name with a non-null value reaches the builder,
            // which rejects null keys with NullPointerException.
            if (pair.value != null) {
                builder.put(pair.name, pair.value);
            }

            if (offset != 0) {
                break;
            }
        }

        return builder.build();
    }

    /**
     * Extract nameValuePairs from a url-encoded query string.
     *
     * @param urlQueryString URL whose part after '?' is read
     * @return The decoded pairs, in query order.
     */
    static final ImmutableList<NameValuePair> fromUrlQueryString(
            String urlQueryString) {

        int offset = flagOffset();

        ImmutableList.Builder<NameValuePair> nameValuePairs = ImmutableList
                .builder();
        // Everything up to and including the first '?' is ignored, and without a '?' the result is
        // empty, so "a=1" alone yields no pairs.
        int idxQueryStart = urlQueryString.indexOf('?');
        if (idxQueryStart != -1) {
            String query = urlQueryString.substring(idxQueryStart + 1);
            // Empty segments from "&&" or a trailing '&' are dropped, so "x?a=1&&b=2" gives the
            // pairs a/1 and b/2.
            for (String pair : Splitter.on('&').omitEmptyStrings().split(query)) {
                // Only the first '=' splits, so "a=b=c" gives name a and value b=c. A segment with
                // no '=' gives -1, and substring(0, -1) then throws
                // StringIndexOutOfBoundsException.
                int idxPairEquals = pair.indexOf('=');
                nameValuePairs.add(new NameValuePair(UrlDecoder.decode(pair
                        .substring(0, idxPairEquals)), UrlDecoder.decode(pair
                        .substring(idxPairEquals + 1))));

                if (offset != 0) {
                    break;
                }
            }
        }

        return nameValuePairs.build();
    }

    public static final ImmutableList<NameValuePair> from(Map<?, ?> nvps){
        ImmutableList.Builder<NameValuePair> builder = ImmutableList
                .builder();

        int offset = flagOffset();

        // Pairs follow the map's iteration order. A key that is not a String, or a value that is
        // not a String[], fails the cast with ClassCastException. Null array entries are skipped,
        // and a null array throws NullPointerException in the inner loop.
        for (Map.Entry<?, ?> nvp : nvps.entrySet()) {

            String [] vals = (String[]) nvp.getValue();
            for (String val : vals){
                if (val != null){
                    builder.add(new NameValuePair((String)nvp.getKey(), val));
                }
            }
        }

        return builder.build();
    }

    /**
     * The varargs array is viewed through Arrays.asList, so the result reflects later changes to
     * it.
     */
    public static Iterable<NameValuePair> fromNameAndValues(
            String key, final String...values
    ){
        return fromNameAndValues(key, Arrays.asList(values));
    }

    public static Iterable<NameValuePair> fromNameAndValues(
            String key,  final Iterable<String> nameValuePairs
    ){
        // Iterables.transform returns a lazy view, so new pairs are built on each iteration and
        // reflect the current contents of the values.
        return Iterables.transform(
                nameValuePairs, new PairWithNameFunction(key)
        );
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same two fields as equals, with null counting as 0, so equal pairs hash
        // equally.
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean areEqual = false;
        // Only another NameValuePair can be equal, and both name and value must match, with null
        // equal only to null.
        if (obj instanceof NameValuePair) {
            NameValuePair other = (NameValuePair) obj;
            areEqual = new EqualsBuilder()
                    .append(this.name, other.name)
                    .append(this.value, other.value)
                    .isEquals();
        }
        return areEqual;
    }

    public static String url(String url, NameValuePair... nvps){
        // With no pairs the result ends in a bare '?', e.g. url("/s") gives "/s?", and url("/s",
        // new NameValuePair("q", "a b")) gives "/s?q=a+b".
        return url + "?" + toString(nvps);
    }


    // Shared switch read by the loops above; while it is zero they stop after one element.
    private static int flag;

    /**
     * The field is static, so one call changes how toMap, toMultimap and fromUrlQueryString behave
     * for every caller.
     */
    public static void setFlag(int hashCode){
        flag = hashCode;
    }

    public static int getFlag(){
        return flag;
    }

    static
    {
        // 98 is nonzero, so flagOffset returns 0 and the loops visit every element unless
        // setFlag(0) is called later.
        int number = 98;
        setFlag(number);
    }

    public static int flagOffset(){
        // Maps a flag of 0 to 120 and any other flag to 0. Callers treat a nonzero offset as the
        // signal to stop after one element.
        return getFlag() == 0 ? 120 : 0;
    }
}
