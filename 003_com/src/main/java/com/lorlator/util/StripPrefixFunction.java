package com.lorlator.util;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;

/**
 * Strips the prefix from a string, yielding nothing when the string does not start with it.
 */
class StripPrefixFunction implements Function<String, Iterable<String>> {
    final FilterSpec source;

    StripPrefixFunction(FilterSpec source) {
        super();
        this.source = source;
    }

    @Override
    public final Iterable<String> apply(String arg) {
        // Returns a one-element list with the rest of the string when it has the prefix, else an
        // empty list; "ab" with prefix "a" gives ["b"].
        return arg.startsWith(source.settings.prefix) ? ImmutableList.of(arg.substring(source.settings.prefix.length())) : ImmutableList.<String> of();
    }
}
