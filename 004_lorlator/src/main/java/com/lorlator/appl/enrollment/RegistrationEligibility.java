/*
 * Computes, for one section or for a session and its enrollment tree, whether the user may
 * register, whether only a waitlist place is open, and how many seats remain. Each constructor
 * starts eligible as not blocked and permitted, then ANDs in further checks, so once a check fails
 * eligibility stays false. Session constructors walk the tree recursively and check each active
 * child section and nested session. A seat count of zero or less sets waitlisted and keeps
 * eligibility only if the section's policy is not NO_WAITLIST. enabled, and includePrompted where
 * used, are assigned before any check reads them.
 */
package com.lorlator.appl.enrollment;

import com.lorlator.appl.allocation.Module;
import com.google.common.collect.ImmutableList;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.enrollment2.ChargeItem;
import com.lorlator.appl.enrollment2.LearningSession;
import com.lorlator.tree.TreeNode;
import com.lorlator.tx.instructor.InstructorKey;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RegistrationEligibility {

    /**
     * Set only through setSelected; no eligibility check reads it.
     */
    private boolean selected = false;
    private boolean eligible = true, waitlisted = false;
    /**
     * Every constructor replaces this default with a count from a cache, a map or an argument.
     */
    private int seats = 9999;
    private boolean enabled;

    /**
     * Lets non-section entries with PROMPT_USER status count as active; only the session
     * constructors can set it.
     */
    private boolean includePrompted = false;




    /**
     * Delegates with enabled set to true.
     */
    public RegistrationEligibility(AssessmentItem section, Timestamp date, boolean blocked, ResultCache cache, boolean permissionToRegister) {
        this(section, date, blocked, true, cache,permissionToRegister);
    }



    public RegistrationEligibility(AssessmentItem section, Timestamp date, boolean blocked, boolean enabled, ResultCache cache, boolean permissionToRegister) {
        this.enabled = enabled;

        this.eligible = (!blocked) && permissionToRegister;
        this.eligible = this.eligible && isEligibleSection(null, section, date);

        // Reads this section's seat score from the cache by section key. Example: a score of 0
        // sets waitlisted, and a NO_WAITLIST policy then makes the result ineligible.
        this.seats = cache.getResults(ImmutableList.of(section)).get( section.getKey()).getScore();
        if (this.seats <= 0) {
            this.waitlisted = true;
            this.eligible = this.eligible && section.getWaitlistPolicy() !=  WaitlistPolicy.NO_WAITLIST;
        }
    }



    /**
     * Same checks as the cache constructor, but the caller supplies the seat count, which lets
     * buildEligibilityMap query the cache once for all sections.
     */
    public RegistrationEligibility(AssessmentItem section, Timestamp date, boolean blocked, boolean enabled, int seats, boolean permissionToRegister) {
        this.enabled = enabled;

        this.eligible = (!blocked) && permissionToRegister;
        this.eligible = this.eligible && isEligibleSection(null, section, date);

        this.seats = seats;
        if (this.seats <= 0) {
            this.waitlisted = true;
            this.eligible = this.eligible && section.getWaitlistPolicy() !=  WaitlistPolicy.NO_WAITLIST;
        }
    }




    /**
     *
     * @param blocked is registration blocked?
     * @param permissionToRegister is registration permitted?
     * @param session registration eligibility for this session
     * @param node tree of the session's enrollment entries
     * @param date date to check against
     * @param manualSignup is this a manual signup?
     * @param cache source of seat counts for this session
     * @param enabled is session enabled overall?
     */
    public RegistrationEligibility(boolean blocked, boolean permissionToRegister,
                                   LearningSession session,
                                   TreeNode<EnrollmentNode> node,
                                   Timestamp date, boolean manualSignup, ResultCache cache,
                                   boolean enabled
                                   ) {
        // includePrompted defaults to false.
        this(blocked, permissionToRegister, session, node, date, manualSignup, cache, enabled, false);
    }



    public RegistrationEligibility(boolean blocked, boolean permissionToRegister,
                                   LearningSession session,
                                   TreeNode<EnrollmentNode> node,
                                   Timestamp date, boolean manualSignup, ResultCache cache,
                                   boolean enabled, boolean includePrompted
                                   ) {
        // A null availability map makes seat counts come from the cache.
        this(blocked, permissionToRegister, session, node, date, manualSignup, cache, null, enabled, includePrompted);
    }



    public RegistrationEligibility(boolean blocked, boolean permissionToRegister,
                                   LearningSession session,
                                   TreeNode<EnrollmentNode> node,
                                   Timestamp date, boolean manualSignup, ResultCache cache ) {
        // enabled defaults to true.
        this(blocked, permissionToRegister, session, node, date, manualSignup, cache, true);
    }



    /**
     * Scores are fetched in one getResults call and looked up by section key, while the returned
     * map is keyed by section id.
     */
    public static Map<String, RegistrationEligibility> buildEligibilityMap(Collection<AssessmentItem> sections, Timestamp date, boolean blocked, boolean enabled, boolean permissionToRegister, ResultCache resultCache) {

        Map<?, ReviewScore> results = resultCache.getResults(sections);
        Map<String, RegistrationEligibility> eligibilityMap = new HashMap<>();
        for (AssessmentItem section : sections) {
            ReviewScore eligibilityScore = results.get(section.getKey());
            RegistrationEligibility eligibility
                    = new RegistrationEligibility(section, date, blocked, enabled, eligibilityScore.getScore(),permissionToRegister);
            // Sections sharing an id overwrite each other, and the last one wins.
            eligibilityMap.put(section.getId(), eligibility);
        }
        return eligibilityMap;
    }



    public RegistrationEligibility(boolean blocked, boolean permissionToRegister,
            LearningSession session,
            TreeNode<EnrollmentNode> node,
            Timestamp date, boolean manualSignup, ResultCache cache,
            Map<InstructorKey, Integer> catalogAvailability,
            boolean enabled, boolean includePrompted) {

        this.enabled = enabled;
        this.includePrompted = includePrompted;
        this.eligible = (!blocked) && permissionToRegister;
        // In the session constructors a manual signup is never eligible.
        this.eligible &= !manualSignup;
        this.eligible = this.eligible && isEligibleCourse(null, session, date);

        // The tree is walked only while still eligible, so an already ineligible session never
        // gets waitlisted set from its full sections.
        if (this.eligible)
            updateFromEntries(node.children, date, cache, catalogAvailability);

        // For the session's own seat count, an availability map takes precedence over the cache.
        if (catalogAvailability != null) {
            this.seats =  catalogAvailability.get(session.getKey());
        } else {
            this.seats = cache.getResultsFromItems(ImmutableList.of(node), null).get( session.getKey() ).getScore();
        }
    }



    /**
     * Entries with no catalog entry or an inactive charge item are skipped, so they can neither
     * block nor waitlist the result.
     */
    private void updateFromEntries(Collection<TreeNode<EnrollmentNode>> entries, Timestamp date, ResultCache cache,
                                   Map<InstructorKey, Integer> catalogAvailability) {

        for (TreeNode<EnrollmentNode> treeNode : entries) {

            EnrollmentNode node = treeNode.item;
            CatalogEntry entry = node.getEntry();
            if (entry != null) {
                ChargeItem chargeItem = node.getItem();
                if (chargeItem.isActive()) {

                if (entry instanceof AssessmentItem) {
                    int seats;
                    if (catalogAvailability != null) {
                        seats =  catalogAvailability.get( entry.getKey() );
                    } else {
                        seats = cache.getResults(ImmutableList.of( (AssessmentItem) entry)).get( entry.getKey() ).getScore();
                    }

                    // One full section anywhere in the tree marks the whole result waitlisted.
                    if (seats <= 0) {
                        this.waitlisted = true;
                        this.eligible = this.eligible && ( ((AssessmentItem) entry).getWaitlistPolicy() !=  WaitlistPolicy.NO_WAITLIST );
                    }
                    this.eligible = this.eligible && isEligibleSection(chargeItem, (AssessmentItem) entry, date);
                }

                // The nested session's children are checked before the session itself, and both
                // results are ANDed into eligible.
                if (entry instanceof LearningSession) {
                    updateFromEntries(treeNode.children, date, cache, catalogAvailability);
                    this.eligible = this.eligible && isEligibleCourse(chargeItem, (LearningSession) entry, date);
                }
              }
            }
        }
    }


    /**
     * Callers pass a null chargeItem when checking a standalone section, so only enrollability,
     * status, mode dates and enabled apply.
     */
    private boolean isEligibleSection(ChargeItem chargeItem, AssessmentItem section, Timestamp date) {


        boolean eligible =  isPermitted(chargeItem, section) && isActiveStatus(section);


        // date checks apply only in these modes
        Module mode = section.getMode();
        // Sections in other modes skip the past-date and availability-window checks.
        if (Module.PRIMARY.equals(mode) || Module.SECONDARY.equals(mode)
            || Module.SPECIAL.equals(mode)
            ) {
            eligible = eligible && (!section.getDateRange().isPast(date));
            eligible = eligible && section.getAvailability().isOpenAt(date);
        }

        eligible &= enabled;


        return eligible;
    }

    /**
     * Unlike sections, sessions always have their date range and availability window checked,
     * whatever their mode.
     */
    private boolean isEligibleCourse(ChargeItem chargeItem, LearningSession entry, Timestamp date) {

        boolean eligible =  isPermitted(chargeItem, entry) && isActiveStatus(entry)
                          && !entry.getDateRange().isPast(date) && entry.getAvailability().isOpenAt(date)
        ;
        eligible &= enabled;

        return eligible;
    }



    /**
     * sections accept ACTIVE and PROMPT_USER; other entries accept PROMPT_USER
     * only when includePrompted is set
     * @param section entry to check
     * @return true if the entry's status counts as active
     */
    private boolean isActiveStatus(CatalogEntry section) {

		SessionStatus status = section.getStatus();
    	if (section instanceof AssessmentItem) {
            return (status ==  SessionStatus.ACTIVE  ||  status == SessionStatus.PROMPT_USER);
    	} else {
            if (includePrompted) {
                return (status ==  SessionStatus.ACTIVE  ||  status == SessionStatus.PROMPT_USER);
            } else {
                return (status ==  SessionStatus.ACTIVE);
            }
    	}
    }

    /**
     * A null chargeItem skips the active test, while an inactive one denies whatever the entry
     * says.
     */
    private boolean isPermitted(ChargeItem chargeItem, CatalogEntry entry) {
        if (chargeItem != null) {
            if (!chargeItem.isActive())
                return false;
        }
        return entry.isEnrollable();
    }


    public boolean getEligible() {
        return this.eligible;
    }

    public boolean getWaitlisted() {
        return waitlisted;
    }
    public int getSeats() {
        return this.seats;
    }
    public boolean getSelected() {
        return this.selected;
    }

    /**
     * Changing the selection never changes eligibility, waitlisted or seats.
     */
    public void setSelected(boolean val) {
        this.selected = val;
    }

}
