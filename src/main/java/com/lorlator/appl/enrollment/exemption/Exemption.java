package com.lorlator.appl.enrollment.exemption;

import java.sql.Timestamp;
import java.util.Map;

/**
 * A learner's standing on a course item as far as exemptions go: whether the learner is exempt,
 * when the item was started and completed, the deadline, the items substituting it (item code
 * to the code of the substituting item, blank where a catalog item substitutes it) and the
 * standings of the items below it by code.
 */
public class Exemption {

    private final boolean exempt;
    private final Timestamp startDate;
    private final Timestamp completionDate;
    /**
     * The deadline may be null. DeadlineUtil.laterOf treats null as no date.
     */
    private final Timestamp deadline;
    /**
     * Both maps are kept as given, not copied, so later changes by the caller show through the
     * getters.
     */
    private final Map<String, String> substitutions;
    /**
     * May be null for an item without children. DeadlineUtil.findSubstitute allows for that.
     */
    private final Map<String, Exemption> children;

    public Exemption(boolean exempt, Timestamp startDate, Timestamp completionDate, Timestamp deadline,
                     Map<String, String> substitutions, Map<String, Exemption> children) {
        this.exempt = exempt;
        this.startDate = startDate;
        this.completionDate = completionDate;
        this.deadline = deadline;
        this.substitutions = substitutions;
        this.children = children;
    }

    public boolean isExempt() {
        return exempt;
    }

    public Timestamp getStartDate() {
        return startDate;
    }

    public Timestamp getCompletionDate() {
        return completionDate;
    }

    public Timestamp getDeadline() {
        return deadline;
    }

    public Map<String, String> getSubstitutions() {
        return substitutions;
    }

    public Map<String, Exemption> getChildren() {
        return children;
    }
}
