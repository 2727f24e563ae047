/*
 * Manages an organization tree through a shared database connection and context. It moves subtrees
 * under a new parent, evicts the cached records the move affects, and reindexes the users
 * involved. It adds, updates and deletes organizations, builds tree and JSON views of visible
 * child organizations, and returns pages of organization rows. Saving copies every form field onto
 * an Organization3, stores it through the OrganizationStore, and then runs the SaveMode step.
 * Fixed ids and message keys come from a private string table, which decode fills in on first use.
 */
package com.lorlator.appl.organization;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlator.api.ApiException2;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.catalog.dynamicattributes.AttributeDefinition;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.esignature.SettingEntry;
import com.lorlator.appl.esignature.SignatureSettingMode;
import com.lorlator.appl.esignature.SignatureSettings2;
import com.lorlator.appl.esignature.SignatureStatus;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.appl.permission.ObjectPermissions;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.PageSize2;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.search2.CriteriaItem;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RequestContext;
import com.lorlator.core.UserSession;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.appl.assignment.AssignmentDao;
import com.lorlator.dao.appl.catalog.lookup.CatalogLookup;
import com.lorlator.dao.appl.costcenter.CostCenterLookup;
import com.lorlator.dao.appl.notification.NotificationLookup;
import com.lorlator.dao.appl.rows.UserQueryDao;
import com.lorlator.dao.hierarchy.AccessCheckerFactory;
import com.lorlator.dao.shared.lookup.SharedResourceLookup;
import com.lorlator.db.DatabaseType;
import com.lorlator.json.JsonValue;
import com.lorlator.net.Content;
import com.lorlator.objects.ObjectType;
import com.lorlator.tx.system.PermissionsTX;
import com.lorlator.util.LocalizedMessage;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.component.tree.OrganizationTreeNode;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no mutable state of its own beyond the three injected collaborators, so every public
 * method works directly on the connection and context passed to the constructor.
 */
public class OrganizationService {

	/**
	 * Every database call in this class goes through this one connection, including the DAOs and
	 * lookups built inside methods.
	 */
	private final Connection connection;
	private final ContextManager context;
	/**
	 * Used only by saveOrganization to store the organization after its fields are filled in.
	 */
	private final OrganizationStore store;

	/**
	 * Stores the collaborators as given, with no null checks, so a null here only fails later when
	 * a method first uses it.
	 */
	public OrganizationService(final ContextManager ctx, final Connection connection, final OrganizationStore store) {
		this.connection = connection;
		this.context = ctx;
		this.store = store;
	}

	/**
	 * Returns the user's level from the context; listVisibleOrgs and toTreeNode offset it to pick
	 * the depth that each tree node's view loads.
	 */
	private int resolveLevel(final User user) {
		return user.getLevel(context);
	}
	
	/**
	 * Loads the node with a fixed table id and builds its view at the user's level with a count
	 * level of 0, returning the node and the view together.
	 */
	public Pair<Organization3, OrganizationView> createOrgView(final User user) {
		final Organization3 thisNode = Organization3.load(context, connection, decode(24617, -10714));
		final OrganizationView orgView = new OrganizationView(thisNode.getId());
		orgView.load(user, resolveLevel(user), 0);
		return new Pair<Organization3, OrganizationView>(thisNode, orgView); 
	}
	
	/**
	 * Moves the subtree rooted at from under toParentId and returns the number of moved nodes with
	 * the number of evicted related records. The to argument is only checked in validateInputs;
	 * the move itself uses from and toParentId.
	 */
	public Pair<Integer, Integer> transferOrganization(final String from, final String to, final String toParentId, final String username, final UserSession session) throws MessageException, ServiceException2 {
		// Validation runs first, so a blank id or to equal to toParentId fails before any data is
		// loaded.
		validateInputs(from, to, toParentId);
		// Both the source org and the target parent must be visible to the user, otherwise a
		// MessageException is thrown.
		checkVisibility(from, toParentId, username);
	   
	    final Organization3 fromOrg = Organization3.load(context, connection, from);
	    
	    // The subtree is read before the move, so nodesToMove reflects the old position and its
	    // size is the first value returned.
	    final List<Organization3> nodesToMove = Organization3.findSubtree(connection, fromOrg);
	    
	    // Fails when the target parent's id appears among the subtree's own ids, which keeps an
	    // organization from being moved beneath itself or one of its descendants.
	    if (!isNameAvailable(toParentId, nodesToMove)) {
	    	  throw new ServiceException2(new LocalizedMessage(decode(24622, -20899)));
	    }
	    
	    final Organization3 toParentOrg = Organization3.load(context, connection, toParentId);
	    
	    final String fromCurrParent = fromOrg.getParentId();
	    final String toParentCurrParent = toParentOrg.getParentId();
	    
	    // Compares the source's parent with the target parent's parent; the hierarchy reassignment
	    // is needed only when these differ. A null parent id on the source would fail here.
	    if(!fromCurrParent.equals(toParentCurrParent)){
	    	final AccessChecker _cFromParent = context.getOrganizationHierarchy().getChecker(fromCurrParent);
	    	// If the checker for the source's current parent reports that its subtree includes the
	    	// source, the move is refused before anything is changed.
	    	if (_cFromParent.getSubtree().includes(from)) {
	    		throw new ServiceException2(new LocalizedMessage(decode(24609, -17634)));
	    	}
	    	
	    	AccessCheckerFactory.reassign(context, connection, toParentCurrParent, from);
	    	
	    }
	    
	    // A child with the same code under the target parent would clash after the move, so the
	    // move is refused and the code is passed into the message.
	    if (toParentOrg.findChild(context, connection, fromOrg.getCode()) != null) {
            throw new ServiceException2(new LocalizedMessage(decode(24608, 634), fromOrg.getCode()));
	    }
	    
	    // The descendant count is taken before attachTo, because countRelatedRecords compares it
	    // with the state after the move.
	    final int nodesCount = fromOrg.getDescendants(context, connection).size();
	    
	    attachTo(toParentId, fromOrg);
	    
	    // Descendants are read again after the move; together with the old subtree they form an
	    // id-to-organization map, and a later entry with the same id replaces an earlier one.
	    final List<Organization3> fromParentChilds = fromOrg.getDescendants(context, connection);
	    final Map<String, Organization3> oldAllOrgs = Maps.newHashMap();
	    indexOrganizations(fromParentChilds, oldAllOrgs);
	    indexOrganizations(nodesToMove, oldAllOrgs); 
	    
	    final int entitiesCount = countRelatedRecords(context, connection, fromOrg, nodesCount, fromParentChilds, oldAllOrgs);
   
        // The user index is rebuilt only when records were evicted, for the user ids found under
        // the moved organization's path.
        if (entitiesCount > 0) {
        	context.getSearchIndexer().reindex(IndexType.USER, connection, new UserQueryDao(connection).findUserIds(fromOrg.getPath()), false);
        }	
        
        // Clears cached session attributes so the caller's session does not keep stale
        // organization data after the move.
        refreshSession(session);
	    
		return new Pair<Integer, Integer>(nodesToMove.size(), entitiesCount);
	}
	
