/*
 * Coordinates organization operations over one shared JDBC connection and context manager: moving
 * an organization under a new parent, listing child organizations for a tree view, adding,
 * updating and deleting organizations, clearing all organization data, and producing paged rows.
 * Moves and deletes follow one sequence: load, re-parent with moveTo, re-read the siblings, then
 * run countAffected to clean up membership keys and evict them from the organization cache. Adds
 * and updates both pass through saveOrganization, which copies request fields in applyFields,
 * updates the organization index, then runs the SaveAction. Paging selects matching ids, filters
 * them by visibility, slices one page and builds rows only for that slice. Every string passed to
 * ErrorMessage or removeAttribute, and each fixed organization id, comes from decryptString, which
 * decodes entries of a table built once in the static initializer.
 */
package com.lorlator.appl.organization;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.filter.AccessEvaluator;
import com.lorlator.appl.catalog.dynamicattributes.AttributeDefinitions;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.esignature.SignatureInheritance;
import com.lorlator.appl.esignature.SignatureSettings;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.permission.PermissionGrant;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.LearningObjectFilter;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.user.selection.criteria.UserAssignee;
import com.lorlator.content.Content;
import com.lorlator.core.ContextManager;
import com.lorlator.core.DataSource;
import com.lorlator.core.UserSession;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.appl.catalog.policy.PolicyLookupDao;
import com.lorlator.dao.appl.options.OptionDao;
import com.lorlator.dao.appl.product.ProductDao;
import com.lorlator.dao.appl.settings.SettingDao;
import com.lorlator.dao.appl.users.UserDao2;
import com.lorlator.dao.persistence.PersistenceHelper;
import com.lorlator.dao.reference.lookup.ReferenceLookupDao;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.error.AppException;
import com.lorlator.net.ServiceResponse;
import com.lorlator.objects.ObjectType;
import com.lorlator.tx.system.PermissionsTX;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.component.list.ResultItem;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Service for organization actions: moving, listing, adding, updating, deleting and paging organizations.
 */
public class OrganizationService {

    /**
     * Every DAO, Organization2 and permission call in this service runs on this one connection;
     * nothing here opens, commits or closes it.
     */
    private final Connection connection;
    /**
     * Supplies settings, organization rules, permitted-object pools, the search index and the
     * organization cache to every operation.
     */
    private final ContextManager contextManager;
    /**
     * Written only by saveOrganization, which updates it after the request fields are applied and
     * before the save action runs.
     */
    private final OrganizationIndex organizationIndex;

    /**
     * Stores the three collaborators as given, with no null checks, so a missing collaborator
     * fails only when a method first uses it.
     */
    public OrganizationService(final ContextManager contextManager, final Connection connection, final OrganizationIndex organizationIndex) {
        this.connection = connection;
        this.contextManager = contextManager;
        this.organizationIndex = organizationIndex;
    }

    /**
     * Base depth of the current user, used by getOrganizationView and toRowItem and shifted by one
     * in listOrganizations.
     */
    private int getUserLevel(final UserAssignment currentUser) {
        return currentUser.getLevel(this.contextManager);
    }

    /**
     * Loads the organization with the fixed id from slot 20660, the same id listOrganizations
     * treats as the top of the tree, and pairs it with a view populated with the user's level and
     * a row level of 0.
     */
    public Pair<Organization2, OrganizationView> getOrganizationView(final UserAssignment currentUser) {
        final Organization2 rootOrg = Organization2.load(this.contextManager, this.connection, decryptString(20660, 11734));
        final OrganizationView organizationView = new OrganizationView(rootOrg.getId());
        organizationView.populate(currentUser, getUserLevel(currentUser), 0);
        return new Pair<Organization2, OrganizationView>(rootOrg, organizationView);
    }

    /**
     * Move an organization.
     *
     * @param orgId - the organization being moved
     * @param currentParentId - the current parent id
     * @param newParentId - the identifier of the target parent to move to
     * @param userId - id of the user performing the move
     */
    public Pair<Integer, Integer> moveUser(final String orgId, final String currentParentId, final String newParentId, final String userId, final UserSession userSession) throws LocalizedException, OrganizationMoveException {

        // Runs first so that blank ids, or a request whose current and new parent are equal, fail
        // before any database read.
        validateNames(orgId, currentParentId, newParentId);

        // Both the moved organization and the target parent must be visible to the user, or the
        // move stops here before anything is loaded.
        checkVisibility(orgId, newParentId, userId);

        final Organization2 org = Organization2.load(this.contextManager, this.connection, orgId);

        // Descendants are loaded before re-parenting; the list is used for the cycle check, is
        // merged into the id cache, and its size becomes the first number of the returned pair.
        final List<Organization2> possibleChildren = Organization2.findDescendants(this.connection, org);

        // isNameUnique compares ids, not names: it fails when newParentId is the id of any
        // descendant. Example: moving A, which has descendant B, under B finds B in the list and
        // throws, so an organization cannot be placed inside its own subtree.
        if ( !isNameUnique(newParentId, possibleChildren)) {
            throw new OrganizationMoveException(new ErrorMessage(decryptString(20659, 2991)));
        }

        final Organization2 newParentOrg = Organization2.load(this.contextManager, this.connection, newParentId);

        // Despite its name, this holds the path of the organization being moved, read before
        // moveTo changes it.
        final String currentParentPath = org.getPath();

        final String newParentPath = newParentOrg.getPath();

        // Lock check and reassign happen only when the two paths differ; equal paths skip straight
        // to the child-name check.
        if ( !currentParentPath.equals(newParentPath)) {

            // The evaluator is looked up by the moved organization's path; if orgId is among its
            // locked organizations, the move is refused before reassign or moveTo runs.
            final AccessEvaluator currentParentEvaluator = this.contextManager.getOrganizationRules().getEvaluator(currentParentPath);

            if (currentParentEvaluator.getLockedOrganizations().contains(orgId)) {
                throw new OrganizationMoveException(new ErrorMessage(decryptString(20663, -20966)));
            }

            // Passes the target parent's path and the moved id to the persistence helper.
            PersistenceHelper.reassign(this.contextManager, this.connection, newParentPath, orgId);
        }

        // A child of the new parent that already has the moved organization's name blocks the
        // move; the name is passed to the message as its argument.
        if (newParentOrg.findChild(this.contextManager, this.connection, org.getName()) != null) {
            throw new OrganizationMoveException(new ErrorMessage(decryptString(20671, -6190), org.getName()));
        }

        // Counted before setParent, so countAffected receives the sibling count from the old
        // position, not the new one.
        final int siblingCount = org.getSiblings(this.contextManager, this.connection).size();

        // After this call getSiblings returns the organizations under the new parent.
        setParent(newParentId, org);

        // Re-read after the move; these are the siblings at the new position, passed to the
        // cleanup.
        final List<Organization2> affectedSiblings = org.getSiblings(this.contextManager, this.connection);

        // Keyed by organization id; filled with the new siblings first and then the descendants.
        final Map<String, Organization2> siblingCache = Maps.newHashMap();

        mapByName(affectedSiblings, siblingCache);
        // A descendant whose id equals a sibling's id replaces that entry, because mapByName calls
        // put in list order.
        mapByName(possibleChildren, siblingCache);

        // Number of membership keys that countAffected cleaned up and evicted from the
        // organization cache.
        final int affectedRecords = countAffected(this.contextManager, this.connection, org, siblingCount, affectedSiblings, siblingCache);

        // Users are reindexed only when at least one record was affected; the users are found by
        // the moved organization's hierarchy key, and false is passed as the last argument.
        if (affectedRecords > 0) {
            this.contextManager.getSearchIndex().reindex(IndexType.USER, this.connection, new UserDao2(this.connection).findUserIds(org.getHierarchyKey()), false);
        }

        // Session attributes are removed after the move so later requests in this session do not
        // reuse values computed before it.
        clearCaches(userSession);

        // Returns the descendant count and the affected count; for example 3 descendants and 5
        // cleaned keys give (3, 5).
        return new Pair<Integer, Integer>(possibleChildren.size(), affectedRecords);
    }

