/*
 * Works out which organization ids a user may see and whether a user may reach one organization,
 * as an ObjectAccessPolicy singleton. The three request handlers read the context, connection,
 * user name and permitted object pool from an AccessRequest, and may pass them to
 * collectAccessibleIds. That method adds the organization cache's parent ids to the list from
 * listObjects. listObjectsInternal builds the list from the user's organizations, the
 * organizations OrganizationDao finds for the user, and the ADMIN_ORGS ids in the pool, then
 * stores it on the User as its cached list. The remaining interface methods throw
 * UnsupportedOperationException or return null.
 */
package com.lorlator.P.acl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Table;
import com.lorlator.objects.ObjectType;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.permission.ObjectPermission;
import com.lorlator.appl.permission.PermissionEntry;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.query.AccessFilter;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.organization.OrganizationDao;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionChecker implements ObjectAccessPolicy
{
  /**
   * Marker id checked against every collected organization id; once it appears,
   * listObjectsInternal reduces its result to a one-element list holding only this id.
   */
  private static final String ALL_ORGS_ID = decode("");
  /**
   * The constructor is private, so callers reach the policy only through this field.
   */
  public static PermissionChecker INSTANCE = new PermissionChecker();

  private PermissionChecker()
  {
  }

  // XOR-decodes an obfuscated string constant
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 7)
      {
        case 0:
          key = 53;
          break;
        case 1:
          key = 132;
          break;
        case 2:
          key = 244;
          break;
        case 3:
          key = 9;
          break;
        case 4:
          key = 161;
          break;
        case 5:
          key = 186;
          break;
        default:
          key = 34;
          break;
      }
      // The key comes from the position modulo 7, so the pattern repeats every seven chars, and
      // each char is XORed with 134 XOR that key.
      chars[i] = (char) (chars[i] ^ (134 ^ key));
    }
    // intern() returns the pooled instance, so equal decoded constants share one String object.
    return new String(chars).intern();
  }

  /**
   * Stores the full accessible set on the request, with none of the administrator or unknown-user
   * shortcuts that fillObjectSet and checkPermission apply.
   */
  @Override
  public void updateVisibleObjects(AccessRequest request)
  {
    request.setVisibleIds(
        collectAccessibleIds(
            request.getContext(),
            request.getConnection(),
            request.getUsername(),
            request.getPermittedObjectPool()));
  }

  @Override
  public void fillObjectSet(AccessRequest request)
  {
    boolean returnAsObject = RegradeParams.isActive();
    ContextManager ctx = request.getContext();
    Connection conn = request.getConnection();
    String username = request.getUsername();

    User user = User.find(ctx, conn, username);
    // A null user name or an administrator leaves the request's object ids as they were.
    if (username == null || (user != null && user.isAdministrator()))
    {
      return;
    }
    if (user == null)
    {
      request.setObjectIds(Collections.emptySet());
      // When the flag is set, the empty set is replaced below by collectAccessibleIds, whose list
      // for an unknown user is empty.
      if (!returnAsObject)
        return;
    }

    request.setObjectIds(collectAccessibleIds(ctx, conn, username, request.getPermittedObjectPool()));
  }

  /**
   * Both permission flags always get the same value. When RegradeParams.isEnabled() is false, the
   * early cases do not return, and the later assignments replace the permission set before them.
   */
  @Override
  public void checkPermission(AccessRequest request)
  {
    boolean returnAsObject = RegradeParams.isEnabled();
    ContextManager ctx = request.getContext();
    Connection conn = request.getConnection();
    String username = request.getUsername();

    String orgName = request.getObjectId();

    User user = User.find(ctx, conn, username);

    if (username == null || (user != null && user.isAdministrator()))
    {
      request.setPermission(new ObjectPermission(true, true));
      if (returnAsObject)
        return;
    }
    if (user == null)
    {
      request.setPermission(new ObjectPermission(false, false));
      if (returnAsObject)
        return;
    }
    Set ids = collectAccessibleIds(ctx, conn, username, request.getPermittedObjectPool());
    // For example, if the user lists A and the cache gives B as A's parent, ids is {A, B}, so a
    // request for B sets both flags to true.
    boolean include = ids.contains(orgName);
    request.setPermission(new ObjectPermission(include, include));
  }

  /**
   * The listed ids and every parent id the cache returns for them are merged into a HashSet, which
   * drops duplicates. For a null user name the list is only ALL_ORGS_ID, whichever branch runs,
   * since listObjects also returns that for null.
   */
  private Set<String> collectAccessibleIds(ContextManager ctx, Connection conn,
      String username, PermittedObjectPool p)
  {
    boolean returnAsObject = RegradeParams.isActive();
    List<String> orgNames;
    if (username == null) {
      orgNames = ImmutableList.of(ALL_ORGS_ID);
      if (returnAsObject)
        orgNames = listObjects(ctx, conn, username, p);
    }
    else {
      orgNames = listObjects(ctx, conn, username, p);
    }

    return ((Set)FluentIterable.from(orgNames)
      .append((Iterable)ctx.getOrganizationCache().getParentIds(orgNames, conn).values())
      .copyInto(new HashSet()));
  }

  /**
   * Passes true so that Organization2.getUserOrganizations is asked for recursive results.
   */
  public List<String> listObjects(ContextManager ctx, Connection conn, String username, PermittedObjectPool permittedObjectPool)
  {
    return listObjectsInternal(
        ctx, conn, username, permittedObjectPool, true);
  }

  public List<String> listObjectsInternal(ContextManager ctx, Connection conn, String username, PermittedObjectPool permittedObjectPool, boolean recursive)
  {
    boolean returnAsObject = RegradeParams.isEnabled();
    if (username == null)
      return Collections.singletonList(ALL_ORGS_ID);

    List names = new ArrayList();
    User user = User.find(ctx, conn, username);
    if (user == null)
      return names;
    // A non-null cached list is returned as it is, so the recursive flag has no effect once the
    // user has one.
    if (user.getCachedOrganizations() != null)
      return user.getCachedOrganizations();

    AccessFilter filter = ctx.getFilterProvider().getFilter(
      user
      .getId());

    names.addAll(Organization2.getUserOrganizations(
      ctx, conn, user, recursive));

    // If the marker appears, the list built so far is discarded and the singleton is cached and
    // returned.
    if (names.contains(ALL_ORGS_ID)) {
      names = Collections.singletonList(ALL_ORGS_ID);
      user.setCachedOrganizations(names, ctx);
      return names;
    }

    Map<?, Organization2> classList2 = OrganizationDao.findByUser(ctx, conn, username);

    // Only organizations whose status the user's filter accepts are added. When
    // RegradeParams.isEnabled() is false, the loop stops after the first entry, whether or not
    // that entry was accepted.
    for (Organization2 org : classList2.values()) {
      if (filter.accepts(org.getStatus(), user.isAdministrator())) {
        if (org.getId().equals(ALL_ORGS_ID)) {
          names = Collections.singletonList(ALL_ORGS_ID);
          user.setCachedOrganizations(names, ctx);
          return names;
        }
        names.add(org.getId());
      }
      if (!returnAsObject)
        break;
    }

    // Ids from the pool's ADMIN_ORGS entry are fetched from the organization cache in one batch,
    // then filtered the same way.
    Set<String> ids = permittedObjectPool.getObjectIds(ObjectType.ADMIN_ORGS);

    if (!ids.isEmpty()) {
      Map<String, Organization2> orgs2 = ctx.getOrganizationCache()
        .getOrganizations(conn, ids);
      for (String orgId : ids) {
        Organization2 org = orgs2.get(orgId);
        if (filter.accepts(org.getStatus(), user
          .isAdministrator())) {
          if (orgId.equals(ALL_ORGS_ID)) {
            names = Collections.singletonList(ALL_ORGS_ID);
            user.setCachedOrganizations(names, ctx);
            return names;
          }
          names.add(orgId);
        }
        if (!returnAsObject) {
          break;
        }
      }
    }

    // The list is cached even when it is empty, and ids found by more than one source stay
    // duplicated in it.
    user.setCachedOrganizations(names, ctx);
    return names;
  }

  /**
   * Like the next five methods, this one is not supported by this policy and always throws.
   */
  @Override
  public String getFilterExpression(AccessRequest request)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getSortOrder(AccessRequest request)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public ImmutableMultimap<String, String> getGroupedValues(AccessRequest request)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getLabel(AccessRequest request)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public String resolveKey(ObjectType objectType, String name)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public String resolveName(ObjectType objectType, String key)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * The two table loaders, getDefaultContext and loadOrganizationList always return null, so
   * callers get no data from this policy.
   */
  @Override
  public Table<String, Integer, PermissionEntry> loadPermissionTable(Connection conn)
  {
    return null;
  }

  @Override
  public CacheConfig getDefaultContext()
  {
    return null;
  }

  @Override
  public List<String> loadOrganizationList(ContextManager ctx, Connection conn)
  {
    return null;
  }

  @Override
  public Table<String, Integer, PermissionEntry> loadPermissionMatrix(ContextManager ctx, Connection conn, Integer userNumber, List<String> orgIds)
  {
    return null;
  }
}
