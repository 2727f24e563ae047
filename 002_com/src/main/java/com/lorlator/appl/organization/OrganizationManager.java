/*
 * Manages organizations held in a tree: moving one under a new parent, adding, updating and
 * deleting one, resetting the whole tree, and listing organizations for a selection widget or a
 * paged search. All methods share one database connection, a ContextManager that supplies
 * permissions, caches, indexes and configuration, and an OrganizationCache that is written on
 * every save. Moves and purges run the same steps: count the descendants, change the parent,
 * reload the descendants, then clear cached data for the affected subjects through
 * removeRelatedEntries. Searches run a rule query, filter the ids by visibility, cut out one page
 * and build list items from that page. Fixed identifiers and message keys come from decryptString,
 * which decodes entries of a static table on first use and caches them.
 */
package com.lorlator.appl.organization;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.approval.ApprovalWorkflow;
import com.lorlator.appl.catalog.dynamicattributes.AttributeCategory2;
import com.lorlator.appl.catalog.dynamicattributes.AttributeIdList;
import com.lorlator.appl.esignature.ConfigValue;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.esignature.ESignatureMode;
import com.lorlator.appl.esignature.ESignatureSettings;
import com.lorlator.appl.esignature.SignatureStatus;
import com.lorlator.appl.permission.Permission2;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.PagingMode;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.search.rule.UserPermission;
import com.lorlator.core.ContentContext;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.core.index.IndexCategory;
import com.lorlator.dao.appl.catalog.folder.CatalogFolderDao;
import com.lorlator.dao.appl.group.GroupDao;
import com.lorlator.dao.appl.notification.NotificationDao;
import com.lorlator.dao.appl.report.ReportRequestDao;
import com.lorlator.dao.appl.user.UserDao2;
import com.lorlator.dao.permission.PermissionResolver;
import com.lorlator.dao.skills.profile.SkillProfileDao;
import com.lorlator.db.CriteriaBuilder;
import com.lorlator.json.JsonElement2;
import com.lorlator.net.JsonResponse;
import com.lorlator.permissions.ObjectType;
import com.lorlator.security.AccessException;
import com.lorlator.tx.system.PermissionsTX;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.component.list.ListItem;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles the more complex manipulation logic of organizations. A client who wants an organization only needs to
 * know the organization identifier.
 */
public class OrganizationManager {

  /**
   * Every load, DAO, permission and cache call in this class uses this one connection, and no
   * method here closes it.
   */
  private final Connection connection;
  private final ContextManager context;
  /**
   * Written only by saveOrganization, which passes a flag telling whether the organization is new.
   */
  private final OrganizationCache cache;

  /**
   * Construct a manager instance.
   */
  public OrganizationManager(ContextManager context, Connection connection, OrganizationCache cache) {
    // The constructor only stores its arguments and does no loading or validation.
    this.connection = connection;
    this.context = context;
    this.cache = cache;
  }

  /**
   * This access level is the base value for list tooltips; getSelectableOrganizations passes it
   * unchanged, plus one or minus one as the tooltip modifier.
   */
  private int getAccessLevel(User user) {
    return user.getAccessLevel(context);
  }

  /**
   * Loads the organization under the fixed identifier that getSelectableOrganizations treats the
   * same as a blank id, and populates its view with modifier 0.
   */
  public Pair<Organization2, OrganizationView> getOrganizationAndView(User user) {
    Organization2 organization = Organization2.load(context, connection, decryptString(2085, -3602));
    OrganizationView view = new OrganizationView(organization.getId());
    view.populate(user, getAccessLevel(user), 0);
    return new Pair<>(organization, view);
  }

  /**
   * Checks run in this order: blank and equal-id validation, visibility, a cycle check, an
   * approval-workflow check when the owner changes, and a duplicate-code check. Only then is the
   * parent changed and the subject caches cleared. By the parameter order of validateInputs,
   * targetParentIdentifier is the old parent and targetOrgName is the new parent. The result pairs
   * the size of the moved subtree with the number of subjects whose cache entries were cleared.
   */
  public Pair<Integer, Integer> reassignOrganization(String organizationIdentifier, String targetParentIdentifier, String targetOrgName, String actingUser, UserSession session) throws LocalizedException, RuleCondition {
    validateInputs(organizationIdentifier, targetParentIdentifier, targetOrgName);
    checkVisibility(organizationIdentifier, targetOrgName, actingUser);

    Organization2 organization = Organization2.load(context, connection, organizationIdentifier);
    // This subtree list is read before the move and serves three purposes: the cycle check, the
    // lookup map and the first number of the returned pair.
    List<Organization2> flattenedOrgs = Organization2.getSubtree(connection, organization);

    // The new parent must not lie within the subtree being moved.
    if (!isNameAvailable(targetOrgName, flattenedOrgs)) {
      throw new RuleCondition(new ErrorMessage(decryptString(2092, -7814)));
    }

    // If the owners differ, the organization must not be an item in the old owner's approval
    // workflow. The new owner is assigned before the parent is changed.
    Organization2 targetParent = Organization2.load(context, connection, targetOrgName);
    String sourceOwnerIdentifier = organization.getOwnerId();
    String newOwnerIdentifier = targetParent.getOwnerId();
    if (!sourceOwnerIdentifier.equals(newOwnerIdentifier)) {
      ApprovalWorkflow workflow = context.getApprovalWorkflows().getWorkflow(sourceOwnerIdentifier);
      if (workflow.getItems().contains(organizationIdentifier)) {
        throw new RuleCondition(new ErrorMessage(decryptString(2093, -7671)));
      }
      PermissionResolver.assignOwner(context, connection, newOwnerIdentifier, organizationIdentifier);
    }

    // A child with the same code must not already exist under the new parent.
    if (targetParent.findChild(context, connection, organization.getCode()) != null) {
      // The duplicate child code is passed as an argument so that the message can name it.
      throw new RuleCondition(new ErrorMessage(decryptString(2095, 10667)), organization.getCode());
    }

    // The descendant count before the move is the baseline that SubjectFilter.retainAffected
    // compares against after the move.
    int originalClientCount = organization.getDescendants(context, connection).size();

    // Despite its name, updateOwner changes the parent to targetOrgName. The owner was already
    // handled above.
    updateOwner(targetOrgName, organization);

    List<Organization2> flattenedDescendants = organization.getDescendants(context, connection); // Reload after changing the parent.
    // Entries are keyed by id. flattenedOrgs is indexed second, so where both lists hold the same
    // id, the object from the original subtree wins.
    Map<String, Organization2> cache = Maps.newHashMap();
    indexByName(flattenedDescendants, cache);
    indexByName(flattenedOrgs, cache);

    // The count is the sum of the subjects cleared in each pass of removeRelatedEntries. The users
    // are reindexed only if at least one subject was cleared.
    int affectedCount = removeRelatedEntries(context, connection, organization, originalClientCount, flattenedDescendants, cache);
    // Reindex the users of the moved organization.
    if (affectedCount > 0) {
      // The user ids to reindex are looked up by the organization's path after the parent has
      // changed.
      context.getIndexManager().reindex(IndexCategory.USER, connection, new UserDao2(connection).findUserIds(organization.getPath()), false);
    }

    // Drop the organization data cached in the session.
    resetContext(session);

    // For example, moving an organization whose subtree holds 4 entries, where 7 subjects were
    // cleared, returns (4, 7).
    return new Pair<>(flattenedOrgs.size(), affectedCount);
  }

