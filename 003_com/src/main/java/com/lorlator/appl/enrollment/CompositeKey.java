/*
 * Immutable two-string key with null-safe equality and hashing, usable as a map key; toString
 * joins with a colon for parseColon, and joined uses SEPARATOR for parsePlus.
 */
package com.lorlator.appl.enrollment;

import java.io.Serializable;

import org.apache.commons.lang3.ObjectUtils;

public final class CompositeKey implements Serializable {

	private static final long serialVersionUID = 7610262684293962674L;

	public static final String SEPARATOR = "+";

	public final String first;

	public final String second;

	public CompositeKey(final String first, final String second) {
		super();
		this.first = first;
		this.second = second;
	}

	@Override
	public final String toString() {
		return this.first + ":" + this.second;
	}

	public String joined() {
		return this.first + SEPARATOR + this.second;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (obj instanceof CompositeKey) {
			final CompositeKey that = (CompositeKey) obj;
			return ObjectUtils.equals(this.first, that.first) && ObjectUtils
					.equals(this.second, that.second);
		}
		return false;
	}

	@Override
	public final int hashCode() {
		// Null parts hash to 0, so a key with both parts null hashes to 23273: 37*17 = 629, then
		// 37*629.
		int result = 17;
		result = 37 * result + ObjectUtils.hashCode(this.first);
		result = 37 * result + ObjectUtils.hashCode(this.second);

		return result;
	}

	public static final CompositeKey parseColon(final String key) {
		// Splits at the first colon, so "a:b:c" gives first "a" and second "b:c"; with no colon
		// indexOf returns -1 and substring throws.
		final int idx = key.indexOf(':');
		return new CompositeKey(key.substring(0, idx), key.substring(idx + 1));
	}

	public static final CompositeKey parsePlus(final String key) {
		// Skipping idx + 1 relies on SEPARATOR being one character long.
		final int idx = key.indexOf(SEPARATOR);
		return new CompositeKey(key.substring(0, idx),
				key.substring(idx + 1));
	}
}
