/*
 * Guava function that turns a decimal string into an integer query parameter; Integer.parseInt
 * throws NumberFormatException on null, empty or non-numeric input.
 */
package com.lorlator.tx.test.manage;

import com.google.common.base.Function;
import com.lorlator.database.IntegerParam;
import com.lorlator.db.QueryParam;

class ParseIntFunction implements Function<String, QueryParam> {
    final PostAction owner;

    ParseIntFunction(PostAction owner) {
        this.owner = owner;
    }

    @Override
    public QueryParam apply(String value) {
        return new IntegerParam(Integer.parseInt(value));
    }
}
