/*
 * Row callback that turns each result-set row into an AnalyticsRole wrapped in a RoleRecord,
 * stored in the shared map under the key from column 1; a later row with the same key replaces the
 * earlier record.
 */
package com.lorlator.appl.usersync;

import com.lorlator.appl.analyticssync.AnalyticsSync;
import com.lorlator.appl.analyticssync.RoleRecord;
import com.lorlator.db.RowProcessor;
import com.netdimensions.analyticsuser.AnalyticsRole;
import com.netdimensions.analyticsuser.ObjectFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

class RoleRowHandler implements RowProcessor {
    final ObjectFactory objectFactory;
    final Map rolesByKey;
    final AnalyticsSync owner;

    RoleRowHandler(AnalyticsSync owner, ObjectFactory objectFactory, Map rolesByKey) {
        this.owner = owner;
        this.objectFactory = objectFactory;
        this.rolesByKey = rolesByKey;
    }

    @Override
    public final void processRow(ResultSet set) throws SQLException {
        boolean primaryFlag = RuntimeFlags.primary();
        String roleKey = set.getString(1);
        String firstValue = set.getString(2);
        String secondValue = set.getString(3);
        AnalyticsRole role = this.objectFactory.createAnalyticsRole();
        boolean nameSet = false;
        // The name comes from column 4 only when column 6 is null and the primary flag is true.
        // Otherwise column 5 is used, overwriting column 4's name if it was set. For example, with
        // column 6 null and the flag false, the role still ends up named from column 5.
        if (set.getString(6) == null) {
            role.setRoleName(set.getString(4));
            nameSet = primaryFlag;
        }

        if (!nameSet) {
            role.setRoleName(set.getString(5));
        }
        this.rolesByKey.put(roleKey, new RoleRecord(role, firstValue, secondValue));
    }
}