	/**
	 * Puts each organization into the map by id, overwriting an existing entry with the same id.
	 */
	private void indexOrganizations(final List<Organization3> source, final Map<String, Organization3> out) {
		for (final Organization3 o : source) {
			out.put(o.getId(), o);
		}
	}
	
	/**
	 * A null session is ignored, which lets callers without a session run the move or save.
	 */
	private static void refreshSession(final UserSession session) {
		if(session != null) {
			session.removeAttribute(decode(24618, -9377));
			session.removeAttribute(decode(24620, -19019));
			session.removeAttribute(decode(24615, 10571));
		}
	}
	
	/**
	 * Thin wrapper that moves the child under parentId using this service's context and
	 * connection.
	 */
	private void attachTo(final String parentId, final Organization3 child) {
		child.moveTo(context, connection, parentId);
	}
	
	/**
	 * Collects ids under org, keeps those that ColumnMapperFactory reports changed, and evicts
	 * each one from the data service, counting them. When cascade is enabled in the organization
	 * settings, the whole pass runs a second time and its count is added, so the result can hold
	 * the same id twice.
	 */
	private final int countRelatedRecords(final ContextManager ctx, final Connection connection, final Organization3 org, final int nodeCount, 
			                              final List<Organization3> fromParent, final Map<String, Organization3> toParentChildren) {
		Set<String> childlessIds = Organization3.collectIds(connection, org.getId(), "");
		ColumnMapperFactory.retainChanged(connection, childlessIds, nodeCount, fromParent, "");
		removeEntries(ctx, childlessIds);
		// Counted after eviction, but removeEntries does not change the set, so this is the number
		// of ids evicted in the first pass.
		int existingIds = childlessIds.size();
		if(ctx.getSettings().getOrganizationSettings().isCascadeEnabled()) {
			childlessIds = Organization3.collectIds(connection, org.getId(), "");
			ColumnMapperFactory.retainChanged(connection, childlessIds, nodeCount, fromParent, "");
			removeEntries(ctx, childlessIds);
			existingIds += childlessIds.size();
		}
		 return existingIds;
	}
	
	/**
	 * Evicts each id through the data service on the field connection, not the connection
	 * parameter of countRelatedRecords.
	 */
	private void removeEntries(final ContextManager ctx, final Set<String> childlessIds) {
		for (String orgId : childlessIds) {
		    ctx.getDataService().evict(connection, orgId);
		}
	}
	
	/**
	 * Returns false as soon as any organization's id equals the given string, and true for an
	 * empty list.
	 */
	private final boolean isNameAvailable(final String nameAvailable, final List<Organization3> all) {
		 for (final Organization3 o : all) { 
			 if (nameAvailable.equals(o.getId())) {
				 return false;
			 }
		 }
		 return true;
	}
	
	/**
	 * Checks run in a fixed order and the first failure throws, so a blank from is reported even
	 * when the other ids are also blank.
	 */
	private void validateInputs(final String from, final String to, final String toParentId) throws MessageException {
		if (Validate.isBlank(from)) {
		      throw new MessageException(new LocalizedMessage(decode(24610, -31660)));
	    }
	    if (Validate.isBlank(to)) {
		      throw new MessageException(new LocalizedMessage(decode(24613, 32216)));
	    }
	    
	    if (Validate.isBlank(toParentId)) {
		      throw new MessageException(new LocalizedMessage(decode(24616, 6970)));
	    }
	    
	    // A destination equal to its own parent is rejected; this is the only rule here that
	    // compares two of the ids.
	    if (to.equals(toParentId)) {
		      throw new MessageException(new LocalizedMessage(decode(24621, -22108)));
	    }
	}
	
	/**
	 * Despite the parameter name, transferOrganization passes the source id as to; both it and
	 * toParentId must be permitted as VISIBLE_ORG objects.
	 */
	private void checkVisibility(final String to, final String toParentId, final String username) throws MessageException {
		final PermittedObjectPool pool = context.getPermittedObjects(username, connection);
		final boolean visible = pool.isPermitted(ObjectType.VISIBLE_ORG, toParentId) && pool.isPermitted(ObjectType.VISIBLE_ORG, to);
		
		if (!visible) {
			throw new MessageException(new LocalizedMessage(decode(24612, 1847)));
	    }
	}

