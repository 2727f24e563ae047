/*
 * Guava predicate that is true for a charge record when SectionFilters.isEligible rejects it,
 * using the allocation result stored under the record's key.
 */
package com.lorlator.appl.allocation;

import com.google.common.base.Predicate;

import java.util.Map;

class IneligibleTermFilter
  implements Predicate<ChargeRecord>
{
  final Map valueMap;
  final SectionFilters owner;
  
  IneligibleTermFilter(SectionFilters owner, Map valueMap)
  {
    this.owner = owner;
    this.valueMap = valueMap;
  }
  
  @Override
  public boolean apply(ChargeRecord input)
  {
    // A key absent from valueMap passes a null result to isEligible.
    AllocationResult result = (AllocationResult) valueMap.get(input.getKey());
    return !SectionFilters.isEligible(owner, input, result);
  }
}
