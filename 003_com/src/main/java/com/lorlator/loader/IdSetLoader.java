/*
 * Turns the integer ids from the context's id provider into decimal strings and stores them as
 * excluded names, or stores an empty set when the provider has no ids.
 */
package com.lorlator.loader;

import com.google.common.collect.Sets;
import com.lorlator.core.ContextManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class IdSetLoader extends BaseHandler {
  private IdSetLoader() {
    super(false);
  }
  public static IdSetLoader INSTANCE = new IdSetLoader();
  @Override
  public void load(final PolicyContext policyContext) {
    final ContextManager appContext = policyContext.getContext();
    final int[] flags = BaseHandler.controlFlags();

    final Set<Integer> idSet = appContext.getIdProvider().getIds();
    if (!idSet.isEmpty()) {
      Set<String> excluded = Sets.newHashSet();
      final Iterator iterator = idSet.iterator();

      while(iterator.hasNext()) {
        // Each id becomes its decimal text, so 42 becomes "42".
        int i = (Integer)iterator.next();
        excluded.add(String.valueOf(i));
        if (flags == null) {
          break;
        }
      }

      policyContext.setExcludedNames(excluded);
      // The filled set is kept only when controlFlags() was non-null; otherwise control falls
      // through, and the set just stored is replaced by an empty one.
      if (flags != null) {
        return;
      }
    }

    policyContext.setExcludedNames(Collections.emptySet());
  }
}
