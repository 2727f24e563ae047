/*
 * Parses number text into a BigDecimal; NumberParser turns format errors into absent.
 */
package com.lorlator.util;

import java.math.BigDecimal;

final class BigDecimalParser extends NumberParser<BigDecimal> {
	protected final BigDecimal parseValue(final String value) throws NumberFormatException {
		return new BigDecimal(value);
	}
}
