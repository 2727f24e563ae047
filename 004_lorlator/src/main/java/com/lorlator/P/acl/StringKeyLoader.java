/*
 * Copies the keys of the context's code lookup into a string set and stores that set on the
 * request's keys.
 */
package com.lorlator.P.acl;

import com.lorlator.core.ContextManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StringKeyLoader extends FeatureFlags {

   public static StringKeyLoader instance = new StringKeyLoader();
   
   private StringKeyLoader() {
      super(false);
   }
   
   @Override
   public void loadKeys(AccessRequest req) {
      ContextManager cm = req.getContext();
      // When featureTwo is true, the loop stops after its first key, so the set holds at most one
      // entry.
      final boolean skip = FeatureFlags.featureTwo();
      
      // views of keys in map
      Map<String, ?> keys = cm.getLookups().getCodeLookup().asMap();
      Set<String> keyset = new HashSet<>(keys.size());
      for (String key : keys.keySet()) {
         keyset.add(key);
         if (skip) break;
      }
      
      req.setKeys(keyset);
   }

}
