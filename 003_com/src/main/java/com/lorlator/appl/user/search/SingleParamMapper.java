/*
 * Wraps each input string in an Expression that holds one SingleCondition, whose key is a constant
 * decoded once when the class loads.
 */
package com.lorlator.appl.user.search;

import com.google.common.base.Function;
import com.lorlator.api.criteria.Condition;
import com.lorlator.api.criteria.Expression;
import com.lorlator.api.criteria.SingleCondition;

class SingleParamMapper implements Function<String, Expression> {

	private static final String key = decode("");

	final ParamContext owner;
	SingleParamMapper(ParamContext tableDataResponse) {
		owner = tableDataResponse;
	}

	@Override
	public Expression apply(String input) {
		return Expression.ofTerms(new Condition[]{new SingleCondition(key, input)});
	}

	// XOR-decodes an encoded literal; the first character is always processed
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 87;
				break;
			case 1:
				mask = 48;
				break;
			case 2:
				mask = 191;
				break;
			case 3:
				mask = 2;
				break;
			case 4:
				mask = 247;
				break;
			case 5:
				mask = 95;
				break;
			default:
				mask = 145;
				break;
			}
			// Each character is XORed with 193 ^ mask, and the mask repeats every seven positions,
			// so position 7 uses the same mask as position 0.
			chars[i] = (char) (chars[i] ^ (193 ^ mask));
			i++;
		} while (i < chars.length);
		// intern returns the canonical pooled String instance.
		return new String(chars).intern();
	}
}