	/**
	 * Purges organizations by passing a one-element set holding a fixed table id, then rebuilds
	 * the user index and refreshes and reloads the data service. Returns null on success, or a
	 * message built from the exception text if any step throws, so later steps are skipped after a
	 * failure.
	 */
	public LocalizedMessage purgeOrganizations() {
		try {
			Organization3.purge(context, connection, Sets.newHashSet(decode(24617, -10714)), null);
			context.getSearchIndexer().rebuild(IndexType.USER);
			context.getDataService().refresh(new String[0]);
			context.getDataService().reload();
		} catch (final Exception ex) {
			return new LocalizedMessage(ex.getMessage());
		}
		return null;
	}
	
	/**
	 * Returns the visible children of orgId as a JSON array reader of tree nodes. A blank orgId,
	 * or one equal to the fixed root id, starts at that root. There, a user whose own organization
	 * is not the root sees only that organization as the single child.
	 */
	public Content listVisibleOrgs(final String orgId, final User user, final List<CriteriaItem> criteriaItems) {
		final Organization3 node;
		final List<Organization3> nodeChildren;
		
		if (Validate.isBlank(orgId) || decode(24617, -10714).equals(orgId)) {
			node = Organization3.load(context, connection, decode(24617, -10714));
			final Organization3 userOrg = user.getOrganization(context);
			
			if (decode(24617, -10714).equals(userOrg.getId())) {
				nodeChildren = node.getChildren(context, connection);
			} else {
				nodeChildren = ImmutableList.of(user.getOrganization(context));
			}
			
		} else {
			node = Organization3.load(context, connection, orgId);
			nodeChildren = node.getChildren(context, connection);
		}
		
		// With no children, the else branch returns an empty JSON array, and the level and access
		// work below is skipped.
		if (!nodeChildren.isEmpty()) {
			
			final int defaultLevel = resolveLevel(user);
			
			// Ids of the node's ancestors; the per-child level choice below tests them against the
			// user's organizations and home organization.
			final FluentIterable<String> currentParentIds = FluentIterable.from(node.getAncestors(context, connection)).transform(Organization3.TO_ID);
			final Set<String> currentParentsSet = Sets.newHashSet(Organization3.findUserOrgIds(context, connection, user));
			
			// True when any ancestor of the listed node is one of the user's organizations, which
			// means the node lies below the user's own place in the tree.
			final boolean currLike = currentParentIds.anyMatch(Predicates.in(currentParentsSet));
			
			final FluentIterable<String> formerParentId = FluentIterable.from(user.getHistory().getFormerOrganizations()).transform(Organization3.TO_ID);
			
			// True when the user's home organization is an ancestor of the listed node.
			final boolean currentParent = currentParentIds.contains(user.getHomeOrganization().getId());
			
			final List<Organization3> visibleChildren = filterByAccess(nodeChildren, criteriaItems);
			
			final List result = Lists.newLinkedList();
			
			// The depth of each child's view depends on where it lies from the user. At level 3, a
			// child that is one of the user's organizations loads at 3, a child below the user's
			// organizations at 4, and a former organization or a child under the home organization
			// at 2. Children that match none of these are left out.
			for (final Organization3 org : visibleChildren) {
				
				if (currentParentsSet.contains(org.getId())) {
					result.add(toTreeNode(org, defaultLevel, user).toJson());
				} else if (currLike) { 
					result.add(toTreeNode(org, defaultLevel + 1, user).toJson());
				} else {
				
					final boolean isFormerParent = formerParentId.contains(org.getId());
					
					if (isFormerParent || currentParent) { 
						result.add(toTreeNode(org, defaultLevel - 1, user).toJson());
					}  
				
				}
			}
			
			return JsonValue.arrayFrom(result).asReader();
			
		} else {
			return JsonValue.arrayFrom(Lists.newLinkedList()).asReader(); // empty list
		}
	}
	
	/**
	 * When any criterion yields a condition, keeps only the children whose ids are in the
	 * accessible set plus their ancestors. A child that is an ancestor of a matching organization
	 * therefore stays in the tree. With no conditions, the list is returned unchanged.
	 */
	private List<Organization3> filterByAccess(final List<Organization3> allChildren, final List<CriteriaItem> criteriaItems) {
		if (hasAnyValue(criteriaItems)) { 
			final List<Organization3> result = Lists.newArrayList();
			final Set<String> allowedOrgIds = expandWithChildren(Sets.newHashSet(new AccessibleIdCollector(true).collect(context, connection, criteriaItems, null, true, Collections.emptyList())));
			for (final Organization3 childOrg : allChildren) {
				if (allowedOrgIds.contains(childOrg.getId())) {
					result.add(childOrg);
				}
			}
			return result;
		} else {
			return allChildren;
		}
	}
	
	/**
	 * Returns the given ids plus the ids of all their ancestors, loading each organization once.
	 * The result is a new set and the input is left unchanged.
	 */
	private Set<String> expandWithChildren(final Set<String> ids) {
		final Set<String> expanded = Sets.newHashSet(ids);
		
		for (final String id : ids) {
			expanded.addAll(Lists.transform(Organization3.load(context, connection, id).getAncestors(context, connection), Organization3.TO_ID));
		}
		
		return expanded;
	}
	
