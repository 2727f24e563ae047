/*
 * Decides whether the current user may see another user's transcript details. It combines three
 * things: exempt user ids loaded at construction, the review-all permission, and a completion
 * status resolved from the target's organization policy. The status comes from the target's
 * organization, walking up through its ancestors while a policy is disabled. It is then chosen by
 * whether the current user is the target's manager and whether a given org/group key pair is among
 * the current user's reviewer pairs. Reviewer pairs are loaded lazily once per instance, so each
 * instance serves one fixed current user and connection.
 */
package com.lorlator.appl.review;

import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.lorlator.appl.Permissions;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.organization.Organization3;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.AppMultimapDao;
import com.lorlator.dao.appl.rows.AccessDao;
import com.lorlator.learning.model.activity.status.CompletionStatus;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

/**
 * Checks whether the current user may review the transcript details of a given user.
 */
public class ReviewAccessChecker {

    private final AccessRights accessControl;
    private final User user;
    /**
     * Target ids that bypass the policy check. They are loaded once for the current user, and the
     * set is empty when there is no current user.
     */
    private final Set<String> exemptUserIds;
    /**
     * Stays null until hasReviewerPair first needs it, then keeps the current user's reviewer
     * pairs for the rest of this instance's life.
     */
    private List<Pair<String, String>> reviewerPairs = null;
    private final Connection connection;

    public ReviewAccessChecker(AccessRights accessControl, User currentUser, Connection connection, ContextManager context) {

        this.accessControl = accessControl;
        this.user = currentUser;
        final AccessDao dao = new AccessDao(connection, context);
        // The DAO is built even without a current user, but it is only queried when one exists.
        this.exemptUserIds = currentUser != null
                ? dao.loadExemptUserIds(currentUser.getId())
                : Sets.<String>newHashSet();

        this.connection = connection;
    }

    private boolean hasReviewAllAccess(String userKey) {

        // An exempt target is kept out of the review-all shortcut, so the exemption rule decides
        // its result instead.
        if (accessControl == null ||
                exemptUserIds.contains(userKey)) {
            return false;
        }

        return accessControl.hasPermission(Permissions.AccessRight.RO_REVIEW_ALL_TRANSCRIPT_DETAIL);
    }

    public boolean checkAccess(User targetUser,
                               CompletionStatus minimum,
                               CompletionStatus maximum) {

        return checkAccess(targetUser, minimum, maximum, null, null);
    }

    /**
     * check whether the current user can view a given user at the given completion status level.
     *
     * @param targetUser target
     * @param minimum    module min completion status
     * @param maximum    module max completion status
     * @return boolean
     */
    public boolean checkAccess(User targetUser,
                               CompletionStatus minimum,
                               CompletionStatus maximum,
                               String topKey,
                               String bottomKey) {
        // With no current user or no target, the answer is false.
        if (user == null || targetUser == null) {
            return false;
        }

        final String currentUserKey = targetUser.getId();

        // For an exempt target, the passed minimum is compared with maximum. For example, minimum
        // value 2 and maximum 3 gives false, and a null minimum also gives false.
        if (exemptUserIds.contains(currentUserKey)) {
            return statusAtLeast(minimum, maximum);
        }

        if (hasReviewAllAccess(currentUserKey)) {
            return true;
        }

        //find the org node referred to by targetUser
        Organization3 org = Organization3.fetch(connection, targetUser.getOrganizationId());
        // A missing organization gives an empty ancestor list, and resolveStatus then returns
        // null, so the result is false.
        List<Organization3> affiliations = org == null ? java.util.Collections.<Organization3>emptyList() : org.getAncestors(null, connection);
        String managerKey = targetUser.getManagerId().orNull();

        CompletionStatus status = resolveStatus(user, managerKey, org, affiliations, topKey, bottomKey);
        // A null status, or one no higher than COMPLETION_STATUS_ONLY, gives false. Otherwise the
        // resolved status must reach maximum: for example, resolved value 4 with maximum 3 gives
        // true.
        if (status == null || isCompletionOnlyOrLess(status)) {
            return false;
        }
        return statusAtLeast(status, maximum);
    }

    private CompletionStatus resolveStatus(User checkingUser,
                                           String managerKey,
                                           Organization3 org,
                                           List<Organization3> affiliations,
                                           String topKey,
                                           String bottomKey) {
        if (org == null) {
            return null;
        }
        // A disabled policy defers to the parent found among the ancestors, recursing until an
        // enabled organization is reached. If the parent is not in the list, the result is null.
        if (!org.getPolicy().isEnabled()) {
            Organization3 parentOrganization = findOrganization(affiliations, org.getParentKey());
            if (parentOrganization != null) {
                return resolveStatus(checkingUser, managerKey, parentOrganization, affiliations, topKey, bottomKey);
            }
            return null;
        }

        // policy is enabled
        boolean isStudentReviewer = hasReviewerPair(topKey, bottomKey);
        // A blank manager id never matches, so a target without a manager makes the current user a
        // non-manager.
        boolean isManager = !Validate.isBlank(managerKey) && managerKey.equals(checkingUser.getId());
        CompletionStatus top = org.getTopStatus();
        CompletionStatus bottom = org.getBottomStatus();

        // When both roles apply, the status with the larger value wins and ties go to bottom. For
        // example, top 2 and bottom 5 gives bottom.
        if (isStudentReviewer && isManager) {
            // return the higher of top/bottom
            return top.getValue() > bottom.getValue() ? top : bottom;
        }
        if (isStudentReviewer) {
            return top;
        }
        if (isManager) {
            return bottom;
        }
        // When neither role applies, the organization's default status is used.
        return org.getDefaultStatus();
    }

