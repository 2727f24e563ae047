/*
 * Resolves which organization ids a user may reach and stores the outcome in a PolicyContext,
 * through one shared instance. populateDenied and grantPermission look the user up and treat a
 * null name or a super user as unrestricted. They and populateAllowed call collectNames, which
 * widens the list from listNamesInternal with the related ids the organization service reports.
 * listNamesInternal gathers ids from three sources, filters two of them through the AccessChecker
 * of the user's domain, and caches the result on the user. Whenever allMarker turns up, it
 * replaces the whole list.
 */
package com.lorlator.loader;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Table;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.appl.organization.Organization;
import com.lorlator.appl.permission.AccessFlags;
import com.lorlator.appl.permission.PermissionEntry;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.organization.OrganizationFinder;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Default policy resolver for permissions.
 *
 */
public class DefaultPolicyResolver implements PolicyResolver {

    /**
     * Marker id that stands for all organizations; once listNamesInternal meets it, the result
     * collapses to a one-element list holding only this marker.
     */
    private static final String allMarker = "".intern();

    /**
     * Shared instance; the private constructor keeps other code from creating more.
     */
    public static DefaultPolicyResolver instance = new DefaultPolicyResolver();

    private DefaultPolicyResolver() {
    }

    @Override
    public void populateAllowed(PolicyContext policy) {

        // No user lookup happens here, unlike populateDenied: a null name yields the allMarker set
        // plus its related ids, and the result goes into the excluded names rather than the
        // allowed or denied ones.
        policy.setExcludedNames(collectNames(policy.getContext(), policy.getConnection(), policy.getName(), policy.getPool()));
    }

    @Override
    public void populateDenied(PolicyContext policy) {
        ContextManager context = policy.getContext();
        Connection connection = policy.getConnection();
        String name = policy.getName();
        User user = (User.find(context, connection, name));


        // A null name or a super user leaves the allowed and denied names as they were, so
        // hasNames reports only what was set before.
        if (name == null || (user != null && user.isSuperUser())) {
            // return unlimited list
            return;
        }


        // An unknown user gets empty allowed and denied sets, so hasNames becomes true while
        // neither set holds a name.
        if (user == null) {
            policy.setAllowedAndDenied(Collections.<String> emptySet());
            return;
        }

        // The same set object is stored as both the allowed and the denied names.
        policy.setAllowedAndDenied(collectNames(context, connection, name, policy.getPool()));
    }

    /**
     * Grants full access without a user name or for a super user, no access for an unknown user, and otherwise access
     * only if the subject is among the user's names.
     */
    @Override
    public void grantPermission(PolicyContext policy) {
        ContextManager context = policy.getContext();
        Connection connection = policy.getConnection();
        String name = policy.getName();

        User user = (User.find(context, connection, name));

        if (name == null || (user != null && user.isSuperUser())) {
            policy.setPermission(new AccessFlags(true, true));
            return;
        } else if (user == null) {
            policy.setPermission(new AccessFlags(false, false));
            return;
        }
        // Both AccessFlags arguments get the same value. If collectNames yields {A, B, C}, subject
        // C gives (true, true) and subject D gives (false, false).
        boolean canAccess = collectNames(context, connection, name, policy.getPool()).contains(policy.getSubject());
        policy.setPermission(new AccessFlags(canAccess, canAccess));
    }

    /**
     * Builds the deduplicated set of a user's organization ids plus their related ids. The base
     * list is allMarker alone when name is null, otherwise listNames. The values from
     * findRelatedIds for that list are appended and everything is copied into a new HashSet. For
     * example, base [A, B] with related values C and C gives {A, B, C}.
     */
    private Set<String> collectNames(ContextManager context, Connection connection, String name, PermittedObjectPool pool) {
        List<String> restrictedNames;
        if (name == null) {
            restrictedNames = ImmutableList.of(allMarker);
        } else {
            restrictedNames = listNames(context, connection, name, pool);
        }
        Set<String> allNames = FluentIterable.from(restrictedNames).append(context.getOrganizationService().findRelatedIds(restrictedNames, connection).values()).copyInto(new HashSet<String>());
        return allNames;
    }