	/**
	 * Loads the organization, attaches its stored password policy, and saves it in UPDATE mode;
	 * populateOrganization later sets the policy again from the form, using this org.
	 */
	public void updateOrganization(final OrganizationForm orgForm, final String callingUser, final UserSession session) throws MessageException {
		final Organization3 org = loadOrganization(orgForm.getOrganizationId());
        
		final OrganizationDao orgDao = new OrganizationDao(connection);

		// The stored policy is set before saving, so resolvePasswordPolicy inside
		// populateOrganization receives the organization with its current policy.
		org.setPasswordPolicy(orgDao.findPasswordPolicy(org.getId()));
		saveOrganization(orgForm, org, callingUser, session, SaveMode.UPDATE);
	}
	
	/**
	 * Creates an organization with a freshly generated id and returns that id. The parent id taken
	 * here from the parent organization's code is later replaced by populateOrganization with the
	 * form's parent id.
	 */
	public String addOrganization(final OrganizationForm orgForm, final RequestContext r, final String callingUser, final UserSession session) throws MessageException {
		final String orgId = r.getIdGenerator().nextId();
        
        final Organization3 org = new Organization3(orgId);
        org.setParentId(orgForm.getParentOrganization().getCode());
        org.setPath(orgForm.getPath());
        saveOrganization(orgForm, org, callingUser, session, SaveMode.ADD);
        return orgId;
    }
	
	/**
	 * Deletes an organization unless it is one of two fixed ids, is privileged, or is not visible
	 * to the calling user. Returns 1 only when the DELETE step reports success. Every other path,
	 * including a DELETE step that returns false, ends in a MessageException.
	 */
	public int deleteOrganization(final OrganizationForm orgForm, final String callingUser, final UserSession session) throws MessageException {
		
		final String orgId = orgForm.getOrganizationId();
		final boolean hasPrivilege = context.getOrganizationHierarchy().isPrivileged(connection, orgId);
		
		final boolean canSee = canSee(orgId, callingUser);
		
		if (!orgId.equals(decode(24617, -10714)) && !orgId.equals(decode(24623, 766)) && !hasPrivilege && canSee) {
			
			final Organization3 org = loadOrganization(orgId);
			
			// A referenced organization is first moved under a fixed parent and its affected
			// records are evicted before the delete runs.
			if (Organization3.isReferenced(org.getPath())) {
				relocateOrganization(orgId);
			}
           
			if (SaveMode.DELETE.execute(context, connection, session, org, callingUser, true)) {
				return 1;
			}
        }
		
		// Privileged organizations get their own message; all other refusals share one generic
		// message.
		if (hasPrivilege) {
			throw new MessageException(new LocalizedMessage(decode(24614, 30615)));
        }
		throw new MessageException(new LocalizedMessage(decode(24611, -18840)));
	}
	
	/**
	 * Moves the organization under a reserved parent and removes the records that no longer apply;
	 * used by deleteOrganization(...) before the organization is deleted.
	 * 
	 * @param orgId - the organization id to be moved
	 * @throws MessageException
	 */
	private void relocateOrganization(final String orgId) throws MessageException {
		// Reloaded here, not passed in, so the privilege check and the move act on the current
		// stored state.
		final Organization3 org = Organization3.load(context, connection, orgId);
		
		if (context.getOrganizationHierarchy().isPrivileged(connection, orgId)) {
			throw new MessageException(new LocalizedMessage(decode(24614, 30615)));
		}
		
		// The count is taken before the move, as in transferOrganization, because
		// countRelatedRecords needs the count from before the move.
		final int nodesCount = org.getDescendants(context, connection).size();
		
		org.moveTo(context, connection, decode(24623, 766));
		
		final List<Organization3> fromParentChilds = org.getDescendants(context, connection);
	    final Map<String, Organization3> oldAllOrgs = Maps.newHashMap();
	    indexOrganizations(fromParentChilds, oldAllOrgs);
		// The count is discarded; only the evictions matter for the delete.
		countRelatedRecords(context, connection, org, nodesCount, fromParentChilds, oldAllOrgs);
	}

	/**
	 * True only when the user's permitted-object pool allows the id as a VISIBLE_ORG.
	 */
	private boolean canSee(final String childId, final String callingUser) {
		final PermittedObjectPool pool = context.getPermittedObjects(callingUser, connection);
		return pool.isPermitted(ObjectType.VISIBLE_ORG, childId);
	}
	
	/**
	 * Turns an ApiException2 from the fetch into a MessageException with a fixed message, so
	 * callers handle one exception type.
	 */
	public Organization3 loadOrganization(final String orgId) throws MessageException {
		try {
			return Organization3.fetch(connection, orgId);
		} catch (final ApiException2 ex) {
			throw new MessageException(new LocalizedMessage(decode(24619, -15511)));
		}
	}
	
	/**
	 * Builds a tree node named after the organization, whose data comes from a view loaded at the
	 * user's level and the given count level.
	 */
	private OrganizationTreeNode toTreeNode(final Organization3 node, final int countLevel, final User createdBy) {
        final OrganizationTreeNode treeNode = new OrganizationTreeNode(node.getId(), node.getName(), true);
        
        final OrganizationView orgView = new OrganizationView(node.getId());
        orgView.load(createdBy, resolveLevel(createdBy), countLevel);
        
    	treeNode.setData(TreeNodeMapper.toTreeData(orgView.getEntries()));
    	
    	return treeNode;
    }
	
	/**
	 * Order matters: fields are filled in first, then the store writes the organization, and only
	 * then does the mode step run, given whether a logo was set.
	 */
	private void saveOrganization(final OrganizationForm orgForm, final Organization3 org, final String callingUser, final UserSession session, final SaveMode mode) throws MessageException {
		final boolean isAdd = SaveMode.ADD == mode;
        final boolean hasLogo = populateOrganization(orgForm, org, callingUser);
        store.save(org, isAdd);
        mode.execute(context, connection, session, org, callingUser, hasLogo);
	}
	
