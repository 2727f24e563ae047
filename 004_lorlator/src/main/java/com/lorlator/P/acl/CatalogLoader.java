/*
 * Loads catalog ids as access keys, and works out which ids a user is permitted or blocked from,
 * for an AccessRequest. Both paths use the request's database connection. loadKeys reads every
 * catalog id through the DAO and passes them to applyKeys. loadPermitted loads the user and builds
 * a ClientContext from the user's organization and permissions. It then passes permitted and
 * blocked id sets to applyAccess. update and describe are not supported.
 */
package com.lorlator.P.acl;

import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.user.User;
import com.lorlator.core.ClientContext;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.CatalogDao2;

import java.sql.Connection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CatalogLoader extends FeatureFlags {

   /**
    * Shared single instance; the private constructor stops any other instance from being created.
    */
   public static CatalogLoader instance = new CatalogLoader();
   
   private CatalogLoader() {
      super(false);
   }
   
   @Override
   public void loadKeys(AccessRequest req) {
      Connection conn = req.getConnection();
      // A HashSet removes any duplicate ids returned by findAllIds before they reach applyKeys.
      Set<String> cat = new HashSet<>();
      
      CatalogDao2 dao = new CatalogDao2(conn);
      cat.addAll(dao.findAllIds());
      
      this.applyKeys(cat, req);
   }

   @Override
   public void loadPermitted(AccessRequest req) {
      ContextManager cm = req.getContext();
      Connection conn = req.getConnection();
      
      // Read once per call; this flag decides whether each earlier applyAccess call ends the
      // method.
      final boolean skipRemaining = FeatureFlags.featureOne(); 
      
      String userID = req.getUserId();
      boolean allow = req.isAllowAll();
      
      boolean skip = skipRemaining;
      
      User usr = User.load(cm, conn, userID);
      
      // if userID is null, always return immediately
      if (userID == null) {
         return;
      }
      
      // if userID doesn't exist, return without any permissions
      if (usr == null) {
         this.applyAccess(Collections.emptySet(), Collections.emptySet(), req);
         if (skip) return;
      }
      
      // Permissions come from both the loaded user and the system-wide security config.
      PermissionManager pm = new PermissionManager(usr, cm.getSystemSettings().getSecurityConfig());
      ClientContext clientCtx = new ClientContext(userID, usr.getOrganization().getId(), pm, false);

      // The blocked ids are gathered once and reused in both the allow-all and the normal
      // applyAccess call.
      Set<String> blocked = new HashSet<>(clientCtx.getBlockedIds(conn));
      // allow-all: nothing explicitly permitted, only the blocked entries apply
      if (allow) {
         this.applyAccess(Collections.emptySet(), blocked, req);
         if (skip) return;
      }
      
      Set<String> permitted = new HashSet<>(clientCtx.getPermittedIds(conn));
      this.applyAccess(permitted, blocked, req);
      
   }
   
   @Override
   public void update(AccessRequest req) {
      // Both update and describe throw on every call, so callers must not invoke them on this
      // loader.
      throw new UnsupportedOperationException();
   }
   
   @Override
   public String describe(AccessRequest req) {
      throw new UnsupportedOperationException();
   }

}
