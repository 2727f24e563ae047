package com.lorlator.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * An immutable pair of two values.
 */
public class Pair<A, B>
{
	/**
	 * The fields are public and final and can be read directly, but the values they hold may
	 * themselves be mutable.
	 */
	public final A first;
	public final B second;

	public Pair(A first, B second)
	{
		this.first = first;
		this.second = second;
	}

	public static <A, B> Pair<A, B> of(A first, B second)
	{
		return new Pair<A, B>(first, second);
	}

	public A getFirst()
	{
		return first;
	}

	public B getSecond()
	{
		return second;
	}

	/**
	 * The first values of the pairs, in the order of the pairs.
	 */
	public static <A, B> Collection<A> GetFirsts(Collection<? extends Pair<A, B>> pairs)
	{
		// A null collection or a null element throws NullPointerException.
		List<A> firsts = new ArrayList<A>(pairs.size());
		for (Pair<A, B> pair : pairs)
			firsts.add(pair.first);
		return firsts;
	}

	/**
	 * The second values of the pairs, in the order of the pairs.
	 */
	public static <A, B> Collection<B> GetSeconds(Collection<? extends Pair<A, B>> pairs)
	{
		List<B> seconds = new ArrayList<B>(pairs.size());
		for (Pair<A, B> pair : pairs)
			seconds.add(pair.second);
		return seconds;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		// Any Pair subclass compares by its two values alone.
		if (!(o instanceof Pair))
			return false;
		Pair<?, ?> other = (Pair<?, ?>) o;
		return Objects.equals(first, other.first) && Objects.equals(second, other.second);
	}

	@Override
	public int hashCode()
	{
		// Objects.hash over both values agrees with equals, so pairs work as map keys and in sets.
		return Objects.hash(first, second);
	}

	@Override
	public String toString()
	{
		// Pair.of(1, "a") prints as "(1, a)".
		return "(" + first + ", " + second + ")";
	}
}
