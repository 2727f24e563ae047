/*
 * Works out from the participant's access roles and place on a form which of the three response
 * values must be filled, then checks responses against that. The flags are fixed at construction,
 * so one instance can check many responses.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.appl.appraisal.access.AccessRole;
import com.lorlator.util.Validate;

import java.util.Collections;
import java.util.List;

public class AppraisalPermission {
    final private boolean appraiseeRequired;
    final private boolean appraiserRequired;
    final private boolean agreedRequired;

    public AppraisalPermission(AppraisalForm2 form, Participant participant, List<AccessRole> roles) {
        this.appraiseeRequired = AccessRole.APPRAISEE.isIn(roles) && participant.equals(form.getAppraisee());
        this.appraiserRequired = (AccessRole.APPRAISER.isIn(roles) || AccessRole.SUPER_APPRAISER.isIn(roles)) && participant.equals(form.getAppraiser());
        // The agreed value is required of the form's agreed participant whenever the roles lack
        // ADMINISTRATOR; participant must be non-null for these equals calls.
        this.agreedRequired = !AccessRole.ADMINISTRATOR.isIn(roles) && participant.equals(form.getAgreedParticipant());
    }

    public AppraisalPermission(AppraisalForm2 form, Participant participant, AccessRole role) {
        this(form, participant, Collections.singletonList(role));
    }

    /**
     * Returns false if any required value is reported blank or the response is null; with no flag
     * set, even a null response passes. Example: the form's appraiser holding SUPER_APPRAISER,
     * with a blank appraiser value, gets false.
     */
    public boolean isAllowed(AppraisalResponse response) {
        if (appraiseeRequired && (response == null || Validate.isBlank(response.getAppraiseeValue())))
            return false;
        if (appraiserRequired && (response == null || Validate.isBlank(response.getAppraiserValue())))
            return false;
        if (agreedRequired && (response == null || Validate.isBlank(response.getAgreedValue())))
            return false;
        return true;
    }

}