    /**
     * Despite its name, this keys each organization by id; a later entry with an existing id
     * replaces the earlier one, and an empty list leaves the map unchanged.
     */
    private void mapByName(final List<Organization2> possibleChildren, final Map<String, Organization2> siblingCache) {
        for (final Organization2 child : possibleChildren) {
            siblingCache.put(child.getId(), child);
        }
    }

    /**
     * A null session is allowed and leaves everything untouched; otherwise three fixed attributes
     * are removed.
     */
    private static void clearCaches(final UserSession userSession) {
        if (userSession != null) {
            userSession.removeAttribute(decryptString(20668, -28850));
            userSession.removeAttribute(decryptString(20669, -3214));
            userSession.removeAttribute(decryptString(20667, 10255));
        }
    }

    /**
     * Thin wrapper so moveUser reads as steps; moveTo takes the id of the new parent, not its
     * path.
     */
    private void setParent(final String newParentId, final Organization2 org) {
        org.moveTo(this.contextManager, this.connection, newParentId);
    }

    /**
     * Looks up membership keys for the organization, passes them to the cleaner with the pre-move
     * sibling count and the post-move siblings, evicts each key from the cache and counts them.
     * When membership settings are enabled a second lookup runs through the same steps and its
     * size is added. Example: 4 keys with the setting disabled returns 4.
     */
    private final int countAffected(final ContextManager ctx, final Connection conn, final Organization2 org, final int siblingCount,
                                    final List<Organization2> affectedSiblings, final Map<String, Organization2> siblingCache) {
        final Set<String> ancestorIds = Organization2.findMembershipKeys(conn, org.getId(), "");
        OrganizationCleaner.cleanup(conn, ancestorIds, siblingCount, affectedSiblings, "");
        removeFromIndex(ctx, ancestorIds);
        int totalCount = ancestorIds.size();

        if (ctx.getSettings().getMembershipSettings().isEnabled()) {
            final Set<String> descendantIds = Organization2.findMembershipKeys(conn, org.getId(), "");
            OrganizationCleaner.cleanup(conn, descendantIds, siblingCount, affectedSiblings, "");
            removeFromIndex(ctx, descendantIds);
            totalCount += descendantIds.size();
        }

        return totalCount;
    }

    /**
     * Despite its name, this evicts each key from the organization cache, one call per key; an
     * empty set makes no calls.
     */
    private void removeFromIndex(final ContextManager ctx, final Set<String> membershipKeys) {
        for (final String membershipKey : membershipKeys) {
            ctx.getOrganizationCache().evict(this.connection, membershipKey);
        }
    }

