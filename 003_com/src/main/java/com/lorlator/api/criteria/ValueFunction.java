/*
 * Maps each expression of a list condition to its JSON value, applied per item when the list's
 * JSON array is built.
 */
package com.lorlator.api.criteria;

import com.google.common.base.Function;
import com.lorlator.json.JsonValue;

class ValueFunction implements Function<Expression, JsonValue> {

    final ListCondition owner;

    ValueFunction(ListCondition owner) {
        this.owner = owner;
    }

    @Override
    public final JsonValue apply(Expression implicit) {
        return implicit.toValue();
    }
}
