/*
 * A Guava Function that turns a string-to-list function into a ListFunction. It has no state and
 * delegates entirely to ListFunctions.create, so one instance can serve any number of conversions.
 */
package com.lorlator.aicc.a.a.listfunctions;

import com.google.common.base.Function;
import com.lorlator.aicc.impl.parser.types.ListFunction;

import java.util.List;

/**
 * Adapts a {@code Function<String, List<String>>} to a {@code ListFunction}.
 */
final class ListFunctionAdapter implements Function<Function<String, List<String>>, ListFunction> {
    @Override
    public final ListFunction apply(Function<String, List<String>> function) {
        return ListFunctions.create(function);
    }
}
