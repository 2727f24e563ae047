/*
 * Carries one policy request: the context, connection, user and user name taken from the
 * PermittedObjectPool, plus a scope and options. It also has mutable slots that a PolicyResolver
 * fills in. Resolvers write allowed, denied or excluded names and an AccessFlags permission, and
 * callers read them back afterwards. Every constructor ends in the four-argument one, so the pool
 * must be non-null.
 */
package com.lorlator.loader;

import com.google.common.base.Optional;
import com.lorlator.appl.permission.AccessFlags;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

public class PolicyContext {

    private final ContextManager context;
    private final Connection connection;
    private final Optional<User> user;
    private final String name;
    private final ObjectType scope;
    private final PermittedObjectPool pool;
    private String subject;
    private Set<String> allowedNames;
    private Set<String> deniedNames;
    private Set<String> excludedNames;
    /**
     * Starts true; only restrictNames turns it off, and nothing turns it back on.
     */
    private boolean fallbackEnabled = true;
    private boolean flagged;
    private String label;
    private List<String> orgList;
    private Set<String> extraNames;
    private AccessFlags permission;

    /**
     * The only constructor that sets a subject; the others leave it null.
     */
    public PolicyContext(ObjectType scope, String subject, PermittedObjectPool pool) {
        this(scope, false, pool);
        this.subject = subject;
    }

    public PolicyContext(ObjectType scope, PermittedObjectPool pool) {
        this(scope, false, pool);
    }

    public PolicyContext(ObjectType scope, boolean flagged, PermittedObjectPool pool) {
        this(scope, flagged, pool, "");
    }

    /**
     * Same as the three-argument form, then stores orgList.
     */
    public PolicyContext(ObjectType scope, boolean flagged, PermittedObjectPool pool, List<String> orgList) {
        this(scope, flagged, pool, "");
        this.orgList = orgList;
    }

    /**
     * Not flagged; the only constructor that sets extraNames.
     */
    public PolicyContext(ObjectType scope, PermittedObjectPool pool, List<String> orgList, Set<String> extraNames) {
        this(scope, pool);
        this.orgList = orgList;
        this.extraNames = extraNames;
    }

    /**
     * Every other constructor reaches this one, which copies context, connection, user and user
     * name from the pool.
     */
    public PolicyContext(ObjectType scope, boolean flagged, PermittedObjectPool pool, String label) {
        super();
        this.scope = scope;
        this.pool = pool;
        this.context = pool.getContext();
        this.connection = pool.getConnection();
        this.user = pool.getUser();
        this.name = pool.getUserName();
        this.flagged = flagged;
        this.label = label;
    }

    public ContextManager getContext() {
        return context;
    }

    public Connection getConnection() {
        return connection;
    }

    public ObjectType getScope() {
        return scope;
    }

    public String getName() {
        return name;
    }

    public Optional<User> getUser() {
        return user;
    }

    public String getSubject() {
        return subject;
    }

    public void setPermission(AccessFlags permission) {
        this.permission = permission;
    }

    public AccessFlags getPermission() {
        return permission;
    }

    public void setExcludedNames(Set<String> excludedNames) {
        this.excludedNames = excludedNames;
    }

    public Set<String> getExcludedNames() {
        return excludedNames;
    }

    public void setAllowedNames(Set<String> allowedNames) {
        this.allowedNames = allowedNames;
    }

    public void setDeniedNames(Set<String> deniedNames) {
        this.deniedNames = deniedNames;
    }

    /**
     * Stores one set in both slots, so changes to that set object show through either getter; the
     * fallback flag is left as it was.
     */
    public void setAllowedAndDenied(Set<String> names) {
        this.allowedNames = names;
        this.deniedNames = names;
    }
    
    /**
     * Like setAllowedAndDenied, but it also disables the fallback for the rest of this context's
     * life.
     */
    public void restrictNames(Set<String> names) {
        this.allowedNames = names;
        this.deniedNames = names;
        this.fallbackEnabled = false;
    }

    public Set<String> getDeniedNames() {
        return deniedNames;
    }

    public Set<String> getAllowedNames() {
        return allowedNames;
    }

    public boolean isFallbackEnabled() {
        return fallbackEnabled;
    }

    /**
     * True once either name set has been assigned, even an empty one; excluded names do not count.
     */
    public boolean hasNames() {
        return allowedNames != null || deniedNames != null;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public PermittedObjectPool getPool() {
        return pool;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<String> getOrgList() {
        return orgList;
    }

    public Set<String> getExtraNames() {
        return extraNames;
    }
}
