/*
 * Gson type token for Set<String> that also keeps the SetOwner passed to its constructor.
 */
package com.lorlator.appl.cache2;

import com.google.gson.reflect.TypeToken;

import java.util.Set;

class StringSetTypeToken extends TypeToken<Set<String>> {
    final SetOwner owner;

    StringSetTypeToken(SetOwner owner) {
        super();
        this.owner = owner;
    }
}