  /**
   * Simple routine to transform list of organizations into a map keyed by their identifiers.
   *
   * @param organizations The organization list
   * @param cache The output cache
   */
  private void indexByName(List<Organization2> organizations, Map<String, Organization2> cache) {
    // put replaces earlier values, so if an id appears twice, the last organization with that id
    // stays in the map.
    for (Organization2 organization : organizations) {
      cache.put(organization.getId(), organization);
    }
  }

  /**
   * @param session The session
   */
  private static void resetContext(UserSession session) {
    // A null session is skipped. Otherwise three fixed attributes are removed, so that
    // organization data cached in the session is rebuilt on next use.
    if (session != null) {
      session.removeAttribute(decryptString(2087, -4738));
      session.removeAttribute(decryptString(2080, 24893));
      session.removeAttribute(decryptString(2091, -21412));
    }
  }

  private void updateOwner(String newOwnerIdentifier, Organization2 organization) {
    // Sets the parent, not the owner id. Callers that need the new tree must reload the
    // descendants afterwards.
    organization.setParent(context, connection, newOwnerIdentifier);
  }

  private final int removeRelatedEntries(ContextManager context, Connection conn, Organization2 organization, int originalClientCount, List<Organization2> flattenedDescendants, Map<String, Organization2> cache) {
    // The subject ids under the organization are narrowed by SubjectFilter to those affected by
    // the move, using the old descendant count and the reloaded descendants. The cache entries of
    // each are cleared, and the set size is counted.
    Set<String> subjectIdentifiers = Organization2.findSubjectIds(conn, organization.getId(), "");
    SubjectFilter.retainAffected(conn, subjectIdentifiers, originalClientCount, flattenedDescendants, "");
    clearSubjectEntries(context, subjectIdentifiers);
    int affectedCount = subjectIdentifiers.size();
    // When subject settings are enabled, the same lookup runs again with the same arguments and
    // its set size is added. For example, 3 ids found in each pass return 6, even if they are the
    // same ids.
    if (context.getConfiguration().getSubjectSettings().isEnabled()) {
      Set<String> userSubjectIdentifiers = Organization2.findSubjectIds(conn, organization.getId(), "");
      SubjectFilter.retainAffected(conn, userSubjectIdentifiers, originalClientCount, flattenedDescendants, "");
      clearSubjectEntries(context, userSubjectIdentifiers);
      affectedCount += userSubjectIdentifiers.size();
    }
    return affectedCount;
  }

  private void clearSubjectEntries(ContextManager context, Set<String> subjectIdentifiers) {
    // Uses the connection field rather than a parameter. Each subject is cleared once per call,
    // and an empty set does nothing.
    for (String subjectIdentifier : subjectIdentifiers) {
      context.getCacheManager().clearSubject(connection, subjectIdentifier);
    }
  }

  private final boolean isNameAvailable(String organizationName, List<Organization2> flattenedOrgs) {
    // Compares the requested name against organization ids. It returns false at the first match
    // and true for an empty list.
    for (Organization2 otherOrg : flattenedOrgs) {
      if (organizationName.equals(otherOrg.getId())) {
        return false;
      }
    }
    return true;
  }

  private void validateInputs(String idToReassign, String oldParentId, String newParentId) throws LocalizedException {
    // The checks stop at the first failure, each with its own message. For example, ("A", "B",
    // "B") passes the blank checks and fails the final equality check, because the old and new
    // parents are the same.
    if (Validate.isBlank(idToReassign)) {
      throw new LocalizedException(new ErrorMessage(decryptString(2094, 19268)));
    }
    if (Validate.isBlank(oldParentId)) {
      throw new LocalizedException(new ErrorMessage(decryptString(2084, -31055)));
    }
    if (Validate.isBlank(newParentId)) {
      throw new LocalizedException(new ErrorMessage(decryptString(2090, -20125)));
    }
    if (oldParentId.equals(newParentId)) {
      throw new LocalizedException(new ErrorMessage(decryptString(2081, 580)));
    }
  }

  private void checkVisibility(String organizationName, String newParentName, String userName) throws LocalizedException {
    // The user's permitted-object pool must list both the new parent and the organization being
    // moved as VISIBLE_ORG. If either one is missing, the move is refused.
    PermittedObjectPool obj = context.getPermittedObjects(userName, connection);
    boolean isVisible = obj.contains(ObjectType.VISIBLE_ORG, newParentName) && obj.contains(ObjectType.VISIBLE_ORG, organizationName);
    if (!isVisible) {
      throw new LocalizedException(new ErrorMessage(decryptString(2086, -561)));
    }
  }

