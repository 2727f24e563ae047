/*
 * Checks that NumberParser's factories parse text into Integer, Long and BigDecimal values wrapped
 * in Guava's Optional, and that blank input gives an absent result.
 */
package com.lorlator.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.math.BigDecimal;

import com.google.common.base.Optional;

import org.junit.jupiter.api.Test;

class NumberParserTest {

	@Test
	void parsesIntoTheRequestedType() {
		assertEquals(Optional.of(42), NumberParser.ofInteger().parseOptional("42"));
		// 3000000000 is larger than the int maximum of 2147483647, so it needs the long parser.
		assertEquals(Optional.of(3000000000L), NumberParser.ofLong().parseOptional("3000000000"));
		// BigDecimal equality includes the scale, so the parsed value must keep both decimals of
		// "1.50".
		assertEquals(Optional.of(new BigDecimal("1.50")), NumberParser.ofBigDecimal().parseOptional("1.50"));
	}

	@Test
	void blankInputIsAbsent() {
		// (malformed input is logged through BaseLogger, whose hidden strings keep it from loading)
		assertFalse(NumberParser.ofInteger().parseOptional("  ").isPresent());
	}
}
