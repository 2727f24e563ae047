/*
 * Converts an Apache HttpClient name-value pair into this package's NameValuePair by copying its
 * name and value.
 */
package com.lorlator.net;

import com.google.common.base.Function;

final class ApachePairConverter implements
        Function<org.apache.http.NameValuePair, NameValuePair> {
    @Override
    public NameValuePair apply(org.apache.http.NameValuePair from) {
        return new NameValuePair(from.getName(), from.getValue());
    }
}