  /**
   * Reset the organization data completely.
   */
  public ErrorMessage resetOrganizationData() {
    // The hierarchy is reset for a set holding only the fixed root-like identifier. After that,
    // the user index, the whole cache and the cache synchronization are cleared in turn. Any
    // exception stops the sequence and is returned as an ErrorMessage holding its message. A null
    // return means that every step ran.
    try {
      Organization2.resetHierarchy(context, connection, Sets.newHashSet(new String[] {decryptString(2085, -3602)}), null);
      this.context.getIndexManager().clear(IndexCategory.USER); // Clear user index.
      this.context.getCacheManager().clear(new String[0]);
      this.context.getCacheManager().resetSynchronization();
    }
    catch (Exception e1) {
      return new ErrorMessage(e1.getMessage());
    }

    return null;
  }

  /**
   * Return the list of organizations available in a level as JSON.
   *
   * @param actualOrgId The actual organization identifier to be rendered.
   * @param user The user
   * @param filter Further restrictions on the organizations allowed (from the user's filter).
   * @return The resulting JSON response.
   */
  public JsonResponse getSelectableOrganizations(String actualOrgId, User user, List<UserPermission> filter) {
    // A blank id, or the fixed identifier, loads the fixed organization. Its children are listed
    // only when the user is assigned to that same organization. Otherwise the user's own
    // organization is the only candidate. Any other id lists the children of that organization.
    Organization2 target;
    List<Organization2> targetChildren;
    if (Validate.isBlank(actualOrgId) || decryptString(2085, -3602).equals(actualOrgId)) {
      target = Organization2.load(context, connection, decryptString(2085, -3602));
      Organization2 assigned = user.getOrganization(context);
      if (decryptString(2085, -3602).equals(assigned.getId())) {
        targetChildren = target.getChildren(context, connection);
      }
      else {
        targetChildren = ImmutableList.of(user.getOrganization(context));
      }
    }
    else {
      target = Organization2.load(context, connection, actualOrgId);
      targetChildren = target.getChildren(context, connection);

    }
    List<Object> items = Lists.newLinkedList();
    // With no candidates, the result is an empty JSON array.
    if (!targetChildren.isEmpty()) {
      final int USER_LEVEL = getAccessLevel(user);
      // Both flags are computed once per call from the target's hierarchy, not per child.
      // allowParent is set when any organization in that hierarchy is one of the user's designated
      // ids. preventChildren is set when that hierarchy contains the user's home organization.
      FluentIterable<String> candidateOrganizationNames = FluentIterable.from(target.getHierarchy(context, connection)).transform(Organization2.idFunction);
      Set<String> userOrganizations = Sets.newHashSet(Organization2.getDesignatedIds(context, connection, user));
      boolean allowParent = candidateOrganizationNames.anyMatch(Predicates.in(userOrganizations));
      FluentIterable<String> filteredOrganizationNames = FluentIterable.from(user.getRecordFilter().getOrganizations()).transform(Organization2.idFunction);
      boolean preventChildren = candidateOrganizationNames.contains(user.getHomeOrganization().getId());
      // Each child that passes the soft-rule filter gets a tooltip modifier. A designated child
      // gets the access level. When allowParent is set, it is the level plus one. A child in the
      // record filter, or any child when preventChildren is set, gets the level minus one. Other
      // children are left out. With access level 5 these are 5, 6 and 4.
      for (Organization2 nextOrganization : hasResolvableFilterList(targetChildren, filter)) {
        if (userOrganizations.contains(nextOrganization.getId())) {
          items.add(buildListItem(nextOrganization, USER_LEVEL, user).toJson());
        }
        else if (allowParent) {
          items.add(buildListItem(nextOrganization, USER_LEVEL + 1, user).toJson());
        }
        else if (filteredOrganizationNames.contains(nextOrganization.getId()) || preventChildren) {
          items.add(buildListItem(nextOrganization, USER_LEVEL - 1, user).toJson());
        }
      }
    }
    return JsonElement2.ofIterable(items).appendIndent();
  }

  /**
   * Determine whether or not the filter list given resolves to a set of soft rules. If so, only the organizations
   * matching those rules are returned. Otherwise, the original list is returned.
   *
   * @param input The input list of clients.
   * @param filter The user filter.
   * @return The list of clients that match the filter.
   */
  private List<Organization2> hasResolvableFilterList(List<Organization2> input, List<UserPermission> filter) {
    // When any permission resolves to a non-blank condition, the ids allowed by the soft rules are
    // fetched, expanded through each id's hierarchy, and used to keep matching entries of the
    // input in input order. Otherwise the input list itself is returned.
    if (hasResolvableFilter(filter)) {
      List<Organization2> ret = Lists.newArrayList();
      Set<String> softList = Sets.newHashSet(new OrganizationAccessRule(true).findOrganizationIds(context, connection, filter, null, true, Collections.<String> emptyList()));
      softList = expandDescendants(softList);
      for (Organization2 nextInput : input) {
        if (softList.contains(nextInput.getId())) {
          ret.add(nextInput);
        }
      }
      return ret;
    }
    else {
      return input;
    }

  }

  /**
   * Expand the nodes in the list of identifiers and return the expanded set. This is done by appending the related
   * organizations of each node to the original list.
   *
   * @param softList The original list.
   * @return The expanded list.
   */
  private Set<String> expandDescendants(Set<String> softList) {
    // Starts from a copy and iterates the original set only. Ids added through a hierarchy are
    // therefore not expanded again, and each original id costs one load.
    Set<String> expanded = Sets.newHashSet(softList);
    for (String nextId : softList) {
      Organization2 nextOrg = Organization2.load(context, connection, nextId);
      List<Organization2> childList = nextOrg.getHierarchy(context, connection);
      expanded.addAll(Lists.transform(childList, Organization2.idFunction));
    }
    return expanded;
  }

  public void updateOrganization(OrganizationForm form, String currentUserId, UserSession session) throws LocalizedException {
    // loadOrganization turns an access failure into a LocalizedException. The extended attributes
    // are attached before saving, so the update starts from the stored values.
    Organization2 organization = loadOrganization(form.getId());
    OrganizationLookup2 lookup = new OrganizationLookup2(connection);
    organization.setExtendedAttributes(lookup.findExtendedAttributes(organization.getId()));
    saveOrganization(form, organization, currentUserId, session, ChangeType.UPDATE);
  }

