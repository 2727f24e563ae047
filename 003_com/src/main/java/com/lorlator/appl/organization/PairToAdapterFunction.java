/*
 * Turns a pair of strings into two string query parameters.
 */
package com.lorlator.appl.organization;

import com.google.common.base.Function;
import com.lorlator.db.QueryParam;
import com.lorlator.db.params.StringParam;
import com.lorlator.util.Pair;

class PairToAdapterFunction implements Function<Pair<String, String>, QueryParam[]>
{
  final AccessibleIdCollector owner;

  PairToAdapterFunction(final AccessibleIdCollector owner)
  {
    this.owner = owner;
  }

  @Override
  public final QueryParam[] apply(final Pair<String, String> object)
  {

    // The order is reversed: the pair's second value becomes the first parameter and its first
    // value the second.
    return new QueryParam[] { new StringParam(object.second), new StringParam(object.first) };
  }
}
