package com.lorlator.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists of pairs taken apart.
 */
public final class PairLists
{
	private PairLists()
	{
	}

	/**
	 * The first parts of the pairs and their second parts, as two lists in the pairs' order.
	 */
	public static <A, B> Pair<List<A>, List<B>> unzip(List<Pair<A, B>> pairs)
	{
		List<A> firsts = new ArrayList<A>(pairs.size());
		List<B> seconds = new ArrayList<B>(pairs.size());
		for (Pair<A, B> pair : pairs)
		{
			firsts.add(pair.first);
			seconds.add(pair.second);
		}
		// [(1, a), (2, b)] gives ([1, 2], [a, b]); a null pair throws NullPointerException.
		return Pair.of(firsts, seconds);
	}
}