  public String addOrganization(OrganizationForm form, ContentContext context, String currentUserId, UserSession session) throws LocalizedException {
    Organization2 organization;
    // The context parameter hides the field of the same name and is used only for the id
    // generator. The owner id set from the parent's code is overwritten by form.getOwnerId() in
    // populateOrganization.
    String newId = context.getIdGenerator().nextId();
    organization = new Organization2(newId);
    organization.setOwnerId(form.getParent().getCode());
    organization.setPath(form.getPath());
    saveOrganization(form, organization, currentUserId, session, ChangeType.ADD);
    return newId;
  }

  public int deleteOrganization(OrganizationForm form, String currentUserId, UserSession session) throws LocalizedException {
    // Deletion proceeds only when four things hold: the id is neither of two fixed identifiers, it
    // is not in an approval workflow, and it is visible to the acting user. An organization whose
    // path is in use is purged first.
    String id = form.getId();
    boolean isOnApprovalWorkflowList = this.context.getApprovalWorkflows().isInWorkflow(connection, id);
    boolean isVisibleTo = isVisibleTo(id, currentUserId);
    if (!id.equals(decryptString(2085, -3602)) && !id.equals(decryptString(2082, -27563)) && !isOnApprovalWorkflowList && isVisibleTo) {
      Organization2 organization = loadOrganization(id);
      if (Organization2.isInUse(organization.getPath())) {
        purgeOrganization(id);
      }
      // A true result from the DELETE change returns 1. A false result, or any failed condition,
      // falls through to one of the exceptions below.
      if (ChangeType.DELETE.apply(this.context, connection, session, organization, currentUserId, true)) {
        return 1;
      }
    }
    // The workflow message takes priority. Every other failure, including a fixed id, no
    // visibility or a false apply result, raises the second message.
    if (isOnApprovalWorkflowList) {
      throw new LocalizedException(new ErrorMessage(decryptString(2089, 4298)));
    }
    throw new LocalizedException(new ErrorMessage(decryptString(2088, -14121)));
  }

  /**
   * Moves the organization aside and clears the assignments for each of the affected subjects.
   *
   * @param id The id to purge.
   * @throws LocalizedException If there is a validation failure.
   */
  private void purgeOrganization(String id) throws LocalizedException {
    // The workflow check is repeated here because purging also runs on its own path. The
    // organization is moved under the second fixed identifier.
    Organization2 organization = Organization2.load(context, connection, id);
    if (this.context.getApprovalWorkflows().isInWorkflow(connection, id)) {
      throw new LocalizedException(new ErrorMessage(decryptString(2089, 4298)));
    }
    // These are the same steps as in reassignOrganization, except that the map holds only the
    // reloaded descendants. Here the affected count is discarded, and no users are reindexed and
    // no session is reset.
    int originalClientCount = organization.getDescendants(context, connection).size();
    organization.setParent(context, connection, decryptString(2082, -27563));
    List<Organization2> flattenedDescendants = organization.getDescendants(context, connection); // Reload after changing the parent.
    Map<String, Organization2> cache = Maps.newHashMap();
    indexByName(flattenedDescendants, cache);
    removeRelatedEntries(context, connection, organization, originalClientCount, flattenedDescendants, cache);
  }

  /**
   * Determine whether the target organization is visible to the given user.
   *
   * @param targetId The target to check
   * @param userName The user who is asking if it is visible
   * @return True if it is
   */
  private boolean isVisibleTo(String targetId, String userName) {
    // Reads the same VISIBLE_ORG pool as checkVisibility, but for a single id.
    return this.context.getPermittedObjects(userName, connection).contains(ObjectType.VISIBLE_ORG, targetId);
  }

  /**
   * Retrieves the requested profile.
   *
   * @param identity The organization identity.
   */
  public Organization2 loadOrganization(String identity) throws LocalizedException {
    Organization2 organization;

    try {
      // Only an AccessException is translated into a LocalizedException. Whatever find returns
      // otherwise is passed through unchanged.
      organization = Organization2.find(connection, identity);
    }
    catch (AccessException exception) {
      throw new LocalizedException(new ErrorMessage(decryptString(2083, 22754)));
    }

    return organization;
  }

  private ListItem buildListItem(Organization2 org, int modifier, User user) {
    // The tooltip view is built for the same organization id, and modifier adjusts the level it is
    // populated with.
    ListItem item = new ListItem(org.getId(), org.getName(), true);
    OrganizationView tooltip = new OrganizationView(org.getId());
    tooltip.populate(user, getAccessLevel(user), modifier);
    item.setTooltip(ComponentFactory.createTooltip(tooltip.getContent()));
    return item;
  }

  /**
   * Create or update, depending on the given action.
   */
  private void saveOrganization(OrganizationForm form, Organization2 organization, String actingUser, UserSession session, ChangeType action) throws LocalizedException {
    // The fields are filled first, then the cache is updated with the add flag, then the change is
    // applied. The changed flag passed to apply is the time-zone reload result from
    // populateOrganization.
    boolean isAdd = action == ChangeType.ADD;
    boolean changed = populateOrganization(form, organization, actingUser);
    this.cache.put(organization, isAdd);
    action.apply(context, connection, session, organization, actingUser, changed);
  }

