/*
 * Turns each RequestEntry into an Expression by calling its toExpression; the ParamContext held in
 * owner plays no part in apply.
 */
package com.lorlator.appl.user.search;

import com.google.common.base.Function;
import com.lorlator.api.criteria.Expression;

class RequestExtractor implements Function<RequestEntry, Expression> {

	final ParamContext owner;
	RequestExtractor(ParamContext arrName) {
		owner = arrName;
	}

	@Override
	public Expression apply(RequestEntry f) {
		return f.toExpression();
	}
}
