/*
 * Static helpers fold values into a running int hash. Each append multiplies the current hash by
 * 37 and adds the value's contribution, so callers chain calls starting from INITIAL_VALUE.
 * Objects contribute their hashCode, null counts as an int 0, and arrays are walked element by
 * element in index order.
 */
package com.lorlator.util;

import java.lang.reflect.Array;

/**
* Static helpers that build hash codes in the manner of {@link org.apache.commons.lang.builder.HashCodeBuilder}
*/
public final class HashCodeBuilder2
{
	public static final int INITIAL_VALUE = 17;
	public static final int MULTIPLIER_VALUE = 37;

	private HashCodeBuilder2() {}

	public final static int append(final int current,final boolean value){return multiply(current) + (value ? 1 : 0);}
	public final static int append(final int current,final char value){return multiply(current) + value;}
	public final static int append(final int current,final int value){return multiply(current) + value;}
	/**
	 * Folds the high 32 bits into the low ones before the cast; for example 1L<<32 gives 1 XOR
	 * 2^32, which truncates to 1.
	 */
	public final static int append(final int current,final long value){return multiply(current) + (int)(value ^ (value >>> 32));}
	public final static int append(final int current,final float value){return multiply(current) + append(current,Float.floatToIntBits(value));}
	public final static int append(final int current,final double value){return multiply(current) + append(current,Double.doubleToLongBits(value));}

	public final static int append(final int current,final Object object)
	{
		if (object == null) return append(current,0);
		if (!isArray2(object)) return append(current,object.hashCode());
		int value = current;
		// Array.getLength and Array.get also accept primitive arrays, boxing each element; every
		// element re-enters this method, so nested arrays are walked recursively.
		for (int i = 0, length = Array.getLength(object); i < length; ++i)
		{
			final Object item = Array.get(object,i);
			value = append(value,item);
		}
		return value;
	}

	private final static int multiply(final int value){return MULTIPLIER_VALUE * value;}

	private final static boolean isArray2(final Object object)
	{
		return object.getClass().isArray();
	}
}