  /**
   * Actually fills in the organization fields before saving. Called only from the save method.
   *
   * @param form The form to pull attributes from.
   * @param organization The organization to fill.
   * @param actingUser The currently logged-in user.
   */
  private boolean populateOrganization(OrganizationForm form, Organization2 organization, String actingUser) {
    // First, populate simple fields.
    organization.setCode(form.getCode());
    // The time-zone result is kept and becomes this method's return value. The configured default
    // time zone is passed along with the form's value.
    boolean reload = organization.applyTimeZone(form.getTimeZone(), context.getConfiguration().getRegionalSettings().getDefaultTimeZone());
    organization.setDescription(form.getDescription());
    organization.setOwnerId(form.getOwnerId());
    organization.setContact(form.getContact());
    organization.setTopLevel(form.isTopLevel());
    // setTopLevel must run before this call, because the language read from the form depends on
    // the top-level flag.
    organization.setLocale(form.getLanguage(organization.isTopLevel()), form.getCountry(), form.getDateFormat(), form.getNumberFormat());
    // E-signature fields are written only when the manager is enabled. A config with a null value
    // is left untouched. A blank status defaults to DISABLED on a top-level organization and to
    // INHERITED on any other.
    if (context.getESignatureManager().isEnabled()) {
      organization.setESignatureSettings(buildESignatureSettings(form));
      for (ESignatureConfig nextConfig : ESignatureConfig.values()) {
        ConfigValue value = form.getESignatureValue(nextConfig);
        if (value != null) {
          String status = value.getStatus();
          if (Validate.isBlank(status)) {
            if (organization.isTopLevel()) {
              status = SignatureStatus.DISABLED.getCode();
            }
            else {
              status = SignatureStatus.INHERITED.getCode();
            }
          }
          organization.setESignatureConfig(nextConfig, status, value.getValue());
        }
      }
    }

    // Second, populate external associations
    organization.setCatalogFolders(form.getCatalogFolders(new CatalogFolderDao(connection)));
    // Each association is resolved by the form through a DAO on the shared connection.
    organization.setSkillProfiles(form.getSkillProfiles(new SkillProfileDao(connection)));
    organization.setNotifications(form.getNotifications(new NotificationDao(connection)));
    organization.setReportRequests(form.getReportRequests(new ReportRequestDao(connection)));
    organization.setExternalCode(form.getExternalCode());
    // Populate inheriting fields
    organization.setHomePage(resolveInheritedValue(actingUser, organization.getHomePage(), form.getHomePage()));
    // Each inheritable setting is resolved from the value currently on the organization and the
    // value requested in the form, on behalf of the acting user.
    organization.setStyleSheet(resolveInheritedValue(actingUser, organization.getStyleSheet(), form.getStyleSheet()));
    organization.setLogo(resolveInheritedValue(actingUser, organization.getLogo(), form.getLogo()));
    organization.setEmailTemplate(resolveInheritedValue(actingUser, organization.getEmailTemplate(), form.getEmailTemplate()));
    organization.setGroups(form.getGroups(new GroupDao(connection)));
    // A separate GroupDao is created for the managed groups, as for the groups above.
    organization.setManagedGroups(form.getManagedGroups(new GroupDao(connection)));
    // Populate audits
    organization.setAuditMode(form.getAuditMode());
    organization.setAuditScope(form.getAuditScope());

    // Reference groups
    organization.setPrimaryReferenceGroup(form.getPrimaryReferenceGroup());
    // Both reference groups are copied straight from the form.
    organization.setSecondaryReferenceGroup(form.getSecondaryReferenceGroup());

    // Client organizations
    organization.setClientOrganizations(form.getClientOrganizations(organization, new OrganizationLookup2(connection)));

    // applyTo runs after the setters above, so any field it writes replaces the value set earlier.
    // Permissions are synced with the organization's id, which must already be set.
    form.applyTo(organization);
    syncPermissions(form.getPermission(), organization);

    organization.setPermissionTemplate(form.getPermissionTemplate());
    organization.setAdministrators(form.getAdministrators());
    organization.setDomains(form.getDomains());

    // Account profiles
    organization.setAccountProfiles(form.getAccountProfiles());

    // True when applyTimeZone reported that a reload is needed.
    return reload;
  }

  /**
   * Stores the given permissions for the organization, or resets them when none are given.
   *
   * @param permission2 The permissions assigned to the organization.
   * @param organization The organization to be saved.
   */
  private void syncPermissions(Permission2 permission2, Organization2 organization) {
    // Non-null permissions are saved under ADMIN_ORGS for this organization. A LocalizedException
    // from the save is swallowed, while an SQLException is rethrown unchecked. Null permissions
    // reset the organization's ADMIN_ORGS permissions instead.
    if (permission2 != null) {
      try {
        PermissionsTX.savePermissions(null, organization.getId(), permission2.getEntries(), ObjectType.ADMIN_ORGS, connection, permission2);
      }
      catch (SQLException e1) {
        throw new RuntimeException(e1);
      }
      catch (LocalizedException e2) {
        // Ignored.
      }
    }
    else {
      try {
        PermissionManager.resetPermissions(connection, organization.getId(), ObjectType.ADMIN_ORGS);
      }
      catch (SQLException e1) {
        throw new RuntimeException(e1);
      }
    }
  }

  /**
   * Construct the settings object based upon the form.
   */
  private ESignatureSettings buildESignatureSettings(OrganizationForm form) {
    // A null mode counts as INHERIT. INHERIT is stored as is. Any other mode stores the form's
    // custom mode instead, so a form mode of X with custom mode Y stores Y.
    ESignatureSettings settings = new ESignatureSettings();
    String rawStatus = form.getESignatureMode();
    if (rawStatus == null) {
      rawStatus = ESignatureMode.INHERIT.getCode();
    }
    String status = rawStatus;
    if (status.equals(ESignatureMode.INHERIT.getCode())) {
      settings.setMode(status);
    }
    else {
      settings.setMode(form.getESignatureCustomMode());
    }
    return settings;
  }

  /**
   * Resolves the value of a setting that may be inherited.
   *
   * @param actingUser The user making the change.
   * @param actualValue The value of the setting on the organization.
   * @param requestedValue The value requested to be in use.
   * @return The resolved value of the setting.
   */
  private String resolveInheritedValue(String actingUser, String actualValue, String requestedValue) {
    // Delegates to User.resolveSetting and adds nothing of its own.
    return User.resolveSetting(context, connection, actingUser, actualValue, requestedValue);
  }

  public Pair<Integer, List<OrganizationListItem>> searchOrganizations(User user, List<UserPermission> filter, ListingOptions options, int pageNumber, PagingMode pagingMode, boolean canHaveAllOrganizations) {
    // Passes empty id lists and turns sorting on. canHaveAllOrganizations becomes the forLookup
    // argument of the search.
    return searchOrganizations(user, filter, options, pageNumber, pagingMode, canHaveAllOrganizations, Collections.<String> emptyList(), Collections.<String> emptyList(), true);
  }

