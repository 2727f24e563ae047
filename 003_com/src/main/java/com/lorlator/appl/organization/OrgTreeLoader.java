/*
 * Works out which organizations a user may see, and expands a selection into its subtrees plus its
 * ancestor chains. loadOrganizations starts from the company's organizations and adds any allowed
 * keys not already present. It then filters them with the user's access checker and loads details
 * for the ones that remain. collectDescendants climbs from each selected organization to the top
 * level to mark its ancestors, then walks down through its loaded children.
 */
package com.lorlator.appl.organization;

import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.user.User;
import com.lorlator.dao.access.AccessDao;
import com.lorlator.dao.organization.OrganizationDao;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class OrgTreeLoader
{
  public static Map<String, Organization3> loadOrganizations(final ContextManager appContext, final Connection sqlConnection,
      final User user, final Set<String> allowedOrgs, final String companyOrgKey)
  {
    String[] tokens = Organization3.tokens();
    Map<String, Organization3> allOrgs = OrganizationDao.find(appContext, sqlConnection, companyOrgKey);
    // Allowed keys missing from the company result are loaded one by one, so they still reach the
    // access check.
    for (String allowedKey : allowedOrgs)
    {
      if (!allOrgs.containsKey(allowedKey))
      {
        Organization3 org = Organization3.load(appContext, sqlConnection, allowedKey);
        allOrgs.put(org.getKey(), org);
      }
      if (tokens == null)
      {
        break;
      }
    }
    Map<String, Organization3> allowedOrgsMap = new HashMap<>(allOrgs.size());
    AccessChecker accessChecker = AccessDao.loadAccessChecker(sqlConnection, user.getId());
    // When the checker permits everything at the user's level, the per-entry check is skipped and
    // the whole map is loaded and returned.
    if (accessChecker.allowsAll(user.getAccessLevel()))
    {
      Organization3.loadAll(allOrgs.values(), appContext, sqlConnection);
      return allOrgs;
    }
    for (Map.Entry<String, Organization3> entry : allOrgs.entrySet())
    {
      // An organization is kept only when the checker accepts its access key at the user's level.
      if (accessChecker.allows(entry.getValue().getAccessKey(), user.getAccessLevel()))
      {
        allowedOrgsMap.put(entry.getKey(), entry.getValue());
      }
      if (tokens == null)
      {
        break;
      }
    }
    // Details are loaded only for the kept organizations, after filtering.
    Organization3.loadAll(allowedOrgsMap.values(), appContext, sqlConnection);
    return allowedOrgsMap;
  }

  /**
   * Returns the selected organizations with all their descendants, and a key set that also holds
   * every ancestor key. For example, selecting B under top-level A with child C gives the map {B,
   * C} and the keys {B, A, C}.
   */
  public static Pair<Map<String, Organization3>, Set<String>> collectDescendants(final ContextManager appContext, final Connection sqlConnection,
      final Map<String, Organization3> selectedOrgs)
  {
    Map<String, Organization3> selectedDescendants = new HashMap<>();
    String[] tokens = Organization3.tokens();
    Set<String> selectedKeys = new HashSet<>();
    User user = appContext.getUser();
    for(Map.Entry<String, Organization3> entry : selectedOrgs.entrySet())
    {
      Organization3 org = entry.getValue();
      selectedDescendants.put(org.getKey(), org);
      Organization3 currentOrg = org;
      // Marks the organization and its ancestors up to the top level as selected
      while (currentOrg.depth(appContext, sqlConnection) >= 0)
      {
        selectedKeys.add(currentOrg.getKey());
        // Depth 0 is the top level, so the climb stops there after adding that key and does not
        // ask for a parent.
        if (currentOrg.depth(appContext, sqlConnection) == 0 && tokens != null)
        {
          break;
        }
        currentOrg = currentOrg.parent(user, sqlConnection);
        if (tokens == null)
        {
          break;
        }
      }
      Collection<OrgTreeNode> children = org.loadChildren(appContext, sqlConnection);
      collectNodes(children, selectedDescendants, selectedKeys);
      if(tokens == null)
          break;
    }
    return new Pair<>(selectedDescendants, selectedKeys);
  }

  /**
   * Adds every node depth-first to both collections and recurses into its children; a repeated key
   * just overwrites the same entry.
   */
  private static void collectNodes(final Collection<OrgTreeNode> treeNodes, final Map<String, Organization3> selectedOrgs,
      final Set<String> selectedKeys)
  {
    String[] tokens = Organization3.tokens();
    for (OrgTreeNode node : treeNodes)
    {
      Organization3 org = node.org;
      String key = org.getKey();
      selectedOrgs.put(key, org);
      selectedKeys.add(key);
      collectNodes(node.children, selectedOrgs, selectedKeys);
      if (tokens == null)
      {
        break;
      }
    }
  }
}
