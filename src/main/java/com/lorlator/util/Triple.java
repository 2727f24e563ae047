/*
 * Holds three values of independent types as one object; the final fields never change after
 * construction.
 */
package com.lorlator.util;

/**
 * Three values held together.
 */
public class Triple<A, B, C>
{
	public final A first;
	public final B second;
	public final C third;

	/**
	 * Keeps each argument as given, null included, with no checks or copies.
	 */
	public Triple(A first, B second, C third)
	{
		this.first = first;
		this.second = second;
		this.third = third;
	}
}