  public Pair<Integer, List<OrganizationListItem>> searchOrganizations(User user, List<UserPermission> filter, ListingOptions options, int pageNumber, PagingMode pagingMode, boolean canHaveAllOrganizations, List<String> filteredIdentifiers, List<String> completeIdentifiers, boolean shouldSort) {
    // The total in the result is counted before paging, so it can be larger than the returned
    // page.
    List<String> organizationIdentifiers = findMatchingOrganizationIds(user, filter, options, canHaveAllOrganizations, filteredIdentifiers, completeIdentifiers, shouldSort);
    List<String> pagedIdentifiers = paginate(organizationIdentifiers, pageNumber, pagingMode);
    List<OrganizationListItem> list = buildListItems(user, pagedIdentifiers);
    return new Pair<>(organizationIdentifiers.size(), list);
  }

  /**
   * Execute the normal search query and return the list of matches. This list is to be used by {@link #searchOrganizations(User, List, ListingOptions, int, PagingMode, boolean)}.
   *
   * @param user The user to run this for.
   * @param filter The user's record filter.
   * @param options The options in effect for this search.
   * @param forLookup Whether this is for a lookup list.
   * @param filteredIdentifiers The source list of identifiers.
   * @param completeIdentifiers The full list of identifiers.
   * @param shouldSort Whether the results should be sorted.
   * @return The list the search query produces.
   */
  private List<String> findMatchingOrganizationIds(User user, List<UserPermission> filter, ListingOptions options, boolean forLookup, List<String> filteredIdentifiers, List<String> completeIdentifiers, boolean shouldSort) {
    try {
      // Ids from the rule query are kept only when VisibilityFilter accepts them against the
      // user's designated ids plus completeIdentifiers. An SQLException is rethrown unchecked.
      List<String> organizationIds = new OrganizationAccessRule(true).findOrganizationIds(context, connection, filter, options, forLookup, filteredIdentifiers);
      Set<String> designatedIds = Sets.newHashSet(Organization2.listDesignatedIds(context, connection, user, false, shouldSort));
      designatedIds.addAll(completeIdentifiers);
      return FluentIterable.from(organizationIds).filter(new VisibilityFilter(this, designatedIds)).toList();
    }
    catch (SQLException exception) {
      throw new RuntimeException(exception);
    }
  }

  /**
   * Apply paging and returns the updated list, if necessary.
   *
   * @param matchingIds The source list of matching identifiers.
   * @param pageNumber The current page number.
   * @param pagingMode The paging mode.
   * @return The updated list.
   */
  private List<String> paginate(List<String> matchingIds, int pageNumber, PagingMode pagingMode) {
    // ALL, or an empty list, returns the input unchanged. Otherwise, with page size 10 and 25 ids,
    // page 3 yields indices 20 to 25. Page 4 starts past the end, so the start resets to 0 and the
    // whole list is returned. Page 0 gives a start of -10, which subList rejects. The returned
    // page is a view of the input list.
    List<String> pagedIds = matchingIds;
    if (PagingMode.ALL != pagingMode) {
      int pageSize = pagingMode.getPageSize();
      if (!pagedIds.isEmpty()) {
        int startIndex = pageSize * (pageNumber - 1);
        int endIndex = pageSize * pageNumber;
        if (endIndex >= pagedIds.size()) {
          endIndex = pagedIds.size();
        }
        if (startIndex >= pagedIds.size()) {
          startIndex = 0;
        }
        pagedIds = pagedIds.subList(startIndex, endIndex);
      }
    }
    return pagedIds;
  }

  /**
   * Transform the list of identifiers to a list of {@link OrganizationListItem} objects.
   *
   * @param user The user to be associated with them.
   * @param organizations The input list of identifiers.
   * @return The resolved list of items.
   */
  private List<OrganizationListItem> buildListItems(User user, List<String> organizations) {
    // Loads all organizations of the page in one call. Each item is transformed in input order
    // with the access level, the designated ids and the organization attribute list.
    int modifier = user.getAccessLevel(context);
    Set<String> designatedIds = Sets.newHashSet(Organization2.getDesignatedIds(context, connection, user));
    OrganizationLookup2 lookup = new OrganizationLookup2(connection);
    Map<String, Organization2> nameMap = lookup.loadByIds(Sets.newHashSet(organizations));
    AttributeIdList attributes = context.getCacheManager().getAttributes(AttributeCategory2.ORGANIZATION, connection, true);
    return FluentIterable.from(organizations).transform(new OrganizationTransformer(this, designatedIds, user, modifier, nameMap, attributes)).toList();
  }

