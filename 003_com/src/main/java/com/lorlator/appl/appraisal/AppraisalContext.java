/*
 * Bundles what one participant sees of one appraisal: the appraisal id, the participant, their
 * roles, the score results keyed by string, a RatingBand and a title. The public constructor fills
 * the shared fields through the private one, then sets the identity fields, and every getter hands
 * back the stored reference.
 */
package com.lorlator.appl.appraisal;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.lorlator.appl.appraisal.role.AppraisalRole;
import com.lorlator.appl.appraisal.score.ScoreResult;

public class AppraisalContext {
    /**
     * The initial empty map is replaced by the constructor argument, so a null argument leaves
     * this field null.
     */
    Map<String, ScoreResult> entriesByKey = new HashMap<String, ScoreResult>();
    RatingBand settings = null;
    String title;
    Set<AppraisalRole> roles;
    Participant participant;
    String appraisalId;

    private AppraisalContext(Map<String, ScoreResult> entriesByKey, RatingBand settings, String title) {
        this.entriesByKey = entriesByKey;
        this.settings = settings;
        this.title = title;
    }

    /** The context of the appraisal with that id, seen by the participant in those roles. */
    public AppraisalContext(String appraisalId, Participant participant, Set<AppraisalRole> roles,
            Map<String, ScoreResult> entriesByKey, RatingBand settings, String title) {
        this(entriesByKey, settings, title);
        this.appraisalId = appraisalId;
        this.participant = participant;
        this.roles = roles;
    }

    public Set<AppraisalRole> getRoles() {
        return roles;
    }

    public Participant getParticipant() {
        return participant;
    }

    public String getAppraisalId() {
        return appraisalId;
    }

    /**
     * Returns the stored map itself, so changes a caller makes are seen by every holder of this
     * context.
     */
    public Map<String, ScoreResult> getEntriesByKey() {
        return entriesByKey;
    }

    public RatingBand getSettings() {
        return settings;
    }

    public String getTitle() {
        return title;
    }
}