    public boolean checkAccess(ContextManager context, String targetUser) {

        // If the lookup yields null, the User overload returns true.
        User rfTarget = User.lookup(context, connection, targetUser);
        return checkAccess(rfTarget);
    }

    public boolean checkAccess(ContextManager context, String targetUser, String topKey, String bottomKey) {

        User rfTarget = User.lookup(context, connection, targetUser);
        return checkAccess(rfTarget, topKey, bottomKey);
    }

    public boolean checkAccess(User targetUser) {
        return checkAccess(targetUser, (String) null, (String) null);
    }

    public boolean checkAccess(User targetUser, String topKey, String bottomKey) {
        // A null target yields true before any organization lookup.
        if (targetUser == null) {
            return true;
        }

        //find the org node referred to by targetUser
        Organization3 org = Organization3.fetch(connection, targetUser.getOrganizationId());
        List<Organization3> affiliations = org == null ? java.util.Collections.<Organization3>emptyList() : org.getAncestors(null, connection);
        String managerKey = targetUser.getManagerId().orNull();

        return checkAccess(targetUser.getId(), managerKey, topKey, bottomKey, org, affiliations);
    }

    /**
     * Returns true when the target key or the current user is null. Returns false for an exempt
     * target or when the review-all permission applies. Otherwise it returns true only when the
     * resolved status is null or no higher than COMPLETION_STATUS_ONLY. Callers that already hold
     * the organization and its ancestors can call this directly and skip the fetch.
     */
    public boolean checkAccess(String targetUserKey, String managerKey, String topKey, String bottomKey, Organization3 org, List<Organization3> affiliations) {
        if (targetUserKey == null || user == null) {
            return true;
        }

        if (exemptUserIds.contains(targetUserKey)) {
            return false;
        }

        if (hasReviewAllAccess(targetUserKey)) {
            return false;
        }

        return isAllowed(user, managerKey, org, affiliations, topKey, bottomKey);
    }

    /**
     * Lazily loads the current user's reviewer pairs and checks whether the given keys match one of them.
     *
     * @param orgKey   orgKey
     * @param groupKey groupKey
     * @return boolean
     */
    private boolean hasReviewerPair(String orgKey, String groupKey) {
        // If keys are missing before the first load, the DAO query is skipped and the cache stays
        // null, so a later call with both keys still loads it.
        if (reviewerPairs == null) {
            if (orgKey == null || groupKey == null) {
                return false;
            }
            final AppMultimapDao dao = new AppMultimapDao(connection);
            // user is non-null here, because both paths into resolveStatus check it first.
            reviewerPairs = dao.findReviewerPairs(user.getId());
        }

        // After loading, an empty or null list, or a missing key on a later call, matches nothing.
        if (Validate.isEmpty(reviewerPairs) || orgKey == null || groupKey == null) {
            return false;
        }

        return matchesPair(orgKey, groupKey);
    }

    private boolean matchesPair(String orgKey, String groupKey) {
        // Returns true as soon as one stored pair has its first element equal to orgKey and its
        // second equal to groupKey.
        return Iterables.any(
                reviewerPairs, new PairMatchPredicate(this, orgKey, groupKey));
    }

    private boolean isAllowed(User checkingUser,
                              String managerKey,
                              Organization3 org,
                              List<Organization3> affiliations,
                              String topKey,
                              String bottomKey) {
        CompletionStatus status = resolveStatus(checkingUser, managerKey, org, affiliations, topKey, bottomKey);
        return isCompletionOnlyOrLess(status);
    }

    private static final boolean isCompletionOnlyOrLess(final CompletionStatus status) {
        // A null status counts as completion-only or less.
        return status == null ||
                status.getValue() <= CompletionStatus.COMPLETION_STATUS_ONLY.getValue();
    }

    private static int[] holder;

    static {
        if (getHolder() != null) {
            setHolder(new int[4]);
        }
    }

    /**
     * Compares each ancestor's key with orgKey and returns the first match, or null when none
     * matches. The loop stops after the first element whenever holder is non-null, which it is not
     * after class loading unless setHolder is called.
     */
    private static Organization3 findOrganization(List<Organization3> affiliations, String orgKey) {
        int[] h = getHolder();

        for (Organization3 a : affiliations) {
            if (a.getKey().equals(orgKey)) {
                return a;
            }

            if (h != null) {
                break;
            }
        }

        return null;
    }

    private static boolean statusAtLeast(CompletionStatus status, CompletionStatus minimum) {
        if (status == null) {
            return false;
        }

        // minimum must be non-null, and an equal value counts as reaching it.
        return status.getValue() >= minimum.getValue();
    }

    public static void setHolder(int[] holder) {
        ReviewAccessChecker.holder = holder;
    }

    public static int[] getHolder() {
        return holder;
    }
}
