/*
 * Turns a record into a key by passing its source id and source name, in that order, to
 * KeyBuilder.build.
 */
package com.lorlator.core.index.module.field;

import com.google.common.base.Function;
import com.lorlator.appl.catalog.key.KeyBuilder;

final class SourceKeyFunction
  implements Function<LearningObjectRecord, String>
{
  @Override
  public String apply(LearningObjectRecord oRecord)
  {
    return KeyBuilder.build(LearningObjectRecord.sourceIdOf(oRecord), LearningObjectRecord.sourceNameOf(oRecord));
  }
}
