package com.lorlator.util;

import com.google.common.base.Optional;
import com.lorlator.util.logging.BaseLogger;

import java.math.BigDecimal;

/**
 * Prespecified parsers for various number types that returns structured
 * Optional values.
 * 
 */
public abstract class NumberParser<T> {

	public static NumberParser<Integer> ofInteger() {
		return new IntegerParser();
	}

	public static NumberParser<Long> ofLong() {
		return new LongParser();
	}

	public static NumberParser<BigDecimal> ofBigDecimal() {
		return new BigDecimalParser();
	}

	/**
	 * Parses the value or returns {@link Optional#absent()} if the parsing
	 * fails or the input is blank.
	 * 
	 * @param value
	 *        may be null
	 * @return either the parsed value or {@link Optional#absent()}
	 */
	public final Optional<T> parseOptional(final String value) {
		if (Validate.isBlank(value)) {
			return Optional.absent();
		}
		try {
			return Optional.of(parseValue(value));
		} catch (NumberFormatException ex) {
			BaseLogger.getDefaultLogger().debug(logPrefix + value + "");
			return Optional.absent();
		}
	}

	protected abstract T parseValue(String value) throws NumberFormatException;

	protected NumberParser() {
	}

	private static final String logPrefix = "".intern();
}
