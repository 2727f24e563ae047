/*
 * Parses decimal text into an Integer; out-of-range or non-numeric text throws
 * NumberFormatException.
 */
package com.lorlator.util;

final class IntegerParser extends NumberParser<Integer> {
	protected final Integer parseValue(final String value) throws NumberFormatException {
		return Integer.parseInt(value);
	}
}
