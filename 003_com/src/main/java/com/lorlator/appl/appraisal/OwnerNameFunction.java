/*
 * Guava Function that maps an AppraisalParticipant to the string its getName returns; a null input
 * throws NullPointerException.
 */
package com.lorlator.appl.appraisal;

import com.google.common.base.Function;
import com.lorlator.appl.appraisal.model.AppraisalParticipant;

class OwnerNameFunction implements Function<AppraisalParticipant, String> {
    final ScreenItem owner;

    OwnerNameFunction(ScreenItem owner) {
        this.owner = owner;
    }

    @Override
    public String apply(AppraisalParticipant input) {
        return input.getName();
    }
}
