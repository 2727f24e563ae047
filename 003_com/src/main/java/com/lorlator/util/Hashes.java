package com.lorlator.util;

public final class Hashes {

	private Hashes() {
	}

	/**
	 * given a long value, returns a hash that takes the upper 4 bytes and
	 * the lower 4 bytes into consideration
	 * 
	 * @param value
	 * @return
	 */
	public static final int hashLong(final long value) {
		return (int) (value ^ (value >>> 32));
	}

	/**
	 * given a double value, returns a hash that takes the upper 4 bytes and
	 * the lower 4 byes of its bit pattern into considerations
	 * @param value
	 * @return
	 */
	public static final int hashDouble(final double value) {
		return hashLong(Double.doubleToLongBits(value));
	}
	
	public static final boolean equalsDouble(final double double1, final double double2) {
		return Double.doubleToLongBits(double1) == Double.doubleToLongBits(double2);
	}

	public static final int hashAll(final int... ints) {
		return Elements.fold(new PairHashFunction(), Integer.valueOf(17), StringUtil.asList(ints));
	}

	/**
	 * Returns the first of two given parameters if it is not null, otherwise
	 * the second one.
	 * 
	 * @param first
	 *        the first parameter, returned if non-null
	 * @param second
	 *        the second parameter, returned if {@code first} is null
	 * @return {@code first} if {@code first} is not null, otherwise
	 *         {@code second}
	 */
	public static final <T> T firstNonNull(final T first, final T second) {
		return first == null ? second : first;
	}
}