  /**
   * <p>
   * Indicates if the given list of permissions contains a rule that resolves to a non-blank condition.
   * </p>
   *
   * @param permissions The list of user permissions.
   * @return <code>true</code> if there is a valid rule defined.
   */
  private boolean hasResolvableFilter(List<UserPermission> permissions) {
    // Null or empty permissions return false. The first permission whose condition text is not
    // blank returns true. The list and set passed to toCondition are scratch values that are
    // discarded, and each permission gets a new CriteriaBuilder.
    List<User> dummyUserList = Lists.newArrayList();
    Set<String> dummylist = Sets.newHashSet();
    if (permissions != null) {
      for (UserPermission permission : permissions) {
        if (!Validate.isBlank(permission.toCondition(dummyUserList, dummylist, CriteriaBuilder.create(connection)))) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Filled by the static initializer with 16 encoded entries, indexed the same way as
   * decodedStrings.
   */
  private static final String[] encodedStrings;

  /**
   * Cache of decoded entries. A null slot means that the entry has not been decoded yet.
   */
  private static final String[] decodedStrings;

  private static String decryptString(int stringKey, int sessionKey) {
    // The index is stringKey XOR 2081, masked to 16 bits. The keys used here run from 2080 to
    // 2095, which gives 0 to 15. For example, 2085 becomes 4 and 2081 becomes 0, matching the
    // array size of 16.
    int keyIndex = (stringKey ^ 2081) & 0xFFFF;
    if (decodedStrings[keyIndex] == null) {
      char[] chars = encodedStrings[keyIndex].toCharArray();
      int seed;
      // The seed is looked up from a fixed 256-entry table by the low byte of the first encoded
      // character, with byte value 255 taking the default.
      switch (chars[0] & 0xFF) {
        case 0: seed = 161; break;
        case 1: seed = 245; break;
        case 2: seed = 55; break;
        case 3: seed = 252; break;
        case 4: seed = 105; break;
        case 5: seed = 21; break;
        case 6: seed = 24; break;
        case 7: seed = 208; break;
        case 8: seed = 137; break;
        case 9: seed = 91; break;
        case 10: seed = 5; break;
        case 11: seed = 0; break;
        case 12: seed = 180; break;
        case 13: seed = 38; break;
        case 14: seed = 28; break;
        case 15: seed = 185; break;
        case 16: seed = 89; break;
        case 17: seed = 14; break;
        case 18: seed = 190; break;
        case 19: seed = 134; break;
        case 20: seed = 135; break;
        case 21: seed = 233; break;
        case 22: seed = 199; break;
        case 23: seed = 27; break;
        case 24: seed = 151; break;
        case 25: seed = 59; break;
        case 26: seed = 7; break;
        case 27: seed = 13; break;
        case 28: seed = 114; break;
        case 29: seed = 10; break;
        case 30: seed = 36; break;
        case 31: seed = 108; break;
        case 32: seed = 212; break;
        case 33: seed = 103; break;
        case 34: seed = 2; break;
        case 35: seed = 57; break;
        case 36: seed = 111; break;
        case 37: seed = 115; break;
        case 38: seed = 204; break;
        case 39: seed = 1; break;
        case 40: seed = 138; break;
        case 41: seed = 186; break;
        case 42: seed = 72; break;
        case 43: seed = 206; break;
        case 44: seed = 39; break;
        case 45: seed = 150; break;
        case 46: seed = 53; break;
        case 47: seed = 65; break;
        case 48: seed = 110; break;
        case 49: seed = 98; break;
        case 50: seed = 117; break;
        case 51: seed = 76; break;
        case 52: seed = 248; break;
        case 53: seed = 211; break;
        case 54: seed = 179; break;
        case 55: seed = 146; break;
        case 56: seed = 213; break;
        case 57: seed = 125; break;
        case 58: seed = 178; break;
        case 59: seed = 238; break;
        case 60: seed = 158; break;
        case 61: seed = 148; break;
        case 62: seed = 119; break;
        case 63: seed = 87; break;
        case 64: seed = 130; break;
        case 65: seed = 73; break;
        case 66: seed = 224; break;
        case 67: seed = 80; break;
        case 68: seed = 9; break;
        case 69: seed = 101; break;
        case 70: seed = 60; break;
        case 71: seed = 164; break;
        case 72: seed = 219; break;
        case 73: seed = 253; break;
        case 74: seed = 228; break;
        case 75: seed = 56; break;
        case 76: seed = 246; break;
        case 77: seed = 84; break;
        case 78: seed = 155; break;
        case 79: seed = 48; break;
        case 80: seed = 214; break;
        case 81: seed = 67; break;
        case 82: seed = 169; break;
        case 83: seed = 159; break;
        case 84: seed = 74; break;
        case 85: seed = 235; break;
        case 86: seed = 30; break;
        case 87: seed = 189; break;
        case 88: seed = 176; break;
        case 89: seed = 205; break;
        case 90: seed = 122; break;
        case 91: seed = 236; break;
        case 92: seed = 192; break;
        case 93: seed = 218; break;
        case 94: seed = 16; break;
        case 95: seed = 247; break;
        case 96: seed = 198; break;
        case 97: seed = 58; break;
        case 98: seed = 255; break;
        case 99: seed = 8; break;
        case 100: seed = 132; break;
        case 101: seed = 220; break;
        case 102: seed = 126; break;
        case 103: seed = 83; break;
        case 104: seed = 94; break;
        case 105: seed = 62; break;
        case 106: seed = 104; break;
        case 107: seed = 195; break;
        case 108: seed = 100; break;
        case 109: seed = 18; break;
        case 110: seed = 71; break;
        case 111: seed = 156; break;
        case 112: seed = 97; break;
        case 113: seed = 70; break;
        case 114: seed = 234; break;
        case 115: seed = 149; break;
        case 116: seed = 42; break;
        case 117: seed = 145; break;
        case 118: seed = 221; break;
        case 119: seed = 29; break;
        case 120: seed = 207; break;
        case 121: seed = 102; break;
        case 122: seed = 124; break;
        case 123: seed = 23; break;
        case 124: seed = 152; break;
        case 125: seed = 6; break;
        case 126: seed = 92; break;
        case 127: seed = 203; break;
        case 128: seed = 45; break;
        case 129: seed = 167; break;
        case 130: seed = 165; break;
        case 131: seed = 242; break;
        case 132: seed = 174; break;
        case 133: seed = 93; break;
        case 134: seed = 54; break;
        case 135: seed = 37; break;
        case 136: seed = 95; break;
        case 137: seed = 118; break;
        case 138: seed = 143; break;
        case 139: seed = 136; break;
        case 140: seed = 106; break;
        case 141: seed = 172; break;
        case 142: seed = 139; break;
        case 143: seed = 197; break;
        case 144: seed = 225; break;
        case 145: seed = 202; break;
        case 146: seed = 175; break;
        case 147: seed = 109; break;
        case 148: seed = 43; break;
        case 149: seed = 184; break;
        case 150: seed = 20; break;
        case 151: seed = 133; break;
        case 152: seed = 40; break;
        case 153: seed = 52; break;
        case 154: seed = 239; break;
        case 155: seed = 194; break;
        case 156: seed = 34; break;
        case 157: seed = 188; break;
        case 158: seed = 61; break;
        case 159: seed = 11; break;
        case 160: seed = 123; break;
        case 161: seed = 201; break;
        case 162: seed = 32; break;
        case 163: seed = 249; break;
        case 164: seed = 90; break;
        case 165: seed = 177; break;
        case 166: seed = 26; break;
        case 167: seed = 162; break;
        case 168: seed = 226; break;
        case 169: seed = 187; break;
        case 170: seed = 17; break;
        case 171: seed = 240; break;
        case 172: seed = 154; break;
        case 173: seed = 85; break;
        case 174: seed = 46; break;
        case 175: seed = 77; break;
        case 176: seed = 31; break;
        case 177: seed = 50; break;
        case 178: seed = 168; break;
        case 179: seed = 251; break;
        case 180: seed = 171; break;
        case 181: seed = 241; break;
        case 182: seed = 75; break;
        case 183: seed = 229; break;
        case 184: seed = 223; break;
        case 185: seed = 173; break;
        case 186: seed = 3; break;
        case 187: seed = 131; break;
        case 188: seed = 254; break;
        case 189: seed = 116; break;
        case 190: seed = 237; break;
        case 191: seed = 250; break;
        case 192: seed = 107; break;
        case 193: seed = 25; break;
        case 194: seed = 113; break;
        case 195: seed = 170; break;
        case 196: seed = 121; break;
        case 197: seed = 66; break;
        case 198: seed = 147; break;
        case 199: seed = 232; break;
        case 200: seed = 4; break;
        case 201: seed = 200; break;
        case 202: seed = 68; break;
        case 203: seed = 33; break;
        case 204: seed = 129; break;
        case 205: seed = 12; break;
        case 206: seed = 231; break;
        case 207: seed = 15; break;
        case 208: seed = 166; break;
        case 209: seed = 79; break;
        case 210: seed = 191; break;
        case 211: seed = 243; break;
        case 212: seed = 69; break;
        case 213: seed = 230; break;
        case 214: seed = 196; break;
        case 215: seed = 63; break;
        case 216: seed = 217; break;
        case 217: seed = 216; break;
        case 218: seed = 215; break;
        case 219: seed = 99; break;
        case 220: seed = 64; break;
        case 221: seed = 140; break;
        case 222: seed = 193; break;
        case 223: seed = 181; break;
        case 224: seed = 183; break;
        case 225: seed = 35; break;
        case 226: seed = 222; break;
        case 227: seed = 41; break;
        case 228: seed = 227; break;
        case 229: seed = 209; break;
        case 230: seed = 78; break;
        case 231: seed = 160; break;
        case 232: seed = 128; break;
        case 233: seed = 44; break;
        case 234: seed = 22; break;
        case 235: seed = 153; break;
        case 236: seed = 51; break;
        case 237: seed = 157; break;
        case 238: seed = 88; break;
        case 239: seed = 19; break;
        case 240: seed = 182; break;
        case 241: seed = 120; break;
        case 242: seed = 127; break;
        case 243: seed = 82; break;
        case 244: seed = 112; break;
        case 245: seed = 210; break;
        case 246: seed = 86; break;
        case 247: seed = 144; break;
        case 248: seed = 47; break;
        case 249: seed = 163; break;
        case 250: seed = 142; break;
        case 251: seed = 96; break;
        case 252: seed = 49; break;
        case 253: seed = 81; break;
        case 254: seed = 141; break;
        default: seed = 244; break;
      }
      // Two 8-bit keys come from the low and high bytes of sessionKey minus the seed, wrapped into
      // 0 to 255. For example, a low byte of 10 with seed 20 gives -10, and adding 256 gives 246.
      int firstKey = (sessionKey & 0xFF) - seed;
      if (firstKey < 0) {
        firstKey += 256;
      }
      int secondKey = ((sessionKey & 0xFFFF) >>> 8) - seed;
      if (secondKey < 0) {
        secondKey += 256;
      }

      // Even positions use the first key and odd positions the second. After each character, its
      // key is rotated right by 3 within 8 bits, XORed with the decoded character and masked to
      // one byte. Each result therefore depends on all earlier characters in the same position
      // class.
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ firstKey);
          firstKey = ((firstKey >>> 3) | (firstKey << 5)) ^ chars[i];
          firstKey &= 0xFF;
        }
        else {
          chars[i] = (char) (chars[i] ^ secondKey);
          secondKey = ((secondKey >>> 3) | (secondKey << 5)) ^ chars[i];
          secondKey &= 0xFF;
        }
      }

      // The result is interned and cached, so later calls with the same key return it without
      // decoding again.
      decodedStrings[keyIndex] = new String(chars).intern();
    }

    return decodedStrings[keyIndex];
  }

