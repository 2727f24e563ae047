/*
 * Row callback that turns each role query row into an AnalyticsRole and stores it in the shared
 * map under the key from column 1. Each entry is a RoleRecord that also carries the role's code
 * and scope from columns 2 and 3, and the role name comes from column 4 or 5.
 */
package com.lorlator.appl.analytics;

import com.lorlator.appl.analyticssync.AnalyticsSync;
import com.lorlator.appl.analyticssync.RoleRecord;
import com.lorlator.hierarchy.RowCallback;
import com.netdimensions.analyticsuser.AnalyticsRole;
import com.netdimensions.analyticsuser.ObjectFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

class RoleRowProcessor implements RowCallback {
   final ObjectFactory factory;
   final Map rows;
   final AnalyticsSync owner;

   RoleRowProcessor(AnalyticsSync owner, ObjectFactory factory, Map rows) {
      this.owner = owner;
      this.factory = factory;
      this.rows = rows;
   }

   @Override
   public final void processRow(ResultSet row) throws SQLException {
      String roleKey = row.getString(1);
      String roleCode = row.getString(2);
      int[] flags = ControlFlags.current();
      String roleScope = row.getString(3);
      AnalyticsRole role = this.factory.createAnalyticsRole();
      if(row.getString(6) == null) {
         role.setRoleName(row.getString(4));
         if(flags == null) {
            role.setRoleName(row.getString(5));
         }
      } else {
         // A non-null column 6 makes the name come from column 5.
         role.setRoleName(row.getString(5));
      }

      // A later row with the same key replaces the earlier record.
      this.rows.put(roleKey, new RoleRecord(role, roleCode, roleScope));
   }
}
