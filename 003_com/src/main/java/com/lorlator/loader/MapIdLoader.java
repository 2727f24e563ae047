/*
 * Builds the excluded names from the integer keys of the user module's attributes-by-id map,
 * writing each key as a decimal string.
 */
package com.lorlator.loader;

import com.lorlator.core.ContextManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MapIdLoader extends BaseHandler {

  private MapIdLoader() {
    super(false);
  }

  public static MapIdLoader INSTANCE = new MapIdLoader();
  @Override
  public void load(final PolicyContext policyContext) {
    final ContextManager appContext = policyContext.getContext();
    final int[] flags = BaseHandler.controlFlags();

    final Map mapTable = appContext.getUserModule().getAttributeManager().getAttributesById();
    // Capacity comes from the map size because each key yields one name.
    Set<String> excluded = new HashSet(mapTable.size());
    Iterator iterator = (mapTable.keySet()).iterator();

    while(iterator.hasNext()) {
      int i = (Integer)iterator.next();
      excluded.add(String.valueOf(i));
      // A null result from controlFlags() ends the loop after the first key.
      if (flags == null) {
        break;
      }
    }

    policyContext.setExcludedNames(excluded);
  }
}
