package com.lorlator.loader;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.permission.AccessFlags;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.permission.PermissionEntry;
import com.lorlator.core.ContextManager;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Base of the handlers that load the names of one kind of object into a policy context and
 * decide a user's access to them. A handler overrides {@link #load(PolicyContext)} to load its
 * names; the others are hooks with the plain behaviour.
 */
public abstract class BaseHandler {

  /** Loop flags of the handlers' name loops: given, so the loops read every name. */
  private static final int[] CONTROL_FLAGS = new int[0];

  private final boolean flagged;

  protected BaseHandler(boolean flagged) {
    this.flagged = flagged;
  }

  /**
   * Returns the one shared empty array; every handler gets the same instance.
   */
  public static int[] controlFlags() {
    return CONTROL_FLAGS;
  }

  /**
   * Loads all names of the handler's objects into the policy's excluded names; the base has none.
   */
  public void load(PolicyContext policyContext) {
    // With this empty set, resolveAllowed stores no names for the base.
    policyContext.setExcludedNames(Collections.<String>emptySet());
  }

  /**
   * Loads the names and stores them in the policy as its names.
   */
  public void resolveAllowed(PolicyContext policyContext) {
    // load must run first: addNames reads the excluded names it has just set.
    load(policyContext);
    addNames(policyContext.getExcludedNames(), policyContext);
  }

  /**
   * Stores the names the policy's user is allowed and denied.
   */
  public void resolveVisible(PolicyContext policyContext) {
    final Pair<Set<String>, Set<String>> names = loadSplitNames(policyContext);
    addNamesSplit(names.first, names.second, policyContext);
  }

  /**
   * Decides the user's access to the policy's subject and stores it in the policy.
   */
  public void checkPermission(PolicyContext policyContext) {
    final PermissionChecker checker = new PermissionChecker(policyContext.getPool(), null);
    policyContext.setPermission(buildPermission(checker, policyContext));
  }

  /**
   * The names the user holds permissions for in the policy's scope: denied ones for a flagged
   * policy, allowed ones otherwise.
   */
  protected Pair<Set<String>, Set<String>> loadSplitNames(PolicyContext policyContext) {
    final Set<String> names = policyContext.getPool().getPermittedIds(policyContext.getScope());
    // A flagged policy puts the names in the second slot (denied), otherwise in the first
    // (allowed); the other slot is null.
    if (policyContext.isFlagged())
      return new Pair<>(null, names);
    else
      return new Pair<>(names, null);
  }

  protected void addNames(Set<String> names, PolicyContext policyContext) {
    policyContext.setExcludedNames(names);
  }

  protected void addNamesSplit(Set<String> allowed, Set<String> denied, PolicyContext policyContext) {
    // A null set leaves that side of the policy unchanged, so resolveVisible sets only one side.
    if (allowed != null) {
      policyContext.setAllowedNames(allowed);
    }
    if (denied != null) {
      policyContext.setDeniedNames(denied);
    }
  }

  protected AccessFlags buildPermission(PermissionChecker checker, PolicyContext policyContext) {
    return checker.checkAccess(policyContext.getConnection(), policyContext.getSubject(), policyContext.getScope());
  }

  /**
   * The base hooks return the name unchanged; handlers override them to map or prefix it.
   */
  public String permissionName(ObjectType object, String name) {
    return name;
  }

  public String prefixName(ObjectType object, String name) {
    return name;
  }

  /** The permission table of the handler's objects: name, type, entry; the base has none. */
  public Table<String, Integer, PermissionEntry> loadTable(Connection connection) {
    // A new empty table on each call, so callers may fill it without touching any other table.
    return HashBasedTable.create();
  }

  /** The permission table for the given type and names; the base has none. */
  public Table<String, Integer, PermissionEntry> loadFilteredTable(ContextManager appContext, Connection connection, Integer type, List<String> keys) {
    return HashBasedTable.create();
  }

  /** The cache the handler's table is kept in; none for the base. */
  public CacheConfig descriptor() {
    // Null means no cache is configured; callers must check before using it.
    return null;
  }

  /** The names of the handler's objects; the base has none. */
  public List<String> loadNames(ContextManager appContext, Connection connection) {
    return Collections.emptyList();
  }
}
