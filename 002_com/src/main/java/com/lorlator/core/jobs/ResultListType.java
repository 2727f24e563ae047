/*
 * Captures the generic type List<GrantEntry> for Gson; the constructor argument is not stored.
 */
package com.lorlator.core.jobs;

import com.google.common.reflect.TypeToken;
import com.lorlator.selection.GrantEntry;

import java.util.List;

class ResultListType extends TypeToken<List<GrantEntry>>
{
  ResultListType(CompetencyRevocationSync outer) {}
}
