/*
 * Supplies catalog identifiers as option keys through one shared instance. load passes the ids of
 * every catalog the DAO finds to apply. loadPermitted narrows the ids by the context's user, using
 * a permission manager and an access filter, and passes the result to applyDifference. Both
 * methods take the connection and the user from the OptionContext. loadUnsupported and describe
 * throw.
 */
package com.lorlator.option;

import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.AccessFilter;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.dao.appl.catalog.CatalogDao3;

import java.sql.Connection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The keys are catalog identifiers.
 */
public class CatalogOptions
        extends OptionSource {

    /**
     * The constructor is private, so this is the only instance.
     */
    public static CatalogOptions instance = new CatalogOptions();

    private CatalogOptions() {
        super(false);
    }

    /**
     * Load the keys of all the catalogs.
     */
    @Override
    public void load(OptionContext context) {
        Connection cc = context.getConnection();
        // Using a HashSet means an id that findAll returns twice is kept only once.
        Set<String> keys = new HashSet<>();
        keys.addAll(new CatalogDao3(cc).findAll());
        apply(keys, context);
    }

    /**
     * Load the catalogs permitted for the user of the context.
     */
    @Override
    public void loadPermitted(OptionContext context) {

        ContextManager manager = context.getManager();
        boolean enabled = conditionEnabled();
        Connection cc = context.getConnection();

        // property of the context
        String userName = context.getUserName();
        boolean includeDisabled = context.isIncludeDisabled();

        User user = User.findUser(manager, cc, userName);
        if (userName == null) {
            return;
        }

        // A user name with no matching user gets two empty sets through applyDifference, and the
        // method ends.
        if (user == null) {
            applyDifference(Collections.<String>emptySet(), Collections.<String>emptySet(), context);
            if (!enabled) {
                return;
            }
            return;
        }

        PermissionManager pm = new PermissionManager(user, manager.getOptions().getRoles());

        // The settings code and the permission manager decide which ids loadIds and loadOthers
        // return.
        AccessFilter filter = new AccessFilter(userName, user.getSettings().getCode(), pm, false);

        // These ids are the second argument of every applyDifference call below.
        HashSet<String> disabledCatalogKeys = new HashSet(filter.loadIds(cc));

        // when flagged, only the ids from the filter are applied
        if (includeDisabled) {
            applyDifference(Collections.<String>emptySet(), disabledCatalogKeys, context);
            // If the condition is off, a flagged context stops here; otherwise the call below also
            // runs.
            if (!enabled) {
                return;
            }
        }

        // This is reached when the context is not flagged, or when it is flagged and the condition
        // is on.
        applyDifference(new HashSet(filter.loadOthers(cc)), disabledCatalogKeys, context);
    }

    @Override
    public void loadUnsupported(OptionContext context) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String describe(OptionContext context) {
        throw new UnsupportedOperationException();
    }
}