    /**
     * Lists the organization ids the user has access to.
     */
    public List<String> listNames(ContextManager context, Connection connection, String username, PermittedObjectPool pool) {
        // Superior organizations are always included by passing true.
        return listNamesInternal(context, connection, username, pool, true);
    }

    /**
     * Builds a user's organization id list in a fixed order. A null username returns allMarker
     * alone, and a list already cached on the user is returned as is. Otherwise it adds the
     * accessible ids, then the organizations found by user name, then the pool's ADMIN_ORGS ids.
     * The list can hold duplicates, since no step checks for them, and collectNames removes them.
     * Each path after the cache check stores its result on the user.
     */
    public List<String> listNamesInternal(ContextManager context, Connection connection, String username, PermittedObjectPool pool, boolean includeSuperior) {
        if (username == null) {
            return Collections.singletonList(allMarker);
        }
        List<String> orgs = new ArrayList<String>();
        User user = (User.find(context, connection, username));

        if (user.getCachedOrganizationIds() != null) {
            return user.getCachedOrganizationIds();
        }
        // The checker for the user's domain filters the by-username and pool organizations, but
        // not the ids from listAccessibleIds.
        AccessChecker accessChecker = context.getAccessCheckers().get(user.getDomain());


        orgs.addAll(Organization.listAccessibleIds(context, connection, user, includeSuperior));

        // if the wildcard is allowed, overpower everything else and return it.
        if (orgs.contains(allMarker)) {
            List<String> wrappedOrgs = Collections.singletonList(allMarker);
            user.setCachedOrganizationIds(wrappedOrgs, context);
            return wrappedOrgs;
        }

        // Each organization found for the user name is kept only when the checker accepts its
        // access type for this user's super user flag. An accepted allMarker id ends the method at
        // once.
        for (Organization p : OrganizationFinder.findByUserName(context, connection, username).values()) {

            // if the wildcard is allowed, overpower everything else and return it.
            if (accessChecker.isAccessible(p.getAccessType(), user.isSuperUser())) {
                if (p.getId().equals(allMarker)) {
                    List<String> wrappedOrgs = Collections.singletonList(allMarker);
                    user.setCachedOrganizationIds(wrappedOrgs, context);
                    return wrappedOrgs;
                }
                orgs.add(p.getId());
            }
        }

        // add the explicitly passed organizations, if any.
        Set<String> extraOrgIds = pool.getPermittedIds(ObjectType.ADMIN_ORGS);

        // Pool ids are fetched in one findByIds call, then checked the same way as above; an
        // accepted allMarker among them again wins.
        if (!extraOrgIds.isEmpty()) {
            Map<String, Organization> extraOrgs = context.getOrganizationService().findByIds(connection, extraOrgIds);
            for (String extra : extraOrgIds) {
                Organization extraOrg = extraOrgs.get(extra);
                if (accessChecker.isAccessible(extraOrg.getAccessType(), user.isSuperUser())) {
                    if (extra.equals(allMarker)) {
                        List<String> wrappedOrgs = Collections.singletonList(allMarker);
                        user.setCachedOrganizationIds(wrappedOrgs, context);
                        return wrappedOrgs;
                    }
                    orgs.add(extra);
                }
            }

        }

        // Caching here lets later calls return at the cache check before any lookups run.
        user.setCachedOrganizationIds(orgs, context);
        return orgs;
    }

    @Override
    public String getDisplayName(PolicyContext policy) {
        // Not supported by this resolver; callers get UnsupportedOperationException, as with the
        // other throwing methods below.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getSubjectKey(PolicyContext policy) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ImmutableMultimap<String, String> getGroupedRoles(PolicyContext policy) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getDescription(PolicyContext policy) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String resolveScopedName(ObjectType scope, String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String resolveScopedLabel(ObjectType scope, String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Table<String, Integer, PermissionEntry> loadPermissionTable(Connection connection) {
        return null;
    }

    @Override
    public CacheConfig getSettings() {
        return null;
    }

    @Override
    public List<String> listOrgIds(ContextManager context, Connection connection) {
        return null;
    }

    @Override
    public Table<String, Integer, PermissionEntry> loadPermissionTableFor(ContextManager context, Connection connection, Integer halfwordsize, List<String> orgList) {
        return null;
    }

}
