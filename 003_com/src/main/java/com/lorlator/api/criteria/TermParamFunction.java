/*
 * Maps each condition to the JSON attribute from its toTerm, giving the nested-term entries that
 * CompositeExpression.toValue places after its pairs.
 */
package com.lorlator.api.criteria;

import com.google.common.base.Function;
import com.lorlator.json.Attribute2;

class TermParamFunction implements Function<Condition, Attribute2> {

    final CompositeExpression owner;

    TermParamFunction(CompositeExpression owner) {
        this.owner = owner;
    }

    @Override
    public final Attribute2 apply(Condition term) {
        return term.toTerm();
    }
}