	/**
	 * Copies every form field onto org and returns the result of updateLogo. setTopLevel runs
	 * before setLocaleSettings and the signature loop, because both read isTopLevel.
	 */
	private boolean populateOrganization(final OrganizationForm orgForm, final Organization3 org, final String callingUser) {
		org.setCode(orgForm.getCode());
		final boolean hasLogo = org.updateLogo(orgForm.getLogo(), context.getSettings().getFileSettings().getLogoDirectory());
		org.setDescription(orgForm.getDescription());
		org.setParentId(orgForm.getParentId());
		org.setStatus(orgForm.getStatus());
		org.setTopLevel(orgForm.isTopLevel());
		org.setLocaleSettings(orgForm.getLanguage(org.isTopLevel()), orgForm.getTimeZone(), orgForm.getDateFormat(), orgForm.getCurrency());
		
		// Signature settings are copied only when the signature module is enabled; otherwise the
		// org keeps its current signature values.
		if (context.getSignatureModule().isEnabled()) {
    		org.setSignatureSettings(buildSignatureSettings(orgForm));
    		
    		for (final ESignatureConfig signatureConfig : ESignatureConfig.values()) {
    			final SettingEntry temp = orgForm.getSignatureEntry(signatureConfig);
    			if (temp != null) {
    				String v = temp.getValue();
    				// A blank value becomes DISABLED for a top-level organization and INHERITED
    				// for any other, so a child follows its parent unless it sets its own value.
    				// Configs with no entry in the form are left unchanged.
    				if (Validate.isBlank(v)) {
    					if (org.isTopLevel()) {
	    					v = SignatureStatus.DISABLED.getCode();
    					} else {
    						v = SignatureStatus.INHERITED.getCode();
    					}
    				}
    				org.setSignatureConfig(signatureConfig, v, temp.getOption());
    			}
    		}
    	}
		
		org.setCatalogs(orgForm.resolveCatalogs(new CatalogLookup(connection)));
		org.setSharedResources(orgForm.resolveSharedResources(new SharedResourceLookup(connection)));
		org.setNotifications(orgForm.resolveNotifications(new NotificationLookup(connection)));
		org.setAssignments(orgForm.resolveAssignments(new AssignmentDao(connection)));

		org.setEmail(orgForm.getEmail());
		// Each user reference is resolved from the organization's current value and the form's
		// value, so the current value is read before it is replaced.
		org.setManager(resolveUser(callingUser, org.getManager(), orgForm.getManager()));
		org.setApprover(resolveUser(callingUser, org.getApprover(), orgForm.getApprover()));
		org.setContact(resolveUser(callingUser, org.getContact(), orgForm.getContact()));
		org.setOwner(resolveUser(callingUser, org.getOwner(), orgForm.getOwner()));
		org.setCostCenter(orgForm.resolveCostCenter(new CostCenterLookup(connection)));
		org.setBillingCostCenter(orgForm.resolveBillingCostCenter(new CostCenterLookup(connection)));
		org.setAddress(orgForm.getAddress());
		org.setPhone(orgForm.getPhone());
		org.setExternalId(orgForm.getExternalId());
		org.setNotes(orgForm.getNotes());

		
		final OrganizationDao dao = new OrganizationDao(connection);
        org.setPasswordPolicy(orgForm.resolvePasswordPolicy(org, dao));
		
		// Runs after the explicit setters, so any field it sets takes the last value.
		orgForm.applyTo(org);
		grantAdminPermissions(orgForm.getAdminPermissions(), org);
        org.setDynamicAttributes(orgForm.getDynamicAttributes());
        org.setCustomFields(orgForm.getCustomFields());
        org.setSecuritySettings(orgForm.getSecuritySettings());
        org.setTheme(orgForm.getTheme());
        return hasLogo;
	}
	
	/**
	 * A null permission set revokes all ADMIN_ORGS permissions for the org; otherwise the new
	 * permissions are applied. An SQLException ends the save in both branches.
	 */
	private void grantAdminPermissions(final ObjectPermissions newObjPermissions, final Organization3 org) {
		if(newObjPermissions != null) {
			try {
				PermissionsTX.apply(null, org.getId(), newObjPermissions.getGrantees(), ObjectType.ADMIN_ORGS, connection, newObjPermissions);
			} catch (final SQLException e) {
				throw new RuntimeException(e);
			} catch (final MessageException e) {
			    // the permissions are left unchanged
			}
		} else {
			try {
				PermissionChecker.revokeAll(connection, org.getId(), ObjectType.ADMIN_ORGS);
			} catch (final SQLException e) {
				// Rethrows the SQLException without wrapping it, while the apply branch above
				// wraps it in a RuntimeException.
				throw sneakyThrow(e);
			}
		}
		
	}
	
	/**
	 * A null mode counts as INHERIT. For INHERIT, the mode is stored as the INHERIT code; for any
	 * other mode, the form's signature settings value is stored in its place.
	 */
	private SignatureSettings2 buildSignatureSettings(final OrganizationForm orgForm) {
		final SignatureSettings2 signatureSettings = new SignatureSettings2();
    	String settingsValue = orgForm.getSignatureMode();
    	if(settingsValue == null) {
    		settingsValue = SignatureSettingMode.INHERIT.getCode();
    	}
    	
    	if (settingsValue.equals(SignatureSettingMode.INHERIT.getCode())) {
    		signatureSettings.setMode(settingsValue);
    	} else {
    		signatureSettings.setMode(orgForm.getSignatureSettings());
    	}
		return signatureSettings;
	}
	
