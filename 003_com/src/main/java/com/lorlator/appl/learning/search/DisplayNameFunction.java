/*
 * Maps a learning object to its display label, its code, or else its index written as text.
 */
package com.lorlator.appl.learning.search;

import com.google.common.base.Function;
import com.lorlator.dao.binding.LearningObject;

import org.apache.commons.lang.StringUtils;

final class DisplayNameFunction
  implements Function<LearningObject, String>
{
  @Override
  public String apply(LearningObject learningObject)
  {
    // An empty or null code falls back to the index, e.g. index 7 gives "7"; with no index the
    // label is null.
    return StringUtils.defaultIfEmpty(learningObject.getCode(), learningObject.getIndex() != null ? Integer.toString(learningObject
            .getIndex().intValue()) : null);
  }
}
