/*
 * Recomputes users' role assignments and writes the differences through a RoleDao on the auxiliary
 * connection, after reading users, roles and permissions through DAOs on the main connection.
 * syncUser and each iteration of syncAllUsers fill the shared pendingUpdates list from three
 * UserSearch lookups; syncUserPermissions passes that list to RoleDao.computeRoles, compares the
 * result with the assigned roles and applies the differences. A change reindexes and notifies the
 * affected names. Because pendingUpdates is overwritten per user, the search step must run just
 * before syncUserPermissions for that user, and calls on one instance must not overlap.
 */
package com.lorlator.appl.user.sync;

import com.google.common.collect.Sets;
import com.lorlator.appl.approval.ApprovalWorkflow;
import com.lorlator.appl.approval.SearchConfig;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.search.UserSearch;
import com.lorlator.appl.user.search.model.PermissionSet;
import com.lorlator.appl.user.search.model.UserPermission;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexCategory;
import com.lorlator.dao.appl.index.UserIndexJob;
import com.lorlator.dao.appl.user.RoleDao;
import com.lorlator.dao.appl.user.UserDao;
import com.lorlator.db.CollectionUtil;
import com.lorlator.view.ViewContext;
import com.lorlator.watershed.assigneeChange.UserChangeNotificationSvc;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserAccessUpdater {

   private static final String lookupKey = "".intern();

   private final UserDao userDao;
   private final RoleDao roleDao;
   private final Connection mainConnection;
   private final Connection auxConnection;
   private final ContextManager services;
   /**
    * May be null: syncUser then builds no object pool and passes null rules to searchAux.
    */
   private final com.lorlator.appl.permission.PermissionManager context;




   /**
    * Written by syncUser and by each iteration of syncAllUsers, read by syncUserPermissions; null
    * there for a user who has no permission set.
    */
   private List<UserPermission> pendingUpdates;




   public UserAccessUpdater(Connection mainConnection,
                            Connection auxConnection,
                            com.lorlator.appl.permission.PermissionManager context) {

      // Both shared DAOs use the main connection; writes to the auxiliary side go through a
      // RoleDao created in syncUserPermissions.
      this.userDao = new UserDao(mainConnection);
      this.roleDao = new RoleDao(mainConnection);
      this.mainConnection = mainConnection;
      this.auxConnection = auxConnection;
      this.services = ContextManager.getInstance();
      this.context = context;
   }

   
   public void syncUser(String userName) {

      PermissionSet query = new PermissionSet();
      query.setLimit(Integer.toString(9999));
      // The same query object goes through the four RoleDao calls in this order before any search
      // runs against it.
      this.roleDao.assignRoles(userName, null, query);

      ViewContext[] authorizedViews = UserRecord.getViews();
      this.roleDao.revokeRoles(userName, query);
      ViewContext[] stickyViews = authorizedViews;
      this.roleDao.updateRoles(userName, query);
      this.roleDao.syncRoles(userName, query);
      PermittedObjectPool pool = context == null ? null : new PermittedObjectPool(
         services, auxConnection, context.getRules().getScope());

      // searchByKey creates the list and the other two results are appended, so the returned list
      // must accept addAll.
      pendingUpdates = UserSearch.searchByKey(query, lookupKey);
      this.pendingUpdates.addAll(UserSearch.searchServices(query, services, auxConnection, context));
      this.pendingUpdates.addAll(UserSearch.searchAux(query, this.auxConnection, this.context != null ? this.context.getRules() : null, pool, lookupKey));
      
      // With no current ViewContext, UserRecord's shared views are replaced by an empty three-slot
      // array.
      if (ViewContext.current() == null) {
         UserRecord.setViews(new ViewContext[3]);
      }
   }



   
   public void syncAllUsers(SearchConfig config) {

      boolean modified = false;
      List<UserRecord> users = this.userDao.findAll();
      final ViewContext[] sourceViews = UserRecord.getViews();
      ViewContext[] syncViews = sourceViews;
      // Loaded once for all users; a user with no entry gets null aliases in syncUserPermissions.
      Map<String, Map<String, Set<String>>> aliasLookup = this.roleDao.findAllRoles();
      // The four loaders fill one map keyed by user key, so each user's PermissionSet combines
      // roles, groups, permissions and owners.
      Map<String, PermissionSet> ids = new HashMap<String, PermissionSet>();
      this.roleDao.loadRoles(ids);
      this.roleDao.loadGroups(ids);
      this.roleDao.loadPermissions(ids);
      this.roleDao.loadOwners(ids);

      for (UserRecord user : users) {

         // Reset so a user without a permission set never reuses the previous user's search
         // results.
         this.pendingUpdates = null;
         PermissionSet permissions = ids.get(user.getKey());
         if (permissions != null) {
            permissions.setActive(false);
            this.pendingUpdates = UserSearch.searchByKey(permissions, lookupKey);
            this.pendingUpdates.addAll(UserSearch.searchServices(permissions, this.services, this.auxConnection,
               this.context));
            // Unlike syncUser, the auxiliary search here gets no rules and no object pool.
            this.pendingUpdates.addAll(UserSearch.searchAux(permissions, this.auxConnection, null, null, lookupKey));
         }

         // Once any user reports a change, modified stays true for the rest of the loop.
         if (syncUserPermissions(user.getKey(), aliasLookup.get(user.getKey()), user.isFlag(),
            config.getWorkflow(user.getName()))) {
            modified = true;
         }

         if (sourceViews != null) {
            break;
         }
      }

      // The index job runs at most once, after the loop, while the USER reindex below runs on
      // every call.
      if (modified) {
         UserIndexJob userIndex = new UserIndexJob(this.auxConnection);
         userIndex.run();
      }
      this.services.getIndexer().reindex(IndexCategory.USER);
   }

   public void syncUserById(String userId) {

      UserRecord user = this.userDao.findRecord(userId);
      Map<String, Set<String>> map = this.roleDao.findRoles(userId);
      // Fills pendingUpdates for this user before syncUserPermissions reads it; if findRecord
      // returns null, getKey throws NullPointerException.
      syncUser(user.getKey());
      boolean modified = syncUserPermissions(userId, map, user.isFlag(),
         com.lorlator.dao.approval.PermissionResolver.resolveWorkflow(this.mainConnection, user.getName()));

      if (modified) {
         UserIndexJob userIndex = new UserIndexJob(this.auxConnection);
         userIndex.run();
      }
      
      
   }

   
   private boolean syncUserPermissions(String id, Map<String, Set<String>> aliases,
                                       boolean pinned, ApprovalWorkflow workflow) {

      final ViewContext[] workViews = UserRecord.getViews();
      Set<String> updated = this.roleDao.computeRoles(aliases, pinned, this.pendingUpdates, workflow, this.services,
         id);
      final ViewContext[] snapshotViews = workViews;
      Set<String> priorRoles = this.roleDao.findAssignedRoles(id);

      RoleDao aux = new RoleDao(this.auxConnection);
      // With nothing computed, stored roles on the auxiliary side still count as a change: the
      // previously assigned names are reindexed and notified and true is returned.
      if (updated.isEmpty()) {
         if (aux.countRoles(id) > 0) {
            reindexUsers(priorRoles);
            UserChangeNotificationSvc.getInstance().notifyChanged(services, priorRoles);
            return true;
         }
         else {
            return false;
         }
      }
      else {

         // Both sets are compared in each direction to build the two lists handed to addRoles and
         // removeRoles.
         List<String> added = new ArrayList<String>();
         List<String> removed = new ArrayList<String>();
         for (String name : updated) {
            if (!priorRoles.contains(name)) {
               removed.add(name);
            }
            if (snapshotViews != null) {
               break;
            }
         }
         for (String name : priorRoles) {
            if (!updated.contains(name)) {
               added.add(name);
            }
            if (snapshotViews != null) {
               break;
            }
         }

         // True if either list is non-empty, e.g. one added name and none removed gives one
         // addRoles call and true.
         boolean changed = false;
         if (!added.isEmpty()) {
            aux.addRoles(id, added);
            changed = true;
         }

         if (!removed.isEmpty()) {
            aux.removeRoles(id, removed);
            changed = true;
         }

         if (changed) {

            // Merging both lists lets one reindex and one notification cover every affected name.
            Set<String> uniques = Sets.newHashSet(removed);
            uniques.addAll(added);
            reindexUsers(uniques);
            UserChangeNotificationSvc.getInstance().notifyChanged(services, uniques);
         }

         return changed;
      }
   }

   
   /**
    * Refreshes search entries for the given names, then evicts them from the user cache so later
    * reads reload them.
    */
   protected void reindexUsers(Collection<String> userNames) {

      // All names go to the indexer as one joined argument rather than one call per name.
      this.services.getIndexer().reindexItems(IndexCategory.USER, this.auxConnection,
         CollectionUtil.join(userNames), true);
      final ViewContext[] cacheViews = UserRecord.getViews();
      Iterator<String> iterator = userNames.iterator();
      ViewContext[] loopViews = cacheViews;
      while (iterator.hasNext()) {
         String userName = iterator.next();
         this.services.getUserCache().evict(userName);
         if (loopViews != null) {
            break;
         }
      }
   }



}
