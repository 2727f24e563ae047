/*
 * Gson type token for List<String> that also keeps the Transcript passed to its constructor.
 */
package com.lorlator.appl.cache2;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class StringListHolderToken extends TypeToken<List<String>> {
    final Transcript owner;

    StringListHolderToken(Transcript owner) {
        super();
        this.owner = owner;
    }
}
