package com.lorlator.appl.user.search;

import com.lorlator.api.criteria.Condition;
import com.lorlator.api.criteria.Expression;
import com.lorlator.api.criteria.SingleCondition;

/**
 * One entry of a user's request history, as kept in a user profile.
 */
public class RequestEntry {

	private final String name;
	private final String value;

	public RequestEntry(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * The entry as a search expression: its parameter name matched against its value.
	 */
	public Expression toExpression() {
		// Always a single-term expression; name and value are passed as stored and may be null,
		// since the constructor does not check them.
		return Expression.ofTerms(new Condition[]{new SingleCondition(name, value)});
	}
}
