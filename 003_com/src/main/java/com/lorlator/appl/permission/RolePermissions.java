/*
 * Captures a user's roles at construction: it prefetches ROLE data in the pool, then keeps the
 * role ids the user holds directly and through groups, along with the admin flag. hasRole and
 * hasGroupRole treat an administrator as holding every role. The static checkLevelPermission
 * compares privilege levels, strictly or loosely depending on the security configuration and the
 * caller's flag.
 */
package com.lorlator.appl.permission;

import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.objects.ObjectType;

import java.util.HashSet;
import java.util.Set;

public class RolePermissions {

    private final Set<String> directRoles;
    private final Set<String> groupRoles;
    final boolean admin;

    public RolePermissions(PermittedObjectPool pool, User usr) {
        this.admin = usr.isAdmin();
        pool.prefetch(new ObjectType[]{ObjectType.ROLE});
        this.directRoles = pool.getDirectIds(ObjectType.ROLE);
        this.groupRoles = pool.getGroupIds(ObjectType.ROLE);
    }

    public boolean hasRole(String id) {
        return this.isAdmin() || this.getDirectRoles().contains(id) || this.getGroupRoles().contains(id);
    }

    public boolean hasGroupRole(String id) {
        return this.isAdmin() || this.getGroupRoles().contains(id);
    }

    /**
     * Builds a new set from both stored sets, so callers can change it without affecting them. For
     * an administrator with no stored roles it is empty, even though hasRole returns true for any
     * id.
     */
    public Set<String> getAllRoles() {
        Set result = new HashSet<>();
        result.addAll(this.directRoles);
        result.addAll(this.groupRoles);
        return result;
    }

    public Set<String> getDirectRoles() {
        return this.directRoles;
    }

    public Set<String> getGroupRoles() {
        return this.groupRoles;
    }

    boolean isAdmin() {
        return this.admin;
    }

    /**
     * Example: with strict comparison on and careBlackHat true, an object level of 5 against a
     * required level of 5 fails for a non-admin and passes for an admin. Otherwise 5 against 5
     * passes, and an admin gets no bypass when the object level is lower.
     */
    public static boolean checkLevelPermission(User usr, AccessRights reqLevel, ContextManager ctx, AccessRights objLevel, boolean careBlackHat) {
        int reqL = reqLevel.getPrivilegeLevel();
        int objL = objLevel.getPrivilegeLevel();
        // In strict mode the object level must exceed the required level unless the user is an administrator
        if (ctx.getConfig().getSecurity().isStrictLevelComparison() && careBlackHat) {
            if (objL > reqL || usr.isAdmin()) {
                return true;
            }
        } else if (objL >= reqL) {
            return true;
        }

        return false;
    }
}
