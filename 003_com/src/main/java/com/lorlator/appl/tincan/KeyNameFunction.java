/*
 * Maps an export record to its name wherever a Guava Function is expected, such as when
 * transforming collections.
 */
package com.lorlator.appl.tincan;

import com.google.common.base.Function;
import com.lorlator.persistence.ExportRecord;

final class KeyNameFunction implements Function<ExportRecord, String>{
  @Override
  public String apply(ExportRecord input) {
    return input.getName();
  }
  
}
