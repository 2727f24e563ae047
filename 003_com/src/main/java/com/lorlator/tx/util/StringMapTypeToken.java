/*
 * Subclasses Gson's TypeToken to capture the generic type Map<String, String> for Gson, and also
 * keeps a CatalogTreeSelector.
 */
package com.lorlator.tx.util;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class StringMapTypeToken extends TypeToken<Map<String, String>> {

    final CatalogTreeSelector selector;

    StringMapTypeToken(CatalogTreeSelector selector) {
        super();
        this.selector = selector;
    }
}
