/*
 * Guava function that wraps each input string in single quotes.
 */
package com.lorlator.dao.competency;

import com.google.common.base.Function;

class QuoteFunction implements Function<String, String> {
    final AttributeTypeMap owner;

    QuoteFunction (AttributeTypeMap owner) {
        this.owner = owner;
    }

    @Override
    public String apply (String s) {
        // A null input becomes the text 'null', because Java string concatenation renders null
        // that way.
        return "'" + s + "'";
    }

}