    /**
     * Linear scan over the descendants; an empty list returns true, and the first id equal to
     * newParentId returns false.
     */
    private final boolean isNameUnique(final String newParentId, final List<Organization2> possibleSiblings) {
        for (final Organization2 possibleSibling : possibleSiblings) {
            if (newParentId.equals(possibleSibling.getId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Generate error messages for invalid input during move request
     *
     * @param orgId - organization being moved
     * @param currentParentId - the current parent id
     * @param newParentId - the identifier of the target parent to move to
     *
     */
    private void validateNames(final String orgId, final String currentParentId, final String newParentId) throws LocalizedException {
        // Checks run in a fixed order: moved id, current parent, new parent, then equality; each
        // failure has its own message and the first failure wins.
        if (Validate.isBlank(orgId)) {
            throw new LocalizedException(new ErrorMessage(decryptString(20665, -6358)));
        }

        if (Validate.isBlank(currentParentId)) {
            throw new LocalizedException(new ErrorMessage(decryptString(20658, 12397)));
        }

        if (Validate.isBlank(newParentId)) {
            throw new LocalizedException(new ErrorMessage(decryptString(20661, -20075)));
        }

        // String.equals, so ids that differ only in case count as different parents and pass this
        // check.
        if (currentParentId.equals(newParentId)) {
            throw new LocalizedException(new ErrorMessage(decryptString(20662, 30153)));
        }
    }

    /**
     * Builds the user's permitted-object pool once and requires VISIBLE_ORG permission on both the
     * target parent and the moved organization.
     */
    private void checkVisibility(final String orgId, final String newParentId, final String userId) throws LocalizedException {
        final PermittedObjectPool permittedObjects = this.contextManager.getPermittedObjects(userId, this.connection);

        // Starts as restricted and clears only when both checks pass, so missing permission on
        // either id throws.
        boolean limitedVisibility = true;
        if (permittedObjects.isPermitted(ObjectType.VISIBLE_ORG, newParentId)) {
            if (permittedObjects.isPermitted(ObjectType.VISIBLE_ORG, orgId)) {
                limitedVisibility = false;
            }
        }
        if (limitedVisibility) {
            throw new LocalizedException(new ErrorMessage(decryptString(20664, -4669)));
        }
    }

    /**
     * Deletes every organization except the one with the fixed id from slot 20660, clears the user
     * search index, empties the organization cache and refreshes it. Any exception stops the
     * remaining steps and is returned as an ErrorMessage carrying its message text instead of
     * being thrown.
     */
    public ErrorMessage clearOrganizationData() {
        try {
            // The keep-set holds only the single fixed id; the last argument is null.
            Organization2.deleteAllExcept(this.contextManager, this.connection, com.google.common.collect.Sets.newHashSet(decryptString(20660, 11734)), null);
            this.contextManager.getSearchIndex().clear(IndexType.USER);
            // An empty array is passed to clear, followed by refresh to reload the cache.
            this.contextManager.getOrganizationCache().clear(new String[0]);
            this.contextManager.getOrganizationCache().refresh();
        } catch (final Exception e) {
            return new ErrorMessage(e.getMessage());
        }
        // success, therefore no error message objects to return.
        return null;
    }

    /**
     *
     * @param orgId - identifier for the organization being queried/expanded.
     * @param currentUser - the current user
     * @param appliedPermissions - list of any applied permissions
     */
    public ServiceResponse listOrganizations(final String orgId, final UserAssignment currentUser, final List<UserAssignee> appliedPermissions) {
        // Raw list of maps, one per row item, later wrapped by Content into the response.
        final List resultItems = new LinkedList();
        final Organization2 parentOrganization;
        final List<Organization2> childOrganizations;

        // A blank id or the fixed top-level id both mean the caller wants the top of the tree.
        if (Validate.isBlank(orgId) || decryptString(20660, 11734).equals(orgId)) {
            parentOrganization = Organization2.load(this.contextManager, this.connection, decryptString(20660, 11734));
            // The user's own organization decides the top-level contents: a user placed at the
            // fixed top-level id sees all its children, any other user sees only their own
            // organization.
            final Organization2 rootOrganization = currentUser.getOrganization(this.contextManager);

            if (decryptString(20660, 11734).equals(rootOrganization.getId())) {
                childOrganizations = parentOrganization.getChildren(this.contextManager, this.connection);
            } else {
                // for user assigned to a child org, only display that organization
                childOrganizations = ImmutableList.of(currentUser.getOrganization(this.contextManager));
            }
        } else {
            // Any other id lists that organization's direct children.
            parentOrganization = Organization2.load(this.contextManager, this.connection, orgId);
            childOrganizations = parentOrganization.getChildren(this.contextManager, this.connection);
        }

        // With no children the result is an empty list and no permission or visibility lookups are
        // made.
        if ( !childOrganizations.isEmpty()) {

            final int level = getUserLevel(currentUser);

            // Lazy Guava view: each anyMatch or contains call below walks the parent's hierarchy
            // again and maps it to ids.
            final FluentIterable<String> parentIds = FluentIterable
                    .from(parentOrganization.getHierarchy(this.contextManager, this.connection))
                    .transform(Organization2.TO_ID);

            final Set<String> visibleOrgs = Sets.newHashSet(Organization2.getVisibleOrganizationIds(this.contextManager, this.connection, currentUser));
            // The parent counts as visible when any id in its hierarchy is in the user's visible
            // set.
            final boolean isParentHasVisibility = parentIds.anyMatch(Predicates.in(visibleOrgs));

            // Lazy view of the ids of the organizations attached to the user's admin role.
            final FluentIterable<String> adminOrgs = FluentIterable
                    .from(currentUser.getAdminRole().getOrganizations())
                    .transform(Organization2.TO_ID);

            // True when the user's home organization appears in the parent's hierarchy.
            final boolean isParentAccessible = parentIds.contains(currentUser.getHomeOrganization().getId());

            // Precedence per child: directly visible uses the user's level; otherwise a visible
            // parent uses level + 1; otherwise an admin organization or accessible parent uses
            // level - 1; otherwise the child is left out. Example: at level 2, a child that is not
            // visible under a visible parent is built with level 3.
            for (final Organization2 organization : filterByAccess(childOrganizations, appliedPermissions)) {
                if (visibleOrgs.contains(organization.getId())) {
                    resultItems.add(toRowItem(organization, level, currentUser).toMap());
                } else if (isParentHasVisibility) {
                    resultItems.add(toRowItem(organization, level + 1, currentUser).toMap());
                } else if (adminOrgs.contains(organization.getId()) || isParentAccessible) {
                    resultItems.add(toRowItem(organization, level - 1, currentUser).toMap());
                }
            }
        }

        // prepare return content
        return Content.of(resultItems).toResponse();
    }

    /**
     * Filters only when at least one assignee builds a non-blank condition; otherwise the same
     * list instance is returned. The filtered list keeps the order of childOrganizations.
     */
    private List<Organization2> filterByAccess(final List<Organization2> childOrganizations, final List<UserAssignee> appliedPermissions) {
        if (hasNonBlankValue(appliedPermissions)) {
            final List<Organization2> filteredOrgs = Lists.newArrayList();
            final UserSelector userSelector = new UserSelector(true);
            // UserSelector(true) runs with null sort, true for report mode and no extra ids; its
            // result is treated as organization ids below.
            final List<String> userIds = userSelector.select(this.contextManager, this.connection, appliedPermissions, null, true, Collections.emptyList());
            // Expanding with hierarchy ids lets a child pass when the selection matched that child
            // or an organization in its hierarchy.
            final Set<String> orgs = expandWithChildren(Sets.newHashSet(userIds));
            for (final Organization2 org : childOrganizations) {
                if (orgs.contains(org.getId())) {
                    filteredOrgs.add(org);
                }
            }
            return filteredOrgs;
        } else {
            return childOrganizations;
        }
    }

    /**
     * Starts from a copy that holds the input ids, then adds every id from each organization's
     * hierarchy; each input id costs one load and one hierarchy read.
     */
    private Set<String> expandWithChildren(final Set<String> orgIds) {
        final Set<String> expandedSet = Sets.newHashSet(orgIds);
        for (final String org : orgIds) {
            expandedSet.addAll(Lists.transform(Organization2.load(this.contextManager, this.connection, org).getHierarchy(this.contextManager, this.connection), Organization2.TO_ID));
        }
        return expandedSet;
    }

    /**
     * Fails with a LocalizedException from getOrganization when the id is unknown.
     */
    public void updateOrganization(final OrganizationRequest orgRequest, final String userId, final UserSession userSession) throws LocalizedException {

        final Organization2 organization = getOrganization(orgRequest.getId());

        final OrganizationMetadataStore metadataStore = new OrganizationMetadataStore(this.connection);

        // Stored metadata is attached before saving so the entity carries it when applyFields
        // builds new metadata from the request and this organization.
        final List<OrganizationMetadata> metadata = metadataStore.findByOrganization(organization.getId());

        organization.setMetadata(metadata);

        saveOrganization(orgRequest, organization, userId, userSession, SaveAction.UPDATE);
    }

    /**
     * The new id comes from the data source sequence and is returned to the caller after the save
     * completes.
     */
    public String addOrganization(final OrganizationRequest orgRequest, final DataSource dataSource, final String userId, final UserSession userSession) throws LocalizedException {
        // Generate the id of the new organization
        final String existingResource = dataSource.getSequence().nextId();
        final Organization2 organization = new Organization2(existingResource);

        // Sets dynamic attributes values to the organization
        organization.setDynamicAttributeValues(orgRequest.getDynamicAttributes().getValues());

        // Sets the enabled flag of the organization
        final Boolean enabled = orgRequest.getEnabled();
        // Passed through unchanged, so a null Boolean from the request reaches setEnabled as null.
        organization.setEnabled(enabled);

        saveOrganization(orgRequest, organization, userId, userSession, SaveAction.ADD);
        return existingResource;
    }

    /**
     * Service method for deleting an organization
     */
    public int deleteOrganization(final OrganizationRequest orgRequest, final String userId, final UserSession userSession) throws LocalizedException {

        final String id = orgRequest.getId();

        // Checked up front and again inside prepareDelete; the value chosen here also picks the
        // error message at the end.
        final boolean orgInUse = this.contextManager.getOrganizationRules().isInUse(this.connection, id);

        final boolean contentManagerHasVisibility = hasVisibility(id, userId);

        // Deletion proceeds only when the id is neither of the two fixed ids (slots 20660 and
        // 20670), the organization is not in use, and the user can see it.
        if ( !id.equals(decryptString(20660, 11734)) && !id.equals(decryptString(20670, 15843)) && !orgInUse && contentManagerHasVisibility) {

            final Organization2 organization = getOrganization(id);

            // Only organizations present in the hierarchy are moved and cleaned up before the
            // delete.
            if (Organization2.isInHierarchy(organization.getHierarchyKey())) {
                prepareDelete(id);
            }

            // The SaveAction receives true as its changed flag; a true result returns 1.
            if (SaveAction.DELETE.perform(this.contextManager, this.connection, userSession, organization, userId, true)) {
                return 1;
            }
        }
        // The in-use message is chosen only when the rules reported use; any other refusal,
        // including a fixed id, missing visibility or a failed delete, falls to the generic
        // message.
        if (orgInUse) {
            throw new LocalizedException(new ErrorMessage(decryptString(20656, -27447)));
        }
        throw new LocalizedException(new ErrorMessage(decryptString(20657, -18354)));
    }

    /**
     * Re-parents the organization being deleted and cleans up the records affected by the move
     *
     * @param organizationId - The organization being deleted
     */
    private void prepareDelete(final String organizationId) throws LocalizedException {
        // Loads, rechecks the in-use rule, counts siblings at the old position, moves the
        // organization under the fixed id from slot 20670, re-reads siblings and runs
        // countAffected. The affected count is discarded, and neither users are reindexed nor
        // session attributes cleared here.
        final Organization2 org = Organization2.load(this.contextManager, this.connection, organizationId);

        if (this.contextManager.getOrganizationRules().isInUse(this.connection, organizationId)) {
            throw new LocalizedException(new ErrorMessage(decryptString(20656, -27447)));
        }

        final int originalChildCount = org.getSiblings(this.contextManager, this.connection).size();

        org.moveTo(this.contextManager, this.connection, decryptString(20670, 15843));

        final List<Organization2> affectedSiblings = org.getSiblings(this.contextManager, this.connection);

        final Map<String, Organization2> siblingCache = Maps.newHashMap();

        mapByName(affectedSiblings, siblingCache);

        countAffected(this.contextManager, this.connection, org, originalChildCount, affectedSiblings, siblingCache);
    }

    /**
     * Same VISIBLE_ORG check used in checkVisibility, applied to a single id.
     */
    private boolean hasVisibility(final String organizationId, final String userId) {
        return this.contextManager.getPermittedObjects(userId, this.connection).isPermitted(ObjectType.VISIBLE_ORG, organizationId);
    }

    /**
     * Any AppException from findById becomes a LocalizedException with one fixed message; the
     * original exception is not attached.
     */
    public Organization2 getOrganization(final String orgId) throws LocalizedException {
        try {
            return Organization2.findById(this.connection, orgId);
        } catch (final AppException ae) {
            throw new LocalizedException(new ErrorMessage(decryptString(20666, -5581)));
        }
    }

    /**
     * The row level only sets the view's depth; the user's own level is still passed separately to
     * populate.
     */
    private ResultItem toRowItem(final Organization2 org, final int level, final UserAssignment currentUser) {
        final ResultItem resultItem = new ResultItem(org.getId(), org.getDisplayName(), true);
        final OrganizationView orgViewRow = new OrganizationView(org.getId());
        orgViewRow.populate(currentUser, getUserLevel(currentUser), level);

        // load attributes from raw data back into display object
        resultItem.setAttributes(ViewMapper.toAttributes(orgViewRow.getValues()));

        return resultItem;
    }

    /**
     * Order matters: request fields are applied first, the index is updated with the add flag,
     * then the action receives the attribute-changed flag from applyFields.
     */
    private void saveOrganization(final OrganizationRequest orgRequest,
                                  final Organization2 organization,
                                  final String userId, final UserSession userSession, final SaveAction action) throws LocalizedException {
        final boolean isAdd = action == SaveAction.ADD;

        final boolean organizationUpdated = applyFields(orgRequest, organization, userId);

        this.organizationIndex.update(organization, isAdd);

        action.perform(this.contextManager, this.connection, userSession, organization, userId, organizationUpdated);
    }

    /**
     * Applies the incoming datafields to the specified organization.
     */
    private boolean applyFields(final OrganizationRequest orgRequest, final Organization2 organization, final String userId) {

        // The returned flag reflects only updateAttributes; all other setters in this method leave
        // it unchanged.
        organization.setName(orgRequest.getName());
        // Request attributes are merged with the configured attribute defaults.
        final boolean hasAttributeChanged =
                organization.updateAttributes(orgRequest.getAttributes(),
                               this.contextManager.getSettings().getAttributeSettings().getDefaults());
        organization.setCode(orgRequest.getCode());
        organization.setDynamicAttributeValues(orgRequest.getDynamicAttributeValues());
        organization.setContact(orgRequest.getContact());
        organization.setDescription(orgRequest.getDescription());

        // The region lookup receives whether the organization is the root, so root and non-root
        // organizations can resolve it differently.
        organization.setRegionalSettings(
                orgRequest.getRegion(organization.isRoot()),
                orgRequest.getTimeZone(),
                orgRequest.getLanguage(),
                orgRequest.getCurrency());

        // Set esign changes only if esign is enabled
        if (this.contextManager.getESignatureSettings().isEnabled()) {
            // Signature settings and per-config entries are written only while e-signature is
            // enabled; otherwise the organization's existing signature data is not touched.
            organization.setSignatureSettings(buildSignatureSettings(orgRequest));

            // Every config value is checked; a config with no entry in the request is left as it
            // is.
            for (final com.lorlator.appl.esignature.ESignatureConfig config : com.lorlator.appl.esignature.ESignatureConfig.values()) {

                final com.lorlator.appl.esignature.ConfigEntry configEntry = orgRequest.getSignatureEntry(config);

                if (configEntry != null) {

                    String value = configEntry.getValue();

                    // A blank value defaults to DISABLED on the root organization and to INHERITED
                    // on any other.
                    if (Validate.isBlank(value)) {
                        if (organization.isRoot()) {
                            value = com.lorlator.appl.esignature.ConfigScope.DISABLED.getValue();
                        } else {
                            value = com.lorlator.appl.esignature.ConfigScope.INHERITED.getValue();
                        }
                    }
                    organization.setSignatureConfig(config, value, configEntry.getOption());
                }
            }
        }

        // Each lookup builds its own DAO on the shared connection.
        organization.setPolicies(orgRequest.getPolicies(new PolicyLookupDao(this.connection)));
        organization.setReferences(orgRequest.getReferences(new ReferenceLookupDao(this.connection)));
        organization.setOptions(orgRequest.getOptions(new OptionDao(this.connection)));
        organization.setSettings(orgRequest.getSettings(new SettingDao(this.connection)));
        organization.setLogo(orgRequest.getLogo());

        // resolve the user labels
        organization.setOwnerLabel(this.resolveLabel(userId, organization.getOwnerLabel(), orgRequest.getOwnerLabel()));
        // resolveLabel receives the entity's current label and the request's label, in that order.
        organization.setApproverLabel(this.resolveLabel(userId, organization.getApproverLabel(), orgRequest.getApproverLabel()));
        organization.setReviewerLabel(this.resolveLabel(userId, organization.getReviewerLabel(), orgRequest.getReviewerLabel()));
        organization.setContactLabel(this.resolveLabel(userId, organization.getContactLabel(), orgRequest.getContactLabel()));

        // Products and default products are looked up with separate DAO instances.
        organization.setProducts(orgRequest.getProducts(new ProductDao(this.connection)));
        organization.setDefaultProducts(orgRequest.getDefaultProducts(new ProductDao(this.connection)));
        organization.setExternalId(orgRequest.getExternalId());
        organization.setCostCenter(orgRequest.getCostCenter());
        organization.setEmail(orgRequest.getEmail());
        organization.setPhone(orgRequest.getPhone());
        // Metadata is built from the request against this organization, which for updates already
        // carries its stored metadata.
        organization.setMetadata(orgRequest.getMetadata(organization, new OrganizationMetadataStore(this.connection)));
        // Runs after the explicit setters above and before the permission grant.
        orgRequest.applyTo(organization);
        // Either applies the request's permission grant or falls back to default ADMIN_ORGS
        // permissions.
        grantAdminPermissions(orgRequest.getPermissionGrant(), organization);
        organization.setTags(orgRequest.getTags());
        organization.setCategory(orgRequest.getCategory());
        organization.setGroups(orgRequest.getGroups());
        organization.setNotes(orgRequest.getNotes());
        // end of field set
        return hasAttributeChanged;
    }

    /**
     * With a grant, permissions for this organization are written through PermissionsTX with the
     * grant's owner; a SQLException is rethrown unchecked, while a LocalizedException is
     * swallowed. Without a grant, defaults are applied for ADMIN_ORGS.
     */
    private void grantAdminPermissions(final PermissionGrant permissionGrant, final Organization2 organization) {
        if (permissionGrant != null) {
            try {
                PermissionsTX.updatePermissionsDefault(null, organization.getId(), permissionGrant.getOwnerId(), ObjectType.ADMIN_ORGS, this.connection, permissionGrant);
            } catch (final SQLException e) {
                throw new RuntimeException(e);
            } catch (final LocalizedException e) {
                // a failed permission check is ignored
            }
        } else {
            PermissionChecker.applyDefaults(this.connection, organization.getId(), ObjectType.ADMIN_ORGS);
        }
    }

    /**
     * A null inheritance value counts as INHERIT. When the value equals INHERIT the mode is set to
     * that same value; otherwise the request's signature mode is used. Example: any non-INHERIT
     * inheritance value sets the mode from getSignatureMode.
     */
    private SignatureSettings buildSignatureSettings(final OrganizationRequest orgRequest) {

        final SignatureSettings signatureSettings = new SignatureSettings();

        String inheritFromParent;

        if (orgRequest.getSignatureInheritance() == null) {
            inheritFromParent = SignatureInheritance.INHERIT.getValue();
        } else {
            inheritFromParent = orgRequest.getSignatureInheritance();
        }

        if (inheritFromParent.equals(SignatureInheritance.INHERIT.getValue())) {
            signatureSettings.setMode(inheritFromParent);
        } else {
            signatureSettings.setMode(orgRequest.getSignatureMode());
        }

        return signatureSettings;
    }


    /**
     * Delegates to UserAssignment with this service's context and connection.
     */
    private String resolveLabel(final String userId, final String defaultLabel, final String currentLabel) {
        return UserAssignment.resolveLabel(this.contextManager, this.connection, userId, defaultLabel, currentLabel);
    }


    /**
     * Convenience form with no extra user ids, no extra visible organizations and grouping display
     * enforced.
     */
    public Pair<Integer, List<OrganizationRow>> getPage(final UserAssignment currentUser,
                                           final List<UserAssignee> appliedPermissions,
                                           final OrganizationSort sortArray, final int pageNumber,
                                           final LearningObjectFilter pageSize, final boolean reportMode) {
        return getPagedOrganizations(currentUser, appliedPermissions, sortArray, pageNumber, pageSize, reportMode, Collections.emptyList(), Collections.emptyList(), true);
    }

    /**
     *
     * @param currentUser current user assignment
     * @param appliedPermissions permissions to be applied the result
     * @param sortArray sorting of the grid
     * @param pageNumber current page of the grid
     * @param pageSize page size of the grid
     * @param reportMode passed on to the selection of matching organizations
     * @param userIds ids passed on to the selection of matching organizations
     * @param orgsMatchingClazz organization ids that are treated as visible
     * @param enforceGroupingDisplay passed on to the lookup of the visible organizations
     *
     */
    public Pair<Integer, List<OrganizationRow>> getPagedOrganizations(final UserAssignment currentUser,
                                                         final List<UserAssignee> appliedPermissions,
                                                         final OrganizationSort sortArray, final int pageNumber,
                                                         final LearningObjectFilter pageSize, final boolean reportMode, final List<String> userIds,
                                                         final List<String> orgsMatchingClazz,
                                                         final boolean enforceGroupingDisplay) {

        // The total in the returned pair is the size of the full match list, taken before paging,
        // so callers can compute the page count.
        final List<String> matchingOrgIds = collectMatchingIds(currentUser, appliedPermissions, sortArray, reportMode, userIds,
                                                               orgsMatchingClazz, enforceGroupingDisplay);

        // Only the ids on the requested page are turned into rows, keeping the row-building
        // lookups proportional to the page size.
        final List<String> paginatedOrgIds = paginate(matchingOrgIds, pageNumber, pageSize);

        final List<OrganizationRow> organizationRows = buildRows(currentUser, paginatedOrgIds);

        return new Pair<Integer, List<OrganizationRow>>(matchingOrgIds.size(), organizationRows);
    }

    /**
     * Selects candidate ids, builds the visible set from getMatchingOrganizationIds plus
     * orgsMatchingClazz, and keeps the candidates that MembershipFilter accepts against that set,
     * in selection order. A SQLException is rethrown as a RuntimeException.
     */
    private List<String> collectMatchingIds(final UserAssignment currentUser,
                                            final List<UserAssignee> appliedPermissions,
                                            final OrganizationSort sortArray, final boolean reportMode, final List<String> userIds,
                                            final List<String> orgsMatchingClazz,
                                            final boolean enforceGroupingDisplay) {
        try {
            final List<String> allMatchingIds = new UserSelector(true)
                    .select(this.contextManager, this.connection, appliedPermissions,
                       sortArray, reportMode, userIds);
            final Set<String> visibleOrgIds = Sets.newHashSet(Organization2.getMatchingOrganizationIds(this.contextManager, this.connection, currentUser, false, enforceGroupingDisplay));
            // Extra ids supplied by the caller are treated as visible even when the matching
            // lookup did not return them.
            visibleOrgIds.addAll(orgsMatchingClazz);
            return FluentIterable.from(allMatchingIds).filter(new MembershipFilter(this, visibleOrgIds)).toList();
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Page numbers start at 1 and LearningObjectFilter.ALL returns the full list. Example: page
     * size 10, page 3 and 25 ids give from 20 and to 30, clipped to 25, so 5 ids. For page 4 the
     * start of 30 is past the end and resets to 0 while the end clips to 25, returning all 25.
     */
    private List<String> paginate(final List<String> matchingOrgIds,
                                  final int pageNumber,
                                  final LearningObjectFilter pageSize) {
        List<String> paginatedOrgIds = matchingOrgIds;

        if (LearningObjectFilter.ALL != pageSize) {
            final int size = pageSize.getPageSize();
            if ( !paginatedOrgIds.isEmpty()) {
                int toIndex = size * pageNumber;
                int fromIndex = size * (pageNumber - 1);

                if (toIndex >= paginatedOrgIds.size()) {
                    toIndex = paginatedOrgIds.size();
                }

                if (fromIndex >= paginatedOrgIds.size()) {
                    fromIndex = 0;
                }
                // subList returns a view backed by the matching list rather than a new list.
                paginatedOrgIds = paginatedOrgIds.subList(fromIndex, toIndex);
            }
        }

        return paginatedOrgIds;
    }

    /**
     * Loads the visible ids, the metadata for all page ids in one query and the organization
     * attribute definitions once, then maps each id to a row through RowBuilder in page order.
     */
    private List<OrganizationRow> buildRows(final UserAssignment currentUser,
                               final List<String> paginatedOrgIds) {
        final int level = currentUser.getLevel(this.contextManager);
        final HashSet<String> userViewIds = Sets
                .newHashSet(Organization2.getVisibleOrganizationIds(this.contextManager, this.connection, currentUser));
        final OrganizationMetadataStore metadataStore = new OrganizationMetadataStore(this.connection);
        final Map<String, List<OrganizationMetadata>> orgmetadata = metadataStore
                .findByOrganizations(Sets.newHashSet(paginatedOrgIds));
        final AttributeDefinitions odd = this.contextManager.getOrganizationCache()
                .getAttributeDefinitions(AttributeScope.ORGANIZATION, this.connection, true);
        return FluentIterable.from(paginatedOrgIds)
                .transform(
                        new RowBuilder(this, userViewIds, currentUser, level,
                                orgmetadata, odd)).toList();
    }

    /**
     *
     * @param userSelector - userSelector list to check if contains non-empty value
     */
    private boolean hasNonBlankValue(final List<UserAssignee> userSelector) {
        // Builds each assignee's condition with scratch parameter and id collections that are then
        // discarded; returns true at the first non-blank condition. A null or empty list returns
        // false.
        final List<String> preparedStatementValues = Lists.newArrayList();
        final Set<String> ldapIds = Sets.newHashSet();
        if (userSelector != null) {
            for (final UserAssignee assignee : userSelector) {
                if ( !Validate.isBlank(assignee.buildCondition(preparedStatementValues, ldapIds, DatabaseType.of(this.connection)))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sixteen encoded entries, filled by the static initializer.
     */
    private static final String[] encodedStrings;
    /**
     * Same size as the encoded table; each slot stays null until decryptString decodes it the
     * first time.
     */
    private static final String[] decodedStrings;

    /**
     * Ids 20656 through 20671 map onto slots 0 to 15: the XOR with 0x50be clears the shared high
     * bits. Example: 20660 is 0x50B4, and 0x50B4 XOR 0x50BE is 0x0A, slot 10. The seed supplies
     * the two starting stream bytes.
     */
    private static String decryptString(int id, int seed) {
        int cacheIndex = (id ^ 0x50be) & 0xffff;
        // Decoding happens once per slot; later calls return the cached string.
        if (decodedStrings[cacheIndex] == null) {
            char[] chars = encodedStrings[cacheIndex].toCharArray();
            // The starting key is picked by the low byte of the first encoded character; byte
            // value 255 falls to the default branch.
            int key = switch (chars[0] & 0xff) {
                case 0: yield 248;
                case 1: yield 8;
                case 2: yield 160;
                case 3: yield 206;
                case 4: yield 44;
                case 5: yield 174;
                case 6: yield 26;
                case 7: yield 49;
                case 8: yield 218;
                case 9: yield 22;
                case 10: yield 58;
                case 11: yield 128;
                case 12: yield 177;
                case 13: yield 101;
                case 14: yield 234;
                case 15: yield 155;
                case 16: yield 63;
                case 17: yield 240;
                case 18: yield 235;
                case 19: yield 13;
                case 20: yield 140;
                case 21: yield 71;
                case 22: yield 110;
                case 23: yield 176;
                case 24: yield 21;
                case 25: yield 129;
                case 26: yield 98;
                case 27: yield 172;
                case 28: yield 170;
                case 29: yield 90;
                case 30: yield 33;
                case 31: yield 79;
                case 32: yield 251;
                case 33: yield 125;
                case 34: yield 132;
                case 35: yield 192;
                case 36: yield 124;
                case 37: yield 214;
                case 38: yield 229;
                case 39: yield 3;
                case 40: yield 194;
                case 41: yield 198;
                case 42: yield 148;
                case 43: yield 133;
                case 44: yield 142;
                case 45: yield 62;
                case 46: yield 67;
                case 47: yield 210;
                case 48: yield 70;
                case 49: yield 209;
                case 50: yield 254;
                case 51: yield 213;
                case 52: yield 227;
                case 53: yield 238;
                case 54: yield 54;
                case 55: yield 76;
                case 56: yield 9;
                case 57: yield 7;
                case 58: yield 41;
                case 59: yield 107;
                case 60: yield 204;
                case 61: yield 72;
                case 62: yield 102;
                case 63: yield 135;
                case 64: yield 208;
                case 65: yield 158;
                case 66: yield 111;
                case 67: yield 83;
                case 68: yield 241;
                case 69: yield 60;
                case 70: yield 53;
                case 71: yield 112;
                case 72: yield 17;
                case 73: yield 225;
                case 74: yield 81;
                case 75: yield 141;
                case 76: yield 131;
                case 77: yield 187;
                case 78: yield 20;
                case 79: yield 5;
                case 80: yield 205;
                case 81: yield 80;
                case 82: yield 253;
                case 83: yield 14;
                case 84: yield 222;
                case 85: yield 159;
                case 86: yield 93;
                case 87: yield 12;
                case 88: yield 178;
                case 89: yield 65;
                case 90: yield 57;
                case 91: yield 11;
                case 92: yield 217;
                case 93: yield 97;
                case 94: yield 236;
                case 95: yield 119;
                case 96: yield 193;
                case 97: yield 37;
                case 98: yield 36;
                case 99: yield 103;
                case 100: yield 188;
                case 101: yield 249;
                case 102: yield 68;
                case 103: yield 30;
                case 104: yield 183;
                case 105: yield 38;
                case 106: yield 122;
                case 107: yield 105;
                case 108: yield 139;
                case 109: yield 182;
                case 110: yield 89;
                case 111: yield 154;
                case 112: yield 134;
                case 113: yield 82;
                case 114: yield 246;
                case 115: yield 118;
                case 116: yield 219;
                case 117: yield 32;
                case 118: yield 59;
                case 119: yield 197;
                case 120: yield 117;
                case 121: yield 115;
                case 122: yield 75;
                case 123: yield 50;
                case 124: yield 69;
                case 125: yield 220;
                case 126: yield 226;
                case 127: yield 77;
                case 128: yield 161;
                case 129: yield 215;
                case 130: yield 25;
                case 131: yield 150;
                case 132: yield 146;
                case 133: yield 35;
                case 134: yield 120;
                case 135: yield 130;
                case 136: yield 109;
                case 137: yield 48;
                case 138: yield 164;
                case 139: yield 113;
                case 140: yield 121;
                case 141: yield 245;
                case 142: yield 201;
                case 143: yield 45;
                case 144: yield 34;
                case 145: yield 255;
                case 146: yield 46;
                case 147: yield 145;
                case 148: yield 185;
                case 149: yield 4;
                case 150: yield 221;
                case 151: yield 95;
                case 152: yield 31;
                case 153: yield 171;
                case 154: yield 184;
                case 155: yield 6;
                case 156: yield 165;
                case 157: yield 127;
                case 158: yield 55;
                case 159: yield 64;
                case 160: yield 114;
                case 161: yield 163;
                case 162: yield 137;
                case 163: yield 126;
                case 164: yield 100;
                case 165: yield 1;
                case 166: yield 27;
                case 167: yield 189;
                case 168: yield 167;
                case 169: yield 147;
                case 170: yield 203;
                case 171: yield 84;
                case 172: yield 143;
                case 173: yield 191;
                case 174: yield 116;
                case 175: yield 233;
                case 176: yield 157;
                case 177: yield 196;
                case 178: yield 2;
                case 179: yield 66;
                case 180: yield 199;
                case 181: yield 86;
                case 182: yield 169;
                case 183: yield 123;
                case 184: yield 149;
                case 185: yield 151;
                case 186: yield 195;
                case 187: yield 207;
                case 188: yield 166;
                case 189: yield 24;
                case 190: yield 175;
                case 191: yield 104;
                case 192: yield 180;
                case 193: yield 211;
                case 194: yield 88;
                case 195: yield 43;
                case 196: yield 190;
                case 197: yield 52;
                case 198: yield 252;
                case 199: yield 216;
                case 200: yield 247;
                case 201: yield 39;
                case 202: yield 250;
                case 203: yield 19;
                case 204: yield 47;
                case 205: yield 23;
                case 206: yield 242;
                case 207: yield 244;
                case 208: yield 162;
                case 209: yield 106;
                case 210: yield 144;
                case 211: yield 231;
                case 212: yield 156;
                case 213: yield 85;
                case 214: yield 212;
                case 215: yield 186;
                case 216: yield 108;
                case 217: yield 200;
                case 218: yield 0;
                case 219: yield 87;
                case 220: yield 94;
                case 221: yield 179;
                case 222: yield 92;
                case 223: yield 56;
                case 224: yield 224;
                case 225: yield 78;
                case 226: yield 42;
                case 227: yield 28;
                case 228: yield 51;
                case 229: yield 91;
                case 230: yield 18;
                case 231: yield 202;
                case 232: yield 181;
                case 233: yield 74;
                case 234: yield 173;
                case 235: yield 29;
                case 236: yield 237;
                case 237: yield 239;
                case 238: yield 73;
                case 239: yield 228;
                case 240: yield 232;
                case 241: yield 230;
                case 242: yield 96;
                case 243: yield 40;
                case 244: yield 136;
                case 245: yield 223;
                case 246: yield 243;
                case 247: yield 153;
                case 248: yield 168;
                case 249: yield 152;
                case 250: yield 10;
                case 251: yield 99;
                case 252: yield 61;
                case 253: yield 15;
                case 254: yield 138;
                default: yield 16;
            };
            // Low byte of the seed minus the key, wrapped into 0 to 255. Example: a low byte of 16
            // with key 32 gives -16, wrapped to 240.
            int low = (seed & 0xff) - key;
            if (low < 0) {
                low += 256;
            }
            // Same step for the second byte of the seed, giving the stream byte for odd positions.
            int high = ((seed & 0xffff) >>> 8) - key;
            if (high < 0) {
                high += 256;
            }
            // Characters at even positions use the low stream and odd positions the high stream,
            // so the two streams advance independently.
            for (int i = 0; i < chars.length; i++) {
                if ((i % 2) == 0) {
                    chars[i] = (char) (chars[i] ^ low);
                    // The stream byte is rotated right by 3 within 8 bits and mixed with the
                    // character just decoded, so each output depends on every earlier character at
                    // the same parity.
                    low = ((low >>> 3 | low << 5) ^ chars[i]) & 0xff;
                    continue;
                }
                chars[i] = (char) (chars[i] ^ high);
                high = ((high >>> 3 | high << 5) ^ chars[i]) & 0xff;
            }
            // Interned before caching, so repeated calls return the same String instance.
            decodedStrings[cacheIndex] = new String(chars).intern();
        }
        return decodedStrings[cacheIndex];
    }

    /*
     * Builds the encoded string table read by decryptString from two length-prefixed blobs.
     */
    static
    {
        // Holds the sixteen entries decoded from the two blobs in order.
        String[] strings = new String[16];
        int stringIndex = 0;
        String blob = "";
        int blobLength = blob.length();
        // Length of the first chunk of the first blob; each later chunk's length is read from the
        // character just before it.
        char chunkLength = '\n';
        int position = -1;
        // Key for the first blob; the second blob uses 60.
        int key = 13;
        boolean secondBlob = false;
        while (true) {
            position++;
            String chunk = blob.substring(position, position + chunkLength);
            char[] chars = chunk.toCharArray();
            int i = 0;
            do {
                int mask;
                // Masks cycle over seven positions and are combined with the blob key. Example:
                // position 8 gives mask 100, and 13 XOR 100 is 105.
                switch (i % 7) {
                    case 0: mask = 231; break;
                    case 1: mask = 100; break;
                    case 2: mask = 181; break;
                    case 3: mask = 62; break;
                    case 4: mask = 154; break;
                    case 5: mask = 91; break;
                    default: mask = 154; break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            // Entries are stored in the order their chunks appear, first blob then second.
            strings[stringIndex++] = new String(chars).intern();
            // Moves past the chunk; if data remains, the next character gives the following
            // chunk's length and the loop continues.
            if ((position += chunkLength) < blobLength) {
                chunkLength = blob.charAt(position);
                continue;
            }
            // Ends after the second blob is consumed.
            if (secondBlob) {
                break;
            }
            // Switches to the second blob with its own first chunk length, key and starting
            // position.
            blob = "";
            blobLength = blob.length();
            chunkLength = '\u0011';
            position = -1;
            key = 60;
            secondBlob = true;
        }
        // Both tables are published together at the end of class initialization, with every
        // decoded slot still null.
        encodedStrings = strings;
        decodedStrings = new String[16];
    }
}