	/**
	 * Delegates to User.resolveUserReference with this service's context and connection.
	 */
	private String resolveUser(final String callingUser, final String value, final String title) {
		return User.resolveUserReference(context, connection, callingUser, value, title);
	}

	/**
	 * Pages without extra child or security-target ids and always allows the worker case.
	 */
	public Pair<Integer, List<OrganizationRow>> pageOrganizations(final User user, final List<CriteriaItem> criteriaItems, final OrganizationPage noPageFilter, final int page, final PageSize2 pageSize, final boolean showChildOrganizations) {
	    final List<String> allSpecifiedChildNodes = Collections.emptyList();
	    final List<String> allSpecifiedSecurityTargetNodes = Collections.emptyList();
		return pageFilteredOrganizations(user, criteriaItems, noPageFilter, page, pageSize, showChildOrganizations, allSpecifiedChildNodes, allSpecifiedSecurityTargetNodes, true);
	}
	
	/**
	 * Returns the total number of accessible ids, counted before paging, with the rows for the
	 * requested page only.
	 */
	public Pair<Integer, List<OrganizationRow>> pageFilteredOrganizations(final User user, final List<CriteriaItem> criteriaItems, final OrganizationPage noPageFilter, final int page, final PageSize2 pageSize, final boolean showChildOrganizations, final List<String> allSpecifiedChildNodes, final List<String> allSpecifiedSecurityTargetNodes, final boolean allowCalledAsWorker) {
		List<String> orgIds = collectAccessibleIds(user, criteriaItems, noPageFilter,
				showChildOrganizations, allSpecifiedChildNodes, allSpecifiedSecurityTargetNodes, allowCalledAsWorker);
		
		List<String> paginated = paginate(orgIds, page, pageSize);
		
		final List<OrganizationRow> orgs = buildOrgRows(user, paginated);
		
		return new Pair<Integer, List<OrganizationRow>>(orgIds.size(), orgs);
	}
	
