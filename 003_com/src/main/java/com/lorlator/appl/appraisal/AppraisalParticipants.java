/*
 * Holds the appraisee, appraiser and agreed participant of an appraisal, any of which may be null,
 * and derives the roles that are actually filled.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.appl.appraisal.role.AppraisalRole;
import java.util.ArrayList;
import java.util.List;

public class AppraisalParticipants {
    private final Participant appraisee;
    private final Participant appraiser;
    private final Participant agreedParticipant;

    /**
     * Package-private, so only code in this package creates instances.
     */
    AppraisalParticipants(Participant appraisee, Participant appraiserParticipant, Participant agreedParticipant) {
        this.appraisee = appraisee;
        this.appraiser = appraiserParticipant;
        this.agreedParticipant = agreedParticipant;
    }

    public Participant getAppraisee() {
        return appraisee;
    }

    public Participant getAppraiser() {
        return appraiser;
    }

    public Participant getAgreedParticipant() {
        return agreedParticipant;
    }

    /**
     * Builds a fresh list on each call in the fixed order appraisee, appraiser, agreed, adding a
     * role only for a non-null participant. With all three null it returns an empty list; for
     * example, appraisee and agreed set gives [APPRAISEE, AGREED].
     */
    public List<AppraisalRole> getRoles() {
        List<AppraisalRole> list = new ArrayList<AppraisalRole>();
        if (this.appraisee != null)
            list.add(AppraisalRole.APPRAISEE);
        if (this.appraiser != null)
            list.add(AppraisalRole.APPRAISER);
        if (this.agreedParticipant != null)
            list.add(AppraisalRole.AGREED);

        return list;
    }

}
