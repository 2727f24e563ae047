/*
 * Copies the integer keys of the context's id lookup into a set of decimal strings and stores it
 * on the request.
 */
package com.lorlator.P.acl;

import com.lorlator.core.ContextManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IntegerKeyLoader extends FeatureFlags {

   public static IntegerKeyLoader instance = new IntegerKeyLoader();
   
   private IntegerKeyLoader() {
      super(false);
   }
   
   @Override
   public void loadKeys(AccessRequest req) {
      final boolean skipRemaining = FeatureFlags.featureOne();
      ContextManager cm = req.getContext();
      
      boolean skip = skipRemaining;
      
      Map<Integer, ?> keys = cm.getLookups().getIdLookup().asMap();
      // The set is sized to the map, since it takes at most one entry per key.
      Set<String> keyset = new HashSet<>(keys.size());
      for (Integer key : keys.keySet()) {
         // Keys are stored in decimal form, so 42 becomes "42".
         keyset.add(key.toString());
         
         if (!skip) break;
      }
      
      req.setKeys(keyset);
   }

}
