/*
 * Gson type token for Set<String> that also keeps the ListingSource passed to its constructor.
 */
package com.lorlator.appl.cache;

import com.google.gson.reflect.TypeToken;

import java.util.Set;

class StringSetToken extends TypeToken<Set<String>> {

    final ListingSource owner;

    StringSetToken(ListingSource owner) {
        this.owner = owner;
    }
}
