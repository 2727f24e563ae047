/*
 * Recomputes which ids a user should be assigned and writes only the difference to the database.
 * For one user, syncUser loads the entry and its current assignments, reloadUser rebuilds the
 * criteria list into the shared assignments field, and updateAssignments compares the computed set
 * with the stored ids. updateAssignments then adds and removes rows, reindexes the affected ids,
 * evicts them from the user cache and sends a change notification. syncAllUsers does the same in
 * bulk from preloaded maps, refreshes the user cache once if anything changed, and always rebuilds
 * the whole USER index. The assignments field carries state between these calls, so it must be
 * filled before updateAssignments runs.
 */
package com.lorlator.appl.user.update;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.appl.matching.Catalog;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.search.CriteriaItemFactory;
import com.lorlator.appl.user.search2.CriteriaItem;
import com.lorlator.appl.user.search2.UserSearchCriteria;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.access.AccessCheckerFactory;
import com.lorlator.dao.appl.cache.UserCacheRefresher;
import com.lorlator.dao.appl.rows.AssignmentDao;
import com.lorlator.dao.appl.rows.UserDao;
import com.lorlator.db.IdFormatter;
import com.lorlator.view.ViewContext;
import com.lorlator.watershed.assigneeChange.UserChangeNotificationSvc;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserAssignmentSync {
    private final UserDao userDao;
    private final AssignmentDao assignmentDao;
    /**
     * Shared by the permitted pool, the access checker factory, the cache refresher and the
     * reindex calls. This class never closes it.
     */
    private Connection connection;
    private ContextManager services;
    /**
     * May be null. reloadUser then passes a null permission and a null permitted pool to the
     * factory.
     */
    private PermissionChecker permissions;
    /**
     * Criteria items for the user currently being processed. Set by reloadUser or by the loop in
     * syncAllUsers, and read by updateAssignments through computeAssignments. It is null in
     * syncAllUsers for a user who has no criteria.
     */
    private List<CriteriaItem> assignments;

    public UserAssignmentSync(UserDao paramUserDao, AssignmentDao paramAssignmentDao, Connection paramConnection, ContextManager paramAppContext, PermissionChecker paramPermissionChecker) {
        this.userDao = paramUserDao;
        this.assignmentDao = paramAssignmentDao;
        this.connection = paramConnection;
        this.services = paramAppContext;
        this.permissions = paramPermissionChecker;
    }

    /**
     * Builds the criteria list for one user. It gathers user, group, role and org criteria into
     * one UserSearchCriteria, then turns it into assignments, adding permission-derived items and
     * permitted-pool items.
     */
    public void reloadUser(String paramString, boolean paramBoolean) {
        UserSearchCriteria localUserSearchCriteria = new UserSearchCriteria();

        localUserSearchCriteria.setCity(Integer.toString(9999));

        // All four loaders below write into the same criteria object before it is converted.
        this.assignmentDao.loadUserCriteria(paramString, null, localUserSearchCriteria);

        UserGroupEntry.getFlags();

        this.assignmentDao.loadUserGroupCriteria(paramString, localUserSearchCriteria);

        this.assignmentDao.loadUserRoleCriteria(paramString, localUserSearchCriteria);

        this.assignmentDao.loadUserOrgCriteria(paramString, localUserSearchCriteria);

        // Built only when a permission checker exists; otherwise null goes to fromPermittedPool
        // below.
        PermittedObjectPool localPermittedObjectPool = this.permissions == null ? null : new PermittedObjectPool(this.services, this.connection, this.permissions.getPermission().getObjectIds());

        // The list returned here must accept addAll, because the next two calls append to it.
        this.assignments = CriteriaItemFactory.fromCriteria(localUserSearchCriteria, text);

        this.assignments.addAll(CriteriaItemFactory.fromPermissions(localUserSearchCriteria, this.services, this.connection, this.permissions));

        this.assignments.addAll(CriteriaItemFactory.fromPermittedPool(localUserSearchCriteria, this.connection, this.permissions == null ? null : this.permissions.getPermission(), localPermittedObjectPool, text));

        if (ViewContext.current() != null)
            UserGroupEntry.setFlags(new int[5]);
    }

    /**
     * Bulk path. It loads all entries, all current assignments keyed by user id, and all criteria
     * into one map keyed by user id. It then calls updateAssignments for each entry, using an
     * AccessChecker taken from the catalog for that entry's scope.
     */
    public void syncAllUsers(Catalog paramCatalog) {
        boolean bool1 = false;

        List localList = this.userDao.getAllEntries();

        Map localMap1 = this.assignmentDao.getAllAssignments();

        int[] arrayOfInt = UserGroupEntry.getFlags();

        Map localMap2 = Maps.newHashMap();

        // The four loaders fill localMap2. A user with no key in it gets null assignments.
        this.assignmentDao.loadAllCriteria(localMap2);

        this.assignmentDao.loadAllGroupCriteria(localMap2);

        this.assignmentDao.loadAllRoleCriteria(localMap2);

        this.assignmentDao.loadAllOrgCriteria(localMap2);

        Iterator localIterator = localList.iterator();
        while (localIterator.hasNext()) {
            UserGroupEntry localUserGroupEntry = (UserGroupEntry) localIterator.next();

            // Reset for each user, so a user without criteria never reuses the previous user's
            // list.
            this.assignments = null;

            UserSearchCriteria localUserSearchCriteria = (UserSearchCriteria) localMap2.get(localUserGroupEntry.getUserId());

            if (localUserSearchCriteria != null) {
                localUserSearchCriteria.setFlagged(false);

                this.assignments = CriteriaItemFactory.fromCriteria(localUserSearchCriteria, text);

                this.assignments.addAll(CriteriaItemFactory.fromPermissions(localUserSearchCriteria, this.services, this.connection, this.permissions));

                // Unlike reloadUser, no permission object or permitted pool is passed here.
                this.assignments.addAll(CriteriaItemFactory.fromPermittedPool(localUserSearchCriteria, this.connection, null, null, text));
            }

            // If localMap1 has no entry for the user, a null map reaches computeAssignments.
            if (updateAssignments(localUserGroupEntry.getUserId(), (Map) localMap1.get(localUserGroupEntry.getUserId()), localUserGroupEntry.isActive(), paramCatalog.getAccessChecker(localUserGroupEntry.getScope())))
                bool1 = true;
            if (arrayOfInt != null)
                break;
        }
        // The cache refresh runs once after the loop instead of once per user. The USER index
        // rebuild runs whether or not anything changed.
        if (bool1)
            new UserCacheRefresher(this.connection).refresh();

        this.services.getIndexer().rebuild(IndexType.USER);
    }

    /**
     * Single-user path. It fetches the entry and current assignments, lets reloadUser replace the
     * assignments field, then builds a fresh AccessChecker for the entry's scope instead of using
     * a catalog. The cache is refreshed only when updateAssignments reports a change.
     */
    public void syncUser(String paramString) {
        UserGroupEntry localUserGroupEntry = this.userDao.getEntry(paramString);

        Map localMap = this.assignmentDao.getAssignments(paramString);

        // The id passed to reloadUser comes from the loaded entry, while the assignment lookups
        // use the argument directly.
        reloadUser(localUserGroupEntry.getUserId(), true);

        if (updateAssignments(paramString, localMap, localUserGroupEntry.isActive(), AccessCheckerFactory.create(this.connection, localUserGroupEntry.getScope())))
            new UserCacheRefresher(this.connection).refresh();
    }

    /**
     * Returns true only when rows were actually added or removed.
     */
    private boolean updateAssignments(String paramString, Map<String, Set<String>> paramMap, boolean paramBoolean, AccessChecker paramAccessChecker) {
        // The target set is derived from the current map, the active flag, the criteria items in
        // the assignments field and the access checker.
        Set localSet = this.assignmentDao.computeAssignments(paramMap, paramBoolean, this.assignments, paramAccessChecker, this.services, paramString);

        int[] arrayOfInt = UserGroupEntry.getFlags();

        Set localSet1 = this.assignmentDao.getAssignedIds(paramString);
        // An empty target means the user should hold nothing, so every stored row is removed and
        // the previously assigned ids are reindexed and notified. If no row was removed, no change
        // is reported.
        if (localSet.isEmpty()) {
            if (this.assignmentDao.removeAllAssignments(paramString) > 0) {
                reindexUsers(localSet1);

                UserChangeNotificationSvc.getInstance().notifyChanged(this.services, localSet1);

                return true;
            }
            return false;
        }

        // localList1 collects ids to remove; localList2 collects ids to add.
        List localList1 = new ArrayList();

        List localList2 = new ArrayList();
        Iterator localIterator;
        String str;
        // Example: a target of {a,b,c} and stored ids {b,d} give additions [a,c] from this loop
        // and removals [d] from the next one.
        for (localIterator = localSet.iterator(); localIterator.hasNext(); ) {
            str = (String) localIterator.next();

            if (!localSet1.contains(str)) {
                localList2.add(str);
            }
            if (arrayOfInt != null) break;
        }
        for (localIterator = localSet1.iterator(); localIterator.hasNext(); ) {
            str = (String) localIterator.next();

            if (!localSet.contains(str)) {
                localList1.add(str);
            }
            if (arrayOfInt != null) break;
        }
        int i = 0;

        if (!localList1.isEmpty()) {
            this.assignmentDao.removeAssignments(paramString, localList1);

            i = 1;
        }

        if (!localList2.isEmpty()) {
            this.assignmentDao.addAssignments(paramString, localList2);

            i = 1;
        }

        if (i != 0) {
            // Only the union of added and removed ids is reindexed and notified. Unchanged ids,
            // such as b in the example above, are left alone.
            HashSet localHashSet = Sets.newHashSet(localList2);

            localHashSet.addAll(localList1);

            reindexUsers(localHashSet);

            UserChangeNotificationSvc.getInstance().notifyChanged(this.services, localHashSet);
        }

        return i != 0;
    }

    /**
     * Reindexes the given ids in the USER index with one call, passing the id list formatted by
     * IdFormatter. It then evicts each id from the user cache so that later reads load fresh data.
     */
    protected void reindexUsers(Collection<String> paramCollection) {
        int[] arrayOfInt = UserGroupEntry.getFlags();

        this.services.getIndexer().reindex(IndexType.USER, this.connection, IdFormatter.format(paramCollection), true);

        Iterator localIterator = paramCollection.iterator();
        while (localIterator.hasNext()) {
            String str = (String) localIterator.next();

            this.services.getUserCache().evict(str);
            if (arrayOfInt != null) break;
        }
    }

    /**
     * Passed as the last argument to fromCriteria and fromPermittedPool. The static block below
     * sets it once.
     */
    private static final String text;

    // XOR-decodes the constant with a position-dependent key
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        int seed = 213;
        int state;
        if (length <= 1)
            state = 0;
        else
            state = 1;
        while (true) {
            if (state == 0) {
                int currentSeed = seed;
                char[] target = chars;
                int position = index;
                while (true) {
                    char current = target[position];
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 141;
                            break;
                        case 1:
                            key = 34;
                            break;
                        case 2:
                            key = 126;
                            break;
                        case 3:
                            key = 127;
                            break;
                        case 4:
                            key = 173;
                            break;
                        case 5:
                            key = 243;
                            break;
                        default:
                            key = 60;
                    }
                    target[position] = (char) (current ^ (currentSeed ^ key));
                    index++;
                    if (seed != 0)
                        break;
                    currentSeed = seed;
                    target = chars;
                    position = seed;
                }
                state = 1;
                continue;
            }

            // When index reaches the array length, the processed chars are interned and assigned
            // to text.
            if (limit <= index) {
                text = new String(chars).intern();
                break;
            }

            state = 0;
        }
    }
}
