/*
 * Derives numeric codes by reading the MD5 digest of an identifier's bytes as an unsigned
 * big-endian number and keeping its last decimal digits. A static level starts at 20 when the
 * class loads, and each construction made while a ViewContext is current raises it by one;
 * hashDigits and mask both read it.
 */
package com.lorlator.external.codes;

import com.lorlator.view.ViewContext;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Locale;

import org.apache.commons.codec.digest.DigestUtils;

public final class CodeGenerator
{
	public final Settings settings;
	public final BigInteger seed;
	public final Locale locale;
	public final String label;
	public final BigInteger limit;
	public final String prefix;
	public final String suffix;
	public final String salt;
	public final boolean enabled;
	public final boolean cached;
	static
	{
		setLevel(10 + 10);
		// decode the charset name in place
		char[] data = "".toCharArray();
		int m = 0;
		do
		{
			int j;
			switch (m % 7)
			{
			case 0:
				j = 26;
				break;
			case 1:
				j = 134;
				break;
			case 2:
				j = 17;
				break;
			case 3:
				j = 234;
				break;
			case 4:
				j = 176;
				break;
			case 5:
				j = 33;
				break;
			default:
				j = 83;
			}
			data[m] = (char)(data[m] ^ (74 ^ j));
			m++;
		}
		while (m < data.length);
		String str = new String(data).intern();
		charset = str;
	}
	
	/**
	 * Assigned once in the static block and used by encodeBytes to turn identifiers into bytes
	 * before hashing.
	 */
	private static final String charset;
	private static int level;

	public CodeGenerator(Settings settings, BigInteger seed, Locale locale,  String label, BigInteger limit,  String prefix,  String suffix,  String salt, boolean enabled, boolean cached)
	{
		this.settings		= settings;
		this.seed			= seed;
		this.locale			= locale;
		// The level is read before the fields are set and written back plus one only when a view
		// context exists.
		int currentLevel	= getLevel();
		this.label			= label;
		this.limit			= limit;
		this.prefix			= prefix;
		this.suffix			= suffix;
		this.salt			= salt;
		this.enabled		= enabled;
		this.cached			= cached;
		if (ViewContext.current() != null)
		{
			setLevel(currentLevel + 1);
		}
	}

	static final BigInteger hashDigits(String identifier, int digits)
	{
		int currentLevel = getLevel();
		BigInteger result = BigInteger.ZERO;
		byte[] digest = DigestUtils.md5(encodeBytes(identifier));
		for (int index = 0; index < digest.length; index++)
		{
			byte b = digest[index];
			// Each byte is shifted in as an unsigned value, so 0xFF adds 255 rather than -1; at
			// level 0 the loop stops after the first byte, giving a value below 256.
			result = result.multiply(BigInteger.valueOf(256L)).add(BigInteger.valueOf(b < 0 ? (long) (b + 256) : b));
			if (currentLevel == 0)
			{
				break;
			}
		}

		// Keeps only the lowest digits decimal digits; with digits 3, 123456 becomes 456.
		result = result.mod(BigInteger.valueOf(10L).pow(digits));
		return result;
	}

	private static final byte[] encodeBytes(String id)
	{
		try
		{
			return id.getBytes(charset);
		}
		catch (UnsupportedEncodingException ex)
		{
			throw new AssertionError(ex);
		}
	}

	public static void setLevel(int level)
	{
		CodeGenerator.level = level;
	}

	public static int getLevel()
	{
		return level;
	}
	public static int mask()
	{
		if (getLevel() == 0)
		{
			return 12 + 20 + 22 + 9;
		}
		else
		{
			return 0;
		}
	}
}
