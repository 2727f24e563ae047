/*
 * Guava Function that wraps each string key in a new LabelledValue, for use in collection
 * transforms.
 */
package com.lorlator.tx.system.datagenerate;

import com.google.common.base.Function;
import com.lorlator.appl.attributes.LabelledValue;

final class StringToItemFunction implements Function<String, LabelledValue> {
   @Override
   public LabelledValue apply(String key) {
      return new LabelledValue(key);
   }
}
