/*
 * Long counterpart of the integer parser; text outside the long range throws
 * NumberFormatException.
 */
package com.lorlator.util;

final class LongParser extends NumberParser<Long> {
	protected final Long parseValue(final String value) throws NumberFormatException {
		return Long.parseLong(value);
	}
}
