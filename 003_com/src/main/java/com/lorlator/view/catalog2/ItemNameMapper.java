/*
 * Implements Mapper by returning each AppraisalParticipant's getName result, and keeps the
 * FacilityEntry passed to its constructor in owner.
 */
package com.lorlator.view.catalog2;

import com.lorlator.appl.appraisal.model.AppraisalParticipant;
import com.lorlator.util.Mapper;

class ItemNameMapper implements Mapper<AppraisalParticipant,String> {
    final FacilityEntry owner;
    
    ItemNameMapper(FacilityEntry owner) {
        this.owner = owner;
    }

    @Override
    public String apply(AppraisalParticipant item) {
        return item.getName();
    }
}
