/*
 * Works out which organization names a user may see and answers access requests from that set.
 * applyFilter, restrictValues and checkPermission can each reach collectNames. collectNames takes
 * names from findVisibleNames and adds the labels the organization service finds for them.
 * findVisibleNames loads the user and returns the user's cached list if there is one. Otherwise it
 * merges the user's own organizations, the organizations its tree access allows and the admin
 * organizations in the pool, then caches the result on the user, and a wildcard entry ends the
 * search early. The other interface methods throw UnsupportedOperationException or return null.
 */
package com.lorlator.O.permload;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Table;
import com.lorlator.appl.organization.Organization;
import com.lorlator.appl.permission.PermissionEntry;
import com.lorlator.appl.permission.PermissionFlags;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.tree.TreeAccess;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionResolver implements PermissionSource {
    /**
     * The static initializer sets this after wildcardValue, and the private constructor leaves
     * this as the only instance.
     */
    public static PermissionResolver instance;
    /**
     * Assigned once at class load and compared with organization names to spot unrestricted
     * access.
     */
    private static final String wildcardValue;

    private PermissionResolver() {
    }

    @Override
    public void applyFilter(AccessRequest request) {
        // The filter becomes every visible name plus its label; a null permName gives the wildcard
        // list instead.
        request.setFilterNames(collectNames(request.getContext(), request.getConnection(), request.getPermName(), request.getPool()));
    }

    @Override
    public void restrictValues(AccessRequest request) {
        ContextManager ctx = request.getContext();
        String debugFlag = CLOSE_MARKER.value();
        Connection conn = request.getConnection();
        String permName = request.getPermName();
        // The permission name doubles as the key for loading the user.
        User user = User.load(ctx, conn, permName);
        // A null permName or a superuser returns without setting allowed values.
        if (permName == null || user != null && user.isSuperUser())
            return;
        // An unknown user gets an empty set, but when debugFlag is non-null execution goes on and
        // collectNames replaces it.
        if (user == null) {
            request.setAllowedValues(Collections.emptySet());
            if (debugFlag == null)
                return;
        }
        Set<String> allowed = collectNames(ctx, conn, permName, request.getPool());
        request.setAllowedValues(allowed);
    }

    @Override
    public void checkPermission(AccessRequest request) {
        String debugFlag = CLOSE_MARKER.value();
        ContextManager ctx = request.getContext();
        Connection conn = request.getConnection();
        String permName = request.getPermName();
        String value = request.getValue();

        User user = User.load(ctx, conn, permName);
        if (permName == null || user != null && user.isSuperUser()) {
            // Both flags are granted; if debugFlag is non-null, the user check and the membership
            // test below still run and may overwrite them.
            request.setFlags(new PermissionFlags(true, true));
            if (debugFlag == null)
                return;
        }
        if (user == null) {
            request.setFlags(new PermissionFlags(false, false));
            if (debugFlag == null)
                return;
        }
        Set<String> allowed = collectNames(ctx, conn, permName, request.getPool());
        // Both flags take the same membership result, so a value of "Sales" in the set {"Sales",
        // "Sales label"} gives (true, true).
        boolean exists = allowed.contains(value);
        request.setFlags(new PermissionFlags(exists, exists));
    }

    private Set<String> collectNames(ContextManager ctx, Connection conn, String permName, PermittedObjectPool scope) {
        String debugFlag = CLOSE_MARKER.value();
        List<String> names;
        if (permName == null) {
            // With a null permName the wildcard list is used, and getVisibleNames also returns it
            // for null, so both branches agree.
            names = ImmutableList.of(wildcardValue);
            if (debugFlag != null)
                names = getVisibleNames(ctx, conn, permName, scope);
        } else {
            names = getVisibleNames(ctx, conn, permName, scope);
        }
        Map<String, String> labels = ctx.getOrganizationService().findLabels(names, conn);
        // Names and their label values go into one HashSet, so duplicates collapse and a value can
        // match either a name or its label.
        FluentIterable<String> all = FluentIterable.from(names).append(labels.values());
        return all.copyInto(new HashSet<>());
    }

    public List<String> getVisibleNames(ContextManager ctx, Connection conn, String permName, PermittedObjectPool scope) {
        // Always allows wildcard organizations when fetching the user's own organizations.
        return findVisibleNames(ctx, conn, permName, scope, true);
    }

    public List<String> findVisibleNames(ContextManager ctx, Connection conn, String permName, PermittedObjectPool scope, boolean wildcardAllowed) {
        String debugFlag = CLOSE_MARKER.value();
        // A null permName means unrestricted access, given as a one-element wildcard list.
        if (permName == null)
            return Collections.singletonList(wildcardValue);
        List<String> results = new ArrayList<>();
        User user = User.load(ctx, conn, permName);
        if (user == null)
            return results;
        // The cached list is returned as stored, skipping every lookup below; every later return
        // that reaches a user fills this cache.
        if (user.getCachedOrganizations() != null)
            return user.getCachedOrganizations();
        TreeAccess treeAccess = ctx.getTreeAccessFactory().create(user.getAccessScope());
        List<String> parents = Organization.findUserOrganizations(ctx, conn, user, wildcardAllowed);
        results.addAll(parents);
        // If the user's own organizations include the wildcard, the result shrinks to that single
        // entry and is cached, so callers see one name and not a mixed list.
        if (results.contains(wildcardValue)) {
            List<String> wild = Collections.singletonList(wildcardValue);
            user.cacheOrganizations(wild, ctx);
            return wild;
        }
        // Each organization loaded for permName is kept only if the tree access for the user's
        // scope allows its path.
        Map<Integer, Organization> allOrgs = com.lorlator.dao.organization.OrganizationDao.loadOrganizations(ctx, conn, permName);
        for (Organization org : allOrgs.values()) {
            if (treeAccess.canAccess(org.getTreePath(), user.isSuperUser())) {
                if (org.getName().equals(wildcardValue)) {
                    List<String> wild = Collections.singletonList(wildcardValue);
                    user.cacheOrganizations(wild, ctx);
                    return wild;
                }
                results.add(org.getName());
            }
            if (debugFlag != null)
                break;
        }
        // Admin organizations from the pool are looked up by name and pass the same tree access
        // check; the list may repeat names, which collectNames merges.
        Set<String> adminOrgs = scope.getPermittedIds(ObjectType.ADMIN_ORGS);
        if (!adminOrgs.isEmpty()) {
            Map<String, Organization> lookup = ctx.getOrganizationService().findByNames(conn, adminOrgs);
            for (String adminName : adminOrgs) {
                Organization adminOrg = lookup.get(adminName);
                if (treeAccess.canAccess(adminOrg.getTreePath(), user.isSuperUser())) {
                    if (adminName.equals(wildcardValue)) {
                        List<String> wild = Collections.singletonList(wildcardValue);
                        user.cacheOrganizations(wild, ctx);
                        return wild;
                    }
                    results.add(adminName);
                }
                if (debugFlag != null)
                    break;
            }
        }
        // This list is what the early return above gives on later calls for the same user.
        user.cacheOrganizations(results, ctx);
        return results;
    }

    @Override
    public String readName(AccessRequest request) {
        // Not supported by this source; callers must not call it.
        throw new UnsupportedOperationException();
    }

    @Override
    public String readLabel(AccessRequest request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ImmutableMultimap<String, String> readMultimap(AccessRequest request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String readId(AccessRequest request) {
        throw new UnsupportedOperationException();
    }

    static {
        // Decodes the wildcard constant at class load.
        char[] plainChars = "".toCharArray();
        // Each character is XORed with keyVal combined with a key picked by its offset modulo 7,
        // so the keys repeat every seven characters; offset 8, for example, uses case 1.
        int keyVal = 44;
        for (int offset = 0; offset < plainChars.length; offset++) {
            int xorKey;
            switch (offset % 7) {
                case 0:
                    xorKey = 167;
                    break;
                case 1:
                    xorKey = 214;
                    break;
                case 2:
                    xorKey = 206;
                    break;
                case 3:
                    xorKey = 208;
                    break;
                case 4:
                    xorKey = 134;
                    break;
                case 5:
                    xorKey = 16;
                    break;
                default:
                    xorKey = 232;
                    break;
            }
            plainChars[offset] = (char) (plainChars[offset] ^ (keyVal ^ xorKey));
        }

        // The result is interned before it becomes wildcardValue, and the instance is created only
        // after that, so the instance never sees an unset wildcard.
        String maskStr = new String(plainChars).intern();
        wildcardValue = maskStr;
        instance = new PermissionResolver();
    }

    @Override
    public Table<String, Integer, PermissionEntry> loadTable(Connection conn) {
        // Returns null, so callers must handle a missing table.
        return null;
    }

    @Override
    public CacheConfig getPoolHolder() {
        // Returns null; no cache configuration is supplied.
        return null;
    }

    @Override
    public String getDefaultValue(ObjectType objType, String permName) {
        // Not supported; throws for any object type or name.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getFallbackValue(ObjectType objType, String permName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<String> fetchList(ContextManager ctx, Connection conn) {
        // Returns null and not an empty list.
        return null;
    }

    @Override
    public Table<String, Integer, PermissionEntry> fetchTable(ContextManager ctx, Connection conn, Integer userId, List<String> permNames) {
        // Returns null for any user and set of names.
        return null;
    }
}
