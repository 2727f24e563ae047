/*
 * Holds a fixed set of hashing settings and a static helper that reduces an MD5 digest of a string
 * to a chosen number of decimal digits. hashMod turns the string into bytes with a fixed charset
 * name, folds the digest bytes into a BigInteger, high byte first, and takes the result modulo a
 * power of ten. All instances and the helper share one static ViewContext array, which the
 * constructor can replace.
 */
package com.lorlator.external.hashing;

import com.lorlator.view.ViewContext;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Locale;

import org.apache.commons.codec.digest.DigestUtils;

public final class DigitHasher {
	public final BigInteger seed;
	public final String prefix;
	public final String suffix;
	public final BigInteger modulus;
	public final boolean upperCase;
	public final boolean strictMode;
	public final String label;
	public final String tag;
	public final Locale locale;
	public final DynamicAttributeMapper owner;

	/**
	 * Starts as null from the static block and is read on each hashMod call.
	 */
	private static ViewContext[] contexts;

	static {
		setContexts(null);
	}

	private static final String charsetName = decode("").intern();

	public DigitHasher(DynamicAttributeMapper owner, BigInteger seed,Locale locale, String prefix, BigInteger modulus, String label, String tag,String suffix, boolean upperCase,boolean strictMode) {
		this.owner = owner;
		this.seed = seed;
		this.locale = locale;
		this.prefix = prefix;
		this.modulus = modulus;
		this.label = label;
		this.tag = tag;
		this.suffix = suffix;
		this.upperCase = upperCase;
		this.strictMode = strictMode;
		if (ViewContext.getInstances() == null) {
			setContexts(new ViewContext[4]);
		}
	}

	/**
	 * The result lies between 0 and 10^digits - 1, so with digits 3 a folded value of 123456 gives
	 * 456.
	 */
	static final BigInteger hashMod(String substring, int digits) {
		ViewContext[] current = getContexts();
		BigInteger hash = BigInteger.ZERO;

		for (byte b : DigestUtils.md5(toBytes(substring))) {
			// Turns a signed byte into its unsigned value, so -1 becomes 255 and 5 stays 5.
			long temp = (long) b < 0 ? ((long) b) + 256 : b;
			hash = hash.multiply(BigInteger.valueOf(256L));
			hash = hash.add(BigInteger.valueOf(temp));
			if (current != null) {
				break;
			}
		}

		return hash.mod(BigInteger.valueOf(10L).pow(digits));
	}

	private static final byte[] toBytes(String input) {
		try {
			return input.getBytes(charsetName);
		} catch (UnsupportedEncodingException e) {
			// An unsupported charset name is raised as an AssertionError instead of a checked
			// exception.
			throw new AssertionError(e);
		}

	}

	// XORs every character with 255 and a key that repeats every seven positions.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
				case 0:
					key = 75;
					break;
				case 1:
					key = 38;
					break;
				case 2:
					key = 151;
					break;
				case 3:
					key = 242;
					break;
				case 4:
					key = 93;
					break;
				case 5:
					key = 129;
					break;
				default:
					key = 17;
					break;
			}
			chars[i] = (char) (chars[i] ^ (255 ^ key));
			i++;
		} while (i < chars.length);
		return new String(chars);
	}

	public static void setContexts(ViewContext[] contexts) {
		DigitHasher.contexts = contexts;
	}

	public static ViewContext[] getContexts() {
		return contexts;
	}
}