  static {
    // Reads the input as segments, each preceded by a one-character length except the first, whose
    // length starts at 28. Each character is XORed with a pass key combined with a mask that
    // cycles over seven positions, so index 7 reuses the mask of index 0.
    String[] strings = new String[16];
    int count = 0;
    String input = "";
    int inputLength = "".length();
    char segmentLength = '\u001c';
    int position = -1;
    outer:
    while (true) {
      // The first pass uses key 108. When its input runs out, the loop switches to a second input
      // and continues with key 38 in stage 0.
      int charKey = 108;
      position++;
      String segment = input.substring(position, position + segmentLength);
      int stage = -1;
      while (true) {
        char[] chars = segment.toCharArray();
        int index = 0;
        do {
          int mask;
          switch (index % 7) {
            case 0:
              mask = 175;
              break;
            case 1:
              mask = 236;
              break;
            case 2:
              mask = 195;
              break;
            case 3:
              mask = 118;
              break;
            case 4:
              mask = 80;
              break;
            case 5:
              mask = 54;
              break;
            default:
              mask = 236;
              break;
          }
          chars[index] = (char) (chars[index] ^ (charKey ^ mask));
          index++;
        } while (index < chars.length);
        String decoded = new String(chars).intern();
        switch (stage) {
          case 0:
            strings[count++] = decoded;
            // After a stage-0 segment, the next length character is read if input remains.
            // Otherwise the decoded entries are published and an empty cache of the same size is
            // created.
            if ((position += segmentLength) < inputLength) {
              segmentLength = input.charAt(position);
              break;
            }
            encodedStrings = strings;
            decodedStrings = new String[16];
            break outer;
          default:
            strings[count++] = decoded;
            // In the first pass, remaining input restarts the outer loop with key 108, and
            // position++ there skips the length character.
            if ((position += segmentLength) < inputLength) {
              segmentLength = input.charAt(position);
              continue outer;
            }
            // The end of the first pass resets the position and length for the second input before
            // the key changes to 38.
            input = "";
            inputLength = "".length();
            segmentLength = '\u001c';
            position = -1;
            break;
        }
        charKey = 38;
        position++;
        segment = input.substring(position, position + segmentLength);
        stage = 0;
      }
    }
  }
}
