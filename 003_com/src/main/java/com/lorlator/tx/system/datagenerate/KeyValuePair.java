/*
 * Immutable string pair filled from a result row's two columns; the RowCollector constructor
 * argument is ignored, and fields are read only through the static getters.
 */
package com.lorlator.tx.system.datagenerate;

final class KeyValuePair {
   private final String key;
   private final String value;

   private KeyValuePair(String key, String value) {
      this.key = key;
      this.value = value;
   }

   KeyValuePair(String k, String v, RowCollector rowCollector) {
      this(k, v);
   }

   static String getKey(KeyValuePair pair) {
      return pair.key;
   }

   static String getValue(KeyValuePair pair) {
      return pair.value;
   }
}
