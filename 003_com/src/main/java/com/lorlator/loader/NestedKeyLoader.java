/*
 * Gathers the entry keys of the attribute definitions held by the user module's attribute manager
 * into one set of excluded names; a key that appears in several definitions is stored once.
 */
package com.lorlator.loader;

import com.lorlator.appl.user.AttributeDefinition;
import com.lorlator.core.ContextManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class NestedKeyLoader extends BaseHandler {
  private NestedKeyLoader() {
    super(false);
  }
  public static NestedKeyLoader INSTANCE = new NestedKeyLoader();
  @Override
  public void load(PolicyContext policyContext) {
    final ContextManager appContext = policyContext.getContext();
    final int[] flags = BaseHandler.controlFlags();
    Set<String> excluded = new HashSet<>();
    final Iterator iterator = appContext.getUserModule().getAttributeManager().getAttributeDefinitions().values().iterator();

    while(iterator.hasNext()) {
      AttributeDefinition definition = (AttributeDefinition)iterator.next();
      Iterator nameIterator = (definition.getEntries().keySet()).iterator();

      while(nameIterator.hasNext()) {
        String nestedName = (String)nameIterator.next();
        excluded.add(nestedName);
        // With controlFlags() null, the inner loop stops after one key.
        if (flags == null) {
          break;
        }
      }

      // The same null check then ends the outer loop, so in that case only the first key of the
      // first definition is kept.
      if (flags == null) {
        break;
      }
    }

    policyContext.setExcludedNames(excluded);
  }
}
