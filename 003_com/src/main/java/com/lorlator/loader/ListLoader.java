/*
 * Stores the set held by the context's name registry as the excluded names, passing it on without
 * copying it in this method.
 */
package com.lorlator.loader;

import com.lorlator.core.ContextManager;

import java.util.Set;

public class ListLoader extends BaseHandler {
  private ListLoader() {
    super(false);
  }
  public static ListLoader INSTANCE = new ListLoader();
  @Override
  public void load(PolicyContext policyContext) {
    final ContextManager appContext = policyContext.getContext();
    final Set<String> names = appContext.getNameRegistry().getNames();
    policyContext.setExcludedNames(names);
  }
}
