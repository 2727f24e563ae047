package com.lorlator.custom.ccs.newreports.userattributes;

import com.lorlator.db.QueryParam;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The parameters of the report's user query: the planning cycle, then each of the selected keys
 * where there are any.
 */
final class UserFilter implements Iterable<QueryParam> {

  private final List<QueryParam> params = new ArrayList<QueryParam>();

  UserFilter(final String planningCycleKey, final Set<String> keys) {
    // The planning cycle is always the first parameter; the keys follow in the set's iteration
    // order, and a null set adds none.
    params.add(QueryParam.of(planningCycleKey));
    if (keys != null) {
      for (final String key : keys) {
        params.add(QueryParam.of(key));
      }
    }
  }

  @Override
  public Iterator<QueryParam> iterator() {
    return params.iterator();
  }
}
