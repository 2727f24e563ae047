/*
 * Extracts a participant's key, the same key that RowGrouper groups participants by.
 */
package com.lorlator.dao.entries;

import com.google.common.base.Function;
import com.lorlator.appl.appraisal.Participant;

class RowKeyFunction
  implements Function<Participant, String>
{
  final SuperAppraiserDAO dao;
  
  RowKeyFunction(final SuperAppraiserDAO dao)  {
    this.dao = dao;
  }
  
  @Override
  public String apply(Participant participant)
  {
    return participant.getKey();
  }
}
