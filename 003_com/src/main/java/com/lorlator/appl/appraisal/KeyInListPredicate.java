/*
 * Tests whether a participant's key appears in a fixed list by calling the list's contains;
 * ApproverChain.filterByKeys wraps it as a predicate.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.util.Mapper;

import java.util.List;

class KeyInListPredicate implements Mapper<Participant, Boolean>
{
    final List keys;
    
    KeyInListPredicate(List minimal)
    {
        this.keys = minimal;
    }

    @Override
    public Boolean apply(Participant approver)
    {
        return keys.contains(approver.getKey());
    }
}
