package com.lorlator.loader;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Table;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.permission.PermissionEntry;
import com.lorlator.core.ContextManager;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.List;

/**
 * Resolves names and permissions for policy contexts.
 *
 * @see DefaultPolicyResolver
 */
public interface PolicyResolver{

    /**
     * Populates a policy context with names resolved for its user.
     */
    public void populateAllowed(PolicyContext policy);
    
    /**
     * Populates a policy context with the allowed and denied names resolved for its user.
     */
    public void populateDenied(PolicyContext policy);
    
    /**
     * Decides the permission of the policy and stores it in the policy.
     */
    public void grantPermission(PolicyContext policy);
    
    /**
     * Resolves the display name based on the policy
     */
    public String getDisplayName(PolicyContext policy);
    
    /**
     * Resolves the description based on the policy
     */
    public String getDescription(PolicyContext policy);
    
    /**
     * Resolves the subject key based on the policy
     */
    public String getSubjectKey(PolicyContext policy);

    /**
     * Resolves the roles of a policy, grouped by key
     */
    public ImmutableMultimap<String, String> getGroupedRoles(PolicyContext policy);
    
    /**
     * Resolves the scoped name for a given object name
     */
    public String resolveScopedName(ObjectType scope, String name);

    /**
     * Resolves the scoped label for a given label
     */
    public String resolveScopedLabel(ObjectType scope, String label);
    
    /**
     * Returns the table of permissions.
     */
    public Table<String, Integer, PermissionEntry> loadPermissionTable(Connection connection);
    
    /**
     * Lists organization ids.
     */
    public List<String> listOrgIds(ContextManager context, Connection connection);
    
    /**
     * Returns the table of permissions for a given list of orgs.
     */
    public Table<String, Integer, PermissionEntry> loadPermissionTableFor(ContextManager context, Connection connection, Integer halfwordsize, List<String> orgList);
    
    public CacheConfig getSettings();
}
