/*
 * Narrows user-group names to those an acting user may see or use, keeping an entry only when the
 * user's access checker matches the entry's scope against the user's own scopes. Each entry point
 * resolves the acting user from the context's name and writes its result back into the
 * PolicyContext instead of returning it. The visibility and permission checks also defer to the
 * base handler for its own rules.
 */
package com.lorlator.loader;

import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.appl.permission.AccessFlags;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.update.UserGroupEntry;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.rows.UserDao;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class UserPermissionHandler extends BaseHandler {

    public static UserPermissionHandler INSTANCE = new UserPermissionHandler();

    private UserPermissionHandler() {
        super(false);
    }

    /**
     * Every group entry is loaded and kept only if its scope matches the acting user's scopes, and
     * the kept names are stored as the context's excluded names.
     */
    @Override
    public void resolveAllowed(final PolicyContext policyContext) {
        ContextManager context = policyContext.getContext();
        Connection connection = policyContext.getConnection();
        User actingUser = User.find(context, connection, policyContext.getName());
        List<UserGroupEntry> allowNames = new UserDao(connection).findAll();
        Set<String> excludedNames = filterNames(context, connection, actingUser, allowNames);
        policyContext.setExcludedNames(excludedNames);
    }


    @Override
    public void resolveVisible(PolicyContext policyContext) {
        ContextManager context = policyContext.getContext();
        Connection connection = policyContext.getConnection();
        String navigatedName = policyContext.getName();
        User actingUser = User.find(context, connection, navigatedName);
        // Neither a null name nor a global user enters this block, so both leave the context
        // unchanged.
        if (!Objects.equals(navigatedName, null)) {
            if (actingUser == null || !actingUser.isGlobal()) {
                if (actingUser == null) {
                    // A name that resolves to no user sees nothing, because allowed and denied
                    // both become empty.
                    policyContext.setAllowedAndDenied(Collections.<String>emptySet());
                    return;
                }

                if (actingUser.isGlobal()) {
                    resolveAllowed(policyContext);
                    policyContext.setAllowedAndDenied(policyContext.getExcludedNames());
                    return;
                }
                // The base handler fills the allowed and denied names first. Each list is then
                // reloaded as entries and cut down to those whose scope matches the acting user.
                super.resolveVisible(policyContext);

                UserDao userDao = new UserDao(connection);
                List<UserGroupEntry> allowed = userDao.findByNames(policyContext.getAllowedNames());
                List<UserGroupEntry> denied = userDao.findByNames(policyContext.getDeniedNames());
                Set<String> allowedNames = filterNames(context, connection, actingUser, allowed);
                Set<String> deniedNames = filterNames(context, connection, actingUser, denied);
                policyContext.setAllowedNames(allowedNames);
                policyContext.setDeniedNames(deniedNames);
            }
        }
    }


    @Override
    public void checkPermission(PolicyContext policyContext) {
        ContextManager context = policyContext.getContext();
        Connection connection = policyContext.getConnection();
        String userName = policyContext.getName();
        String item = policyContext.getSubject();
        // if no user or a global user then we return access allowed.
        User actingUser = User.find(context, connection, userName);
        // This check runs before the unknown-user check, so a null name gets full flags even
        // though no user is found for it.
        if (Objects.equals(userName, null) || (actingUser != null && actingUser.isGlobal())) {
            policyContext.setPermission(new AccessFlags(true, true));
            return;
        }

        if (actingUser == null) {
            policyContext.setPermission(new AccessFlags(false, false));
            return;
        }

        UserDao userDao = new UserDao(connection);
        UserGroupEntry acceptNameRef = userDao.findByName(item);
        // The subject's entry is wrapped in a one-element list so that the shared scope filter can
        // be reused. An empty result means the scope did not match, and access is refused without
        // consulting the base handler.
        Collection<String> excludedNames = filterNames(context, connection, actingUser, Arrays.asList(acceptNameRef));
        if (excludedNames.size() == 0) {
            policyContext.setPermission(new AccessFlags(false, false));
            return;
        }
        super.checkPermission(policyContext);
    }


    /**
     * Returns null for a null list. With no acting user, every name is kept. Names are collected
     * in a set, so entries named "a", "a" and "b" that all match give {"a", "b"}.
     */
    private Set<String> filterNames(ContextManager context, Connection connection, User actingUser, List<UserGroupEntry> allowNames) {
        if (allowNames == null) {
            return null;
        }
        AccessChecker proxyHandler = actingUser == null ? null : context.getAccessCheckers().forUser(actingUser.getUserId());

        Set<String> excludedNames = new HashSet<>();
        for (UserGroupEntry name : allowNames) {
            if (actingUser != null && !proxyHandler.matches(name.getScope(), actingUser.getScopes())) {
                continue;
            }
            excludedNames.add(name.getName());
        }
        return excludedNames;
    }

}
