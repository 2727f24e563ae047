/*
 * Turns keys into two-parameter rows, the position first and then the key, with the numbering
 * state held in the instance.
 */
package com.lorlator.dao.entries;

import com.google.common.base.Function;
import com.lorlator.db.QueryParam;
import com.lorlator.db.params.IntParam;
import com.lorlator.db.params.StringParam;

// Pairs each key with a running position starting at 1.
class RowNumberingFunction
  implements Function<String, QueryParam[]>
{
  /**
   * Persists across calls, so a reused instance continues from its last value instead of
   * restarting.
   */
  int counter;
  final SuperAppraiserDAO dao;
  
  RowNumberingFunction(final SuperAppraiserDAO dao)
  {
    this.dao = dao;
    this.counter = 0;
  }
  
  @Override
  public QueryParam[] apply(String k) {
    // Pre-increment makes the first call yield 1, the second 2, and so on.
    return new QueryParam[] { new IntParam(++this.counter), new StringParam(k) };
  }
}
