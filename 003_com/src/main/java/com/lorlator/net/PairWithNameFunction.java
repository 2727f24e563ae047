/*
 * Guava function that pairs a fixed name, set at construction, with each input string as the
 * value.
 */
package com.lorlator.net;

import com.google.common.base.Function;

final class PairWithNameFunction implements Function<String, NameValuePair> {
    final String name;

    PairWithNameFunction(String name) {
        this.name = name;
    }

    @Override
    public NameValuePair apply(String input) {
        return new NameValuePair(name, input);
    }
}
