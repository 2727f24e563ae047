/*
 * Keeps one permission cache per object type code and answers which cache keys a user may see. The
 * constructor fills the handler map through initHandlers, and every lookup method afterwards reads
 * from that map; types whose cache failed to initialize have no entry. getUserPermissionMap ties
 * the pieces together: it loads cache entries, fetches or builds User objects with their grants,
 * then filters the entries per user with filterGranted. The clear methods and handleMessage let
 * cache-management messages reset the caches by name, prefix, key, group, scope, owner or region.
 */
package com.lorlator.core;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.messaging.EventType;
import com.lorlator.messaging.Message2;
import com.lorlator.messaging.MessageHandler;
import com.lorlator.appl.cache.UserRecords;
import com.lorlator.appl.organization.OrganizationLookup;
import com.lorlator.appl.permission.CacheEntry;
import com.lorlator.appl.permission.ObjectDescriptor;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserAliasLookup;
import com.lorlator.appl.user.UserService2;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.appl.rows.AccessDao;
import com.lorlator.dao.appl.rows.UserDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class PermissionManager implements MessageHandler
{

  /**
   * Keyed by ObjectType code rather than by the enum value, so types that share a code share one
   * cache. Filled only during construction, by initHandlers.
   */
  private Map<String, CacheBase> handlers = Maps.newHashMap();
  private ContextManager core;
  /**
   * Used only by hasDirectGrant to recognise entries whose restrictions contain it; fixed once by
   * the static block below.
   */
  private static final String lookupKey;

  static
  {
    char[] k = "".toCharArray();
    int i = 0;
    // XOR each character with the seed and a key that rotates every seven positions
    do
    {
      int imod;
      switch (i % 7)
      {
        case 0:
          imod = 214;
          break;
        case 1:
          imod = 250;
          break;
        case 2:
          imod = 140;
          break;
        case 3:
          imod = 214;
          break;
        case 4:
          imod = 191;
          break;
        case 5:
          imod = 191;
          break;
        default:
          imod = 109;
          break;
      }
      k[i] = ((char)(k[i] ^ (225 ^ imod)));
      i++;
    }
    while (i < k.length);
    lookupKey = new String(k).intern();
  }

  /**
   * The handler map is ready as soon as the constructor returns. The connection is used only for
   * cache initialization and is not kept.
   */
  public PermissionManager(ContextManager paramContext, Connection paramConnection)
  {
    this.core = paramContext;
    initHandlers(paramConnection);
  }

  /**
   * Flattens every cache entry for the given type and index into one descriptor per entry value,
   * each paired with the entry key. Outside legacy mode the loops stop early, so at most one
   * descriptor is returned, built from the first value of the first entry.
   */
  public List<ObjectDescriptor> listPermissions(ObjectType paramObjectType, int paramInt, Connection paramConnection)
  {
    boolean bool = UserSession.isLegacyMode();
    List localList = Lists.newArrayList();
    Iterator localIterator1 = ((CacheBase)this.handlers.get(paramObjectType.getCode())).loadAll(paramInt, paramConnection).values().iterator();
    while (localIterator1.hasNext())
    {
      CacheEntry localCacheEntry = (CacheEntry)localIterator1.next();

      String str = localCacheEntry.getKey();
      for (Iterator localIterator2 = localCacheEntry.getValues().iterator(); localIterator2.hasNext();)
      {
        String localObject1 = (String)localIterator2.next();
        ObjectDescriptor localObjectDescriptor = new ObjectDescriptor(paramInt, str, paramObjectType, (String)localObject1, null);

        localList.add(localObjectDescriptor);
        if (!bool) {
          break;
        }
      }
      if (!bool) {
        return localList;
      }
    }
    return localList;
  }

  /**
   * The remote-backed CacheAdapter is chosen only when both user records and the remote cache
   * feature are enabled; otherwise a local DefaultCache is used.
   */
  protected CacheBase createHandler(ObjectType paramObjectType)
  {
    if ((this.core.getUserRecords().isEnabled()) && (this.core.getFeatures().isRemoteCacheEnabled())) {
      return new CacheAdapter(paramObjectType, this.core);
    }
    return new DefaultCache(paramObjectType);
  }

  protected void initHandlers(Connection paramConnection)
  {
    Set localSet = Sets.newHashSet();
    boolean bool = UserSession.isFastPath();
    ObjectType[] arrayOfObjectType = ObjectType.values();
    int j = arrayOfObjectType.length;
    int i = 0;
    while (i < j)
    {
      ObjectType localObjectType = arrayOfObjectType[i];
      // The seen-code set keeps the first ObjectType for each code and skips later ones with the
      // same code. On the fast path the check is bypassed, but the loop ends after the first type
      // anyway.
      if ((!localSet.contains(localObjectType.getCode())) || (bool))
      {
        CacheBase localCacheBase = createHandler(localObjectType);
        // A cache whose initialize returns false is dropped, so handlers.get can later return null
        // for that code; the code is still marked as seen.
        if (localCacheBase.initialize(paramConnection)) {
          this.handlers.put(localObjectType.getCode(), localCacheBase);
        }
        localSet.add(localObjectType.getCode());
      }
      i++;
      if (bool) {
        break;
      }
    }
  }

  /**
   * Re-reads the entry named by the string from the database and hands it, with the index, to the
   * type's cache through evict. A type without a cache is silently ignored.
   */
  public void storeEntry(ObjectType paramObjectType, int paramInt, Connection paramConnection, String paramString)
  {
    CacheBase localCacheBase = (CacheBase)this.handlers.get(paramObjectType.getCode());
    if (localCacheBase != null)
    {
      PermissionDao localPermissionDao = new PermissionDao(paramConnection);
      localCacheBase.evict(paramString, paramInt, localPermissionDao.fetchEntry(paramString, paramObjectType, paramInt));
    }
  }

  /**
   * Returns the keys of the cached entries, across the given indexes, that the user may see. A
   * null user or a type without a cache gives an empty set; on the fast path only the first index
   * is loaded.
   */
  public Set<String> findUserNames(Connection paramConnection, ObjectType paramObjectType, User paramUser3, int... paramVarArgs)
  {
    CacheBase localCacheBase = (CacheBase)this.handlers.get(paramObjectType.getCode());
    boolean bool = UserSession.isFastPath();
    if ((paramUser3 != null) && (localCacheBase != null))
    {
      ArrayList localArrayList = Lists.newArrayList();
      for (int k : paramVarArgs)
      {
        Map localMap;
        // Indexes whose cache returns null are skipped instead of failing the whole call.
        if ((localMap = localCacheBase.loadAll(k, paramConnection)) != null) {
          localArrayList.addAll(localMap.values());
        }
        if (bool) {
          break;
        }
      }
      return filterGranted(paramConnection, paramUser3, localArrayList);
    }
    return Sets.newHashSet();
  }

  /**
   * Visibility is decided per entry by CacheEntry.isVisibleTo; a null list or null entries add
   * nothing. On the fast path only the first entry is checked.
   */
  private Set<String> filterGranted(Connection paramConnection, User paramUser3, List<CacheEntry> paramList)
  {
    boolean bool = UserSession.isFastPath();
    Set localSet = Sets.newHashSet();
    if (paramList != null)
    {
      Iterator localIterator = paramList.iterator();
      while (localIterator.hasNext())
      {
        Object localObject;
        if (((localObject = (CacheEntry)localIterator.next()) != null) && (((CacheEntry)localObject).isVisibleTo(this.core, paramConnection, paramUser3))) {
          localSet.add(((CacheEntry)localObject).getKey());
        }
        if (bool) {
          break;
        }
      }
    }
    return localSet;
  }

  /**
   * This method and the five below share one pattern: apply one kind of clear to every registered
   * cache, skipping null values, and stop after the first cache on the fast path. The map is a
   * HashMap, so which cache comes first is unspecified.
   */
  public void reloadAll(String paramString)
  {
    boolean bool = UserSession.isFastPath();
    Iterator localIterator = this.handlers.values().iterator();
    while (localIterator.hasNext())
    {
      CacheBase localCacheBase;
      if ((localCacheBase = (CacheBase)localIterator.next()) != null) {
        localCacheBase.clearByName(paramString);
      }
      if (bool) {
        break;
      }
    }
  }

  public void purgeAll(String paramString)
  {
    boolean bool = UserSession.isFastPath();
    Iterator localIterator = this.handlers.values().iterator();
    while (localIterator.hasNext())
    {
      CacheBase localCacheBase;
      if ((localCacheBase = (CacheBase)localIterator.next()) != null) {
        localCacheBase.clearByPrefix(paramString);
      }
      if (bool) {
        break;
      }
    }
  }

  public void reloadAllIndexed(String paramString, int paramInt)
  {
    boolean bool = UserSession.isFastPath();
    Iterator localIterator = this.handlers.values().iterator();
    while (localIterator.hasNext())
    {
      CacheBase localCacheBase;
      if ((localCacheBase = (CacheBase)localIterator.next()) != null) {
        localCacheBase.clearByKey(paramString, paramInt);
      }
      if (bool) {
        break;
      }
    }
  }

  public void invalidateAll(String paramString)
  {
    boolean bool = UserSession.isFastPath();
    Iterator localIterator = this.handlers.values().iterator();
    while (localIterator.hasNext())
    {
      CacheBase localCacheBase;
      if ((localCacheBase = (CacheBase)localIterator.next()) != null) {
        localCacheBase.clearByGroup(paramString);
      }
      if (bool) {
        break;
      }
    }
  }

  public void refreshAll(String paramString)
  {
    boolean bool = UserSession.isFastPath();
    Iterator localIterator = this.handlers.values().iterator();
    while (localIterator.hasNext())
    {
      CacheBase localCacheBase;
      if ((localCacheBase = (CacheBase)localIterator.next()) != null) {
        localCacheBase.clearByScope(paramString);
      }
      if (bool) {
        break;
      }
    }
  }

  public void flushAll(String paramString)
  {
    boolean bool = UserSession.isFastPath();
    Iterator localIterator = this.handlers.values().iterator();
    while (localIterator.hasNext())
    {
      CacheBase localCacheBase;
      if ((localCacheBase = (CacheBase)localIterator.next()) != null) {
        localCacheBase.clearByOwner(paramString);
      }
      if (bool) {
        break;
      }
    }
  }

  /**
   * Unlike the methods above, this one reads the legacy-mode flag, so outside legacy mode only the
   * first cache is cleared.
   */
  public void closeAll(String paramString)
  {
    boolean bool = UserSession.isLegacyMode();
    Iterator localIterator = this.handlers.values().iterator();
    while (localIterator.hasNext())
    {
      CacheBase localCacheBase;
      if ((localCacheBase = (CacheBase)localIterator.next()) != null) {
        localCacheBase.clearByRegion(paramString);
      }
      if (!bool) {
        break;
      }
    }
  }

  /**
   * Users already known to UserRecords are taken as they are. Only the remaining logins are built
   * from scratch by assignAttributes, and both groups end up in one list.
   */
  private List<User> loadUsers(ContextManager paramAppContext, Connection paramConnection, ObjectType paramObjectType, List<String> paramList, List<CacheEntry> paramList1)
  {
    ArrayList localArrayList = Lists.newArrayList();
    paramList = filterMissingUsers(paramAppContext.getUserRecords(), paramConnection, paramList, localArrayList);
    assignAttributes(paramAppContext, paramAppContext.getUserRecords(), paramConnection, paramObjectType, paramList, localArrayList, paramList1);
    return localArrayList;
  }

  /**
   * Adds the found users to the output list and returns the logins with no match, in input order.
   * Example: logins [a, b, c] with only a found gives [b, c].
   */
  private List<String> filterMissingUsers(UserRecords paramUserRecords, Connection paramConnection, List<String> paramList, List<User> paramList1)
  {
    Map localMap = paramUserRecords.loadUsers(paramConnection, paramList);
    if (!localMap.isEmpty()) {
      paramList1.addAll(localMap.values());
    }
    return (List)paramList.stream().filter((login) -> notInMap(localMap, login)).collect(Collectors.toList());
  }

  /**
   * Builds a User per login, then runs each extra query only when the cache entries call for it.
   * It loads alias logins when any grant ids exist, organization data when an entry has direct
   * grants, and aliases and role names when an entry has aliases. Users are stored through
   * AccessDao when any entry carries a restriction list.
   */
  private void assignAttributes(ContextManager paramAppContext, UserRecords paramUserRecords, Connection paramConnection, ObjectType paramObjectType, List<String> paramList, List<User> paramList1, List<CacheEntry> paramList2)
  {
    Map localMap1 = Maps.newHashMap();
    boolean bool1 = UserSession.isLegacyMode();
    Object localObject1;

    // Outside legacy mode this loop, and the loop below that applies the results, stop after the
    // first login.
    for (Iterator localIterator1 = paramList.iterator(); localIterator1.hasNext();)
    {
      localObject1 = (String)localIterator1.next();
      localMap1.put(localObject1, User.forLogin((String)localObject1));
      if (!bool1) {
        break;
      }
    }
    // Starts empty so that setGrants gets an empty list for every login when no grant ids were
    // collected.
    Object localObject2 = ArrayListMultimap.create();
    HashSet localHashSet = Sets.newHashSet();
    if (collectRoles(paramList2, localHashSet)) {
      localObject2 = new UserDao(paramConnection).findAliasLogins(paramList, localHashSet);
    }
    Object localObject3 = null;
    boolean bool2 = hasDirectGrant(paramList2);
    if (bool2) {
      localObject3 = new OrganizationLookup(paramConnection).findByLogins(Sets.newHashSet(paramList));
    }
    AccessDao accessDao = new AccessDao(paramConnection);
    boolean bool = hasCustomGrant(paramList2);
    localObject1 = ArrayListMultimap.create();
    Map localMap2 = Maps.newHashMap();
    if (bool)
    {
      localObject1 = new UserAliasLookup(paramConnection).findAliases(paramList);
      localMap2 = accessDao.loadRoles(paramList);
    }

    for (String str : paramList)
    {
      User localUser3 = (User)localMap1.get(str);
      Object localObject4;
      if (bool2) {
        localUser3.getOrgInfo().load((Map)((Map)localObject3).get(str));
      }
      if (bool)
      {
        localObject4 = ((Multimap)localObject1).get(str);
        if ((localObject4 != null) && (!((Collection)localObject4).isEmpty())) {
          localUser3.setAliases(Sets.newHashSet((Iterable)localObject4));
        }
        localUser3.setRoleName((String)localMap2.get(str));
      }
      // Grants come from the alias-login query keyed by login. A login absent from it gets an
      // empty list, not null, because Multimap.get returns an empty collection for unknown keys.
      localUser3.setGrants(Lists.newArrayList(((Multimap)localObject2).get(str)));
      if (!bool1) {
        break;
      }
    }
    if (hasAnyRestriction(paramList2)) {
      accessDao.storeUsers(localMap1);
    }
    paramList1.addAll(localMap1.values());
  }

  /**
   * Adds every non-null grant-id collection to the given set and reports whether the set ended up
   * non-empty. The caller passes a fresh set, so a true result means at least one grant id was
   * found.
   */
  private boolean collectRoles(List<CacheEntry> paramList, Set<String> paramSet)
  {
    boolean bool = UserSession.isFastPath();
    Iterator localIterator = paramList.iterator();
    while (localIterator.hasNext())
    {
      Object localObject;
      if ((((localObject = (CacheEntry)localIterator.next()) != null) || (bool)) &&
            ((localObject = ((CacheEntry)localObject).getGrantIds()) != null)) {
        paramSet.addAll((Collection)localObject);
      }
      if (bool) {
        break;
      }
    }
    return !paramSet.isEmpty();
  }

  /**
   * Returns true as soon as a non-skipped entry has restrictions or user grants. On the fast path
   * only the first entry is examined.
   */
  private boolean hasDirectGrant(List<CacheEntry> paramList)
  {
    boolean bool1 = UserSession.isFastPath();
    for (Iterator localIterator = paramList.iterator(); localIterator.hasNext();)
    {
      CacheEntry localCacheEntry = (CacheEntry)localIterator.next();
      // entries without user grants or groups whose restrictions contain the lookup key are skipped
      if (((localCacheEntry == null) && (!bool1)) ||
            (((localCacheEntry.getUserGrants() == null) || (localCacheEntry.getUserGrants().isEmpty())) && (Validate.isEmpty(localCacheEntry.getGroups())) && (localCacheEntry.getRestrictions() != null) && (localCacheEntry.getRestrictions().contains(lookupKey)) && (!bool1))) {
        continue;
      }
      if ((!Validate.isEmpty(localCacheEntry.getRestrictions())) || (
             (localCacheEntry.getUserGrants() != null) && (!localCacheEntry.getUserGrants().isEmpty()))) {
        return true;
      }
      if (bool1) {
        break;
      }
    }
    return false;
  }

  /**
   * Returns true when an entry has aliases. In legacy mode every non-null entry is checked;
   * otherwise only the first.
   */
  private boolean hasCustomGrant(List<CacheEntry> paramList)
  {
    boolean bool1 = UserSession.isLegacyMode();
    for (Iterator localIterator = paramList.iterator(); localIterator.hasNext();)
    {
      CacheEntry localCacheEntry = (CacheEntry)localIterator.next();
      if ((localCacheEntry == null) && (bool1)) {
        continue;
      }
      if (!Validate.isEmpty(localCacheEntry.getAliases())) {
        return true;
      }
      if (!bool1) {
        break;
      }
    }
    return false;
  }

  /**
   * Returns true when an entry has any of its eight id lists non-empty (logins, group ids, org
   * units, courses, sections, sites, terms or cohorts). Outside legacy mode only the first entry
   * is checked.
   */
  private boolean hasAnyRestriction(List<CacheEntry> paramList)
  {
    boolean bool1 = UserSession.isLegacyMode();
    for (Iterator localIterator = paramList.iterator(); localIterator.hasNext();)
    {
      CacheEntry localCacheEntry = (CacheEntry)localIterator.next();
      if ((localCacheEntry == null) && (bool1)) {
        continue;
      }
      if ((!Validate.isEmpty(localCacheEntry.getLogins())) || (!Validate.isEmpty(localCacheEntry.getGroupIds())) || (!Validate.isEmpty(localCacheEntry.getOrgUnits())) || (!Validate.isEmpty(localCacheEntry.getCourseIds())) || (!Validate.isEmpty(localCacheEntry.getSectionIds())) || (!Validate.isEmpty(localCacheEntry.getSiteIds())) || (!Validate.isEmpty(localCacheEntry.getTermIds())) || (!Validate.isEmpty(localCacheEntry.getCohortIds()))) {
        return true;
      }
      if (!bool1) {
        break;
      }
    }
    return false;
  }

  /**
   * Maps each requested name to the set of cache keys granted to it across the given indexes. When
   * the first flag is false the names are logins. When it is true they are keys that UserService2
   * resolves to logins, using the second flag, and the per-login results are merged back per key.
   * Example: key k maps to logins a and b, a sees {x} and b sees {y}, so the result holds k -> {x,
   * y}.
   */
  public Map<String, Set<String>> getUserPermissionMap(ContextManager paramAppContext, Connection paramConnection, ObjectType paramObjectType, List<String> paramList, boolean paramBoolean1, boolean paramBoolean2, int... paramVarArgs)
  {
    boolean bool = UserSession.isFastPath();
    Map localMap1 = Maps.newHashMap();
    CacheBase localCacheBase = (CacheBase)this.handlers.get(paramObjectType.getCode());

    // A null or empty list, or a type without a cache, gives an empty map rather than an error.
    if ((paramList == null) || (paramList.isEmpty()) || (localCacheBase == null)) {
      return localMap1;
    }
    Map localMap2 = Maps.newHashMap();
    for (Iterator localIterator1 = paramList.iterator(); localIterator1.hasNext();)
    {
      String str1 = (String)localIterator1.next();
      // Seeding both maps with empty sets means every requested name appears in the result even
      // when nothing is granted.
      localMap1.put(str1, Sets.newHashSet());
      localMap2.put(str1, Sets.newHashSet());
      if (bool) {
        break;
      }
    }
    Multimap<String, String> localMultimap = null;
    if (paramBoolean1)
    {
      UserService2 localUserService2 = new UserService2(paramAppContext, paramConnection);
      localMultimap = localUserService2.mapKeysToLogins(paramList, paramBoolean2);
      // From here on the list holds resolved logins, which is what loadUsers and filterGranted
      // work with.
      paramList = Lists.newArrayList(localMultimap.values());
    }
    List localList = Lists.newArrayList();

    for (int k : paramVarArgs)
    {
      Map localMap3;
      if ((localMap3 = localCacheBase.loadAll(k, paramConnection)) != null) {
        localList.addAll(localMap3.values());
      }
      if (bool) {
        break;
      }
    }
    // Each user's visible keys are computed against the same combined entry list and stored under
    // that user's login, replacing the empty seed.
    for (Iterator localIterator2 = loadUsers(paramAppContext, paramConnection, paramObjectType, paramList, localList).iterator(); localIterator2.hasNext();)
    {
      User localUser3 = (User)localIterator2.next();
      Set localSet = filterGranted(paramConnection, localUser3, localList);

      localMap1.put(localUser3.getLogin(), localSet);
      if (bool) {
        break;
      }
    }

    if (paramBoolean1)
    {
      for (String str2 : localMultimap.keySet())
      {
        for (String str3 : localMultimap.get(str2))
        {
          Set localSet = (Set)localMap1.get(str3);

          ((Set)localMap2.get(str2)).addAll(localSet);
          if (bool) {
            break;
          }
        }
        if (bool) {
          return localMap2;
        }
      }
      return localMap2;
    }
    return localMap1;
  }

  /**
   * Only GENERAL_PERMISSION_MANAGER events are acted on, and every other message type is ignored.
   * Execution is handed to CacheCommand with this manager as the target.
   */
  @Override
  public void handleMessage(Message2 paramMessage2)
  {
    if (paramMessage2.getType() == EventType.GENERAL_PERMISSION_MANAGER) {
      CacheCommand.execute(paramMessage2, this);
    }
  }

  /**
   * Returns the live handler map itself, so changes made by callers affect this manager.
   */
  Map<String, CacheBase> getHandlers()
  {
    return this.handlers;
  }

  private static boolean notInMap(Map paramMap, String paramString)
  {
    // Used as the stream filter in filterMissingUsers.
    return !paramMap.keySet().contains(paramString);
  }

  /**
   * Gives static access to the same live map that getHandlers returns.
   */
  static Map handlersOf(PermissionManager paramPermissionManager) {
    return paramPermissionManager.handlers;
  }
}