	/**
	 * Keeps only the collected ids that OrganizationIdFilter accepts against the user's visible
	 * ids plus the given security targets. The result is an immutable list, and an SQLException is
	 * wrapped in a RuntimeException.
	 */
	private List<String> collectAccessibleIds(final User user, final List<CriteriaItem> criteriaItems, final OrganizationPage noPageFilter, final boolean showChildOrganizations, final List<String> allSpecifiedChildNodes, final List<String> allSpecifiedSecurityTargetNodes, final boolean allowCalledAsWorker) {
		try {
			final List<String> ids = new AccessibleIdCollector(true).collect(context, connection, criteriaItems, noPageFilter, showChildOrganizations, allSpecifiedChildNodes);
			Set<String> rid = Sets.newHashSet(Organization3.findVisibleOrgIds(this.context, this.connection, user, false, allowCalledAsWorker));
            rid.addAll(allSpecifiedSecurityTargetNodes);	
			final Iterable<String> allowedIds = FluentIterable.from(ids).filter(new OrganizationIdFilter(this, rid));
	        return FluentIterable.from(allowedIds).toList();
		} catch (final SQLException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Pages are numbered from 1: with 25 ids and 10 rows per page, page 2 gives ids 10 to 19 and
	 * page 3 gives 20 to 24, the end having been capped at 25. PageSize2.ALL and an empty list
	 * return the input as is.
	 */
	private List<String> paginate(final List<String> allItems, final int page, final PageSize2 pageSize) {
		if (PageSize2.ALL != pageSize) {
			final int rowsPerPage = pageSize.getRows();
			int expectedEnd = rowsPerPage * page;
			int expectedStart = rowsPerPage * (page - 1);
			List<String> paginated = allItems;
			if (!paginated.isEmpty()) {

				if (expectedEnd >= paginated.size()) {
					expectedEnd = paginated.size();
				}

				// A start at or past the end is reset to 0, so the slice then begins at the first
				// id.
				if (expectedStart >= paginated.size()) {
					expectedStart = 0;
				}

				// subList returns a view backed by allItems, so the returned page shares it and is
				// not a copy.
				paginated = paginated.subList(expectedStart, expectedEnd);
			}
		
			return paginated;
		} else {
			return allItems;
		}
	}
	
	/**
	 * Loads everything the row function needs once per page: level, user organizations, password
	 * policies for the page's ids and the organization attribute definition. The rows are then
	 * built eagerly by toList.
	 */
	private List<OrganizationRow> buildOrgRows(final User user, final List<String> paginated) {
		final int level = user.getLevel(context);
		
		final Set<String> currentParentsSet = Sets.newHashSet(Organization3.findUserOrgIds(context, connection, user));
		
		final Map orgPwdReq = new OrganizationDao(connection).findPasswordPolicies(Sets.newHashSet(paginated));
		
		final AttributeDefinition attributeDefinition = context.getDataService().getAttributeDefinition(AttributeScope.ORGANIZATION, connection, true);
		
		return FluentIterable.from(paginated).transform(new OrganizationRowFunction(this, currentParentsSet, user, level, orgPwdReq, attributeDefinition)).toList();
	}
	
	/**
	 * Returns true at the first criterion whose built condition is not blank; a null or empty list
	 * gives false. The params and tables are scratch and are not used afterwards.
	 */
	private boolean hasAnyValue(final List<CriteriaItem> criteriaItems) {
		
		final List<Object> params = Lists.newArrayList();
		final Set<String> tables = Sets.newHashSet();
		if(criteriaItems != null) {
			for (final CriteriaItem c : criteriaItems) {
				if (!Validate.isBlank(c.buildCondition(params, tables, DatabaseType.of(connection)))) {
					return true;
				}
			}
		}
		
		return false;
	}

	// Rethrows a checked exception unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// T is erased, so the cast is unchecked and the original throwable propagates as is; the
		// RuntimeException return type lets a caller write throw sneakyThrow(e).
		throw (T) thrown;
	}

	private static final String[] ENCODED_STRINGS;
	private static final String[] DECODED_STRINGS;

	// Builds the encoded string table that decode(int, int) reads from.
	static {
		// Holds 16 slots, matching the size of DECODED_STRINGS, so each table index maps to one
		// cached result.
		final String[] strings = new String[16];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0012';
		int position = -1;
		int key = 186;
		boolean lastBlock = false;
		while (true) {
			position++;
			// Reads the next chunk of chunkLength characters from the packed text, starting after
			// the length character.
			final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				final int mask;
				// Each character is XORed with key ^ mask, where the mask cycles through seven
				// values by position within the chunk.
				switch (index % 7) {
					case 0: mask = 147; break;
					case 1: mask = 49; break;
					case 2: mask = 29; break;
					case 3: mask = 16; break;
					case 4: mask = 137; break;
					case 5: mask = 100; break;
					default: mask = 91; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			// After a chunk, the next character gives the following chunk's length; once the text
			// is used up, the loop stops after the second block or resets position, length and key
			// for it.
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u001c';
			position = -1;
			key = 201;
			lastBlock = true;
		}
		ENCODED_STRINGS = strings;
		DECODED_STRINGS = new String[16];
	}

	// Decodes an entry of the string table on first use and caches it.
	private static String decode(final int id, final int seed) {
		// Maps the id onto a table slot; the result must fall within 0 to 15, or the array lookup
		// throws.
		final int index = (id ^ 0x602e) & 0xffff;
		// Each slot is decoded once and then served from DECODED_STRINGS on later calls.
		if (DECODED_STRINGS[index] == null) {
			final char[] chars = ENCODED_STRINGS[index].toCharArray();
			final int base;
			// Chooses a base byte from the low 8 bits of the first character through a fixed
			// 256-entry mapping.
			switch (chars[0] & 0xff) {
				case 0: base = 138; break;
				case 1: base = 75; break;
				case 2: base = 187; break;
				case 3: base = 18; break;
				case 4: base = 82; break;
				case 5: base = 190; break;
				case 6: base = 22; break;
				case 7: base = 243; break;
				case 8: base = 68; break;
				case 9: base = 186; break;
				case 10: base = 203; break;
				case 11: base = 7; break;
				case 12: base = 140; break;
				case 13: base = 55; break;
				case 14: base = 2; break;
				case 15: base = 43; break;
				case 16: base = 136; break;
				case 17: base = 214; break;
				case 18: base = 129; break;
				case 19: base = 155; break;
				case 20: base = 172; break;
				case 21: base = 132; break;
				case 22: base = 220; break;
				case 23: base = 150; break;
				case 24: base = 236; break;
				case 25: base = 21; break;
				case 26: base = 182; break;
				case 27: base = 158; break;
				case 28: base = 156; break;
				case 29: base = 137; break;
				case 30: base = 166; break;
				case 31: base = 199; break;
				case 32: base = 218; break;
				case 33: base = 104; break;
				case 34: base = 38; break;
				case 35: base = 122; break;
				case 36: base = 228; break;
				case 37: base = 169; break;
				case 38: base = 90; break;
				case 39: base = 15; break;
				case 40: base = 242; break;
				case 41: base = 85; break;
				case 42: base = 108; break;
				case 43: base = 0; break;
				case 44: base = 32; break;
				case 45: base = 113; break;
				case 46: base = 25; break;
				case 47: base = 128; break;
				case 48: base = 56; break;
				case 49: base = 139; break;
				case 50: base = 178; break;
				case 51: base = 110; break;
				case 52: base = 192; break;
				case 53: base = 153; break;
				case 54: base = 106; break;
				case 55: base = 23; break;
				case 56: base = 131; break;
				case 57: base = 58; break;
				case 58: base = 10; break;
				case 59: base = 227; break;
				case 60: base = 239; break;
				case 61: base = 17; break;
				case 62: base = 99; break;
				case 63: base = 95; break;
				case 64: base = 80; break;
				case 65: base = 40; break;
				case 66: base = 148; break;
				case 67: base = 29; break;
				case 68: base = 240; break;
				case 69: base = 223; break;
				case 70: base = 212; break;
				case 71: base = 121; break;
				case 72: base = 100; break;
				case 73: base = 211; break;
				case 74: base = 152; break;
				case 75: base = 118; break;
				case 76: base = 52; break;
				case 77: base = 120; break;
				case 78: base = 231; break;
				case 79: base = 62; break;
				case 80: base = 96; break;
				case 81: base = 143; break;
				case 82: base = 168; break;
				case 83: base = 165; break;
				case 84: base = 252; break;
				case 85: base = 12; break;
				case 86: base = 9; break;
				case 87: base = 171; break;
				case 88: base = 209; break;
				case 89: base = 89; break;
				case 90: base = 255; break;
				case 91: base = 111; break;
				case 92: base = 37; break;
				case 93: base = 13; break;
				case 94: base = 42; break;
				case 95: base = 251; break;
				case 96: base = 101; break;
				case 97: base = 91; break;
				case 98: base = 39; break;
				case 99: base = 213; break;
				case 100: base = 4; break;
				case 101: base = 130; break;
				case 102: base = 66; break;
				case 103: base = 94; break;
				case 104: base = 88; break;
				case 105: base = 210; break;
				case 106: base = 167; break;
				case 107: base = 114; break;
				case 108: base = 253; break;
				case 109: base = 219; break;
				case 110: base = 134; break;
				case 111: base = 147; break;
				case 112: base = 49; break;
				case 113: base = 205; break;
				case 114: base = 46; break;
				case 115: base = 241; break;
				case 116: base = 224; break;
				case 117: base = 107; break;
				case 118: base = 31; break;
				case 119: base = 1; break;
				case 120: base = 162; break;
				case 121: base = 248; break;
				case 122: base = 174; break;
				case 123: base = 154; break;
				case 124: base = 124; break;
				case 125: base = 98; break;
				case 126: base = 216; break;
				case 127: base = 215; break;
				case 128: base = 3; break;
				case 129: base = 115; break;
				case 130: base = 229; break;
				case 131: base = 26; break;
				case 132: base = 250; break;
				case 133: base = 70; break;
				case 134: base = 175; break;
				case 135: base = 179; break;
				case 136: base = 20; break;
				case 137: base = 204; break;
				case 138: base = 93; break;
				case 139: base = 176; break;
				case 140: base = 73; break;
				case 141: base = 177; break;
				case 142: base = 84; break;
				case 143: base = 119; break;
				case 144: base = 189; break;
				case 145: base = 226; break;
				case 146: base = 183; break;
				case 147: base = 11; break;
				case 148: base = 81; break;
				case 149: base = 163; break;
				case 150: base = 83; break;
				case 151: base = 195; break;
				case 152: base = 67; break;
				case 153: base = 54; break;
				case 154: base = 34; break;
				case 155: base = 116; break;
				case 156: base = 144; break;
				case 157: base = 86; break;
				case 158: base = 76; break;
				case 159: base = 246; break;
				case 160: base = 200; break;
				case 161: base = 65; break;
				case 162: base = 142; break;
				case 163: base = 133; break;
				case 164: base = 14; break;
				case 165: base = 109; break;
				case 166: base = 141; break;
				case 167: base = 36; break;
				case 168: base = 160; break;
				case 169: base = 24; break;
				case 170: base = 230; break;
				case 171: base = 222; break;
				case 172: base = 159; break;
				case 173: base = 126; break;
				case 174: base = 180; break;
				case 175: base = 249; break;
				case 176: base = 217; break;
				case 177: base = 19; break;
				case 178: base = 123; break;
				case 179: base = 206; break;
				case 180: base = 233; break;
				case 181: base = 87; break;
				case 182: base = 247; break;
				case 183: base = 50; break;
				case 184: base = 244; break;
				case 185: base = 27; break;
				case 186: base = 53; break;
				case 187: base = 149; break;
				case 188: base = 117; break;
				case 189: base = 185; break;
				case 190: base = 103; break;
				case 191: base = 112; break;
				case 192: base = 196; break;
				case 193: base = 74; break;
				case 194: base = 164; break;
				case 195: base = 71; break;
				case 196: base = 125; break;
				case 197: base = 8; break;
				case 198: base = 193; break;
				case 199: base = 194; break;
				case 200: base = 47; break;
				case 201: base = 235; break;
				case 202: base = 33; break;
				case 203: base = 145; break;
				case 204: base = 51; break;
				case 205: base = 30; break;
				case 206: base = 105; break;
				case 207: base = 170; break;
				case 208: base = 188; break;
				case 209: base = 161; break;
				case 210: base = 184; break;
				case 211: base = 6; break;
				case 212: base = 59; break;
				case 213: base = 28; break;
				case 214: base = 191; break;
				case 215: base = 78; break;
				case 216: base = 77; break;
				case 217: base = 127; break;
				case 218: base = 237; break;
				case 219: base = 45; break;
				case 220: base = 201; break;
				case 221: base = 57; break;
				case 222: base = 254; break;
				case 223: base = 61; break;
				case 224: base = 72; break;
				case 225: base = 207; break;
				case 226: base = 181; break;
				case 227: base = 35; break;
				case 228: base = 63; break;
				case 229: base = 234; break;
				case 230: base = 221; break;
				case 231: base = 208; break;
				case 232: base = 5; break;
				case 233: base = 16; break;
				case 234: base = 41; break;
				case 235: base = 225; break;
				case 236: base = 245; break;
				case 237: base = 173; break;
				case 238: base = 232; break;
				case 239: base = 202; break;
				case 240: base = 48; break;
				case 241: base = 146; break;
				case 242: base = 135; break;
				case 243: base = 44; break;
				case 244: base = 198; break;
				case 245: base = 197; break;
				case 246: base = 64; break;
				case 247: base = 97; break;
				case 248: base = 79; break;
				case 249: base = 157; break;
				case 250: base = 92; break;
				case 251: base = 69; break;
				case 252: base = 102; break;
				case 253: base = 151; break;
				case 254: base = 238; break;
				default: base = 60; break;
			}
			// The even key is the seed's low byte minus base, wrapped into 0 to 255; for example,
			// a low byte of 16 with a base of 20 gives -4, which becomes 252.
			int evenKey = (seed & 0xff) - base;
			if (evenKey < 0) {
				evenKey += 256;
			}
			// The odd key uses the second byte of the seed's low 16 bits in the same way.
			int oddKey = ((seed & 0xffff) >>> 8) - base;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Characters at even and odd positions use separate keys. Each key is rotated right by
			// 3 within 8 bits and XORed with the character just produced, so 0x01 becomes 0x20
			// before that XOR. Each output therefore depends on all earlier characters of the same
			// parity.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			// Interning makes repeated calls return the same String instance, which the equals
			// checks against organization ids rely on only for value.
			DECODED_STRINGS[index] = new String(chars).intern();
		}
		return DECODED_STRINGS[index];
	}
	
	  }
