/*
 * Base loader that rewrites names before storing them in the policy context. addNames and
 * addNamesSplit map each name through a ScopedNameFunction bound to this loader and the context.
 * Permission checks use the scope object's prefix joined to the subject name.
 * PermissionObjectLoader and DbNameLoader extend it and inherit these hooks.
 */
package com.lorlator.loader;

import com.google.common.collect.Collections2;
import com.google.common.collect.Sets;
import com.lorlator.appl.permission.AccessFlags;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.objects.ObjectType;

import java.util.HashSet;
import java.util.Set;

/**
 * A loader that applies the object type's prefix to the names it loads.
 */
public class PrefixedLoader extends BaseHandler {
  protected PrefixedLoader() {
    super(false);
  }

  /**
   * The constructor is protected so that subclasses can extend the loader beside this shared
   * instance.
   */
  public static PrefixedLoader INSTANCE = new PrefixedLoader();

  @Override
  protected void addNames(Set<String> names, PolicyContext policyContext) {
    policyContext.setExcludedNames(transformNames(names, policyContext));
  }

  @Override
  protected void addNamesSplit(Set<String> allowed, Set<String> denied, PolicyContext policyContext) {
    // A null set means that side was not supplied, so its setter is not called at all and the side
    // is not replaced by an empty set.
    final boolean hasAllowed = allowed != null;
    if (hasAllowed) {
      policyContext.setAllowedNames(transformNames(allowed, policyContext));
    }

    final boolean hasDenied = denied != null;
    if (hasDenied) {
      policyContext.setDeniedNames(transformNames(denied, policyContext));
    }
  }

  @Override
  protected AccessFlags buildPermission(final PermissionChecker checker, final PolicyContext policyContext) {
    // The checked name is the scope's prefix plus the subject, so prefix "p." with subject "x"
    // gives "p.x".
    return checker.checkAccess(policyContext.getConnection(),
      prefixName(policyContext.getScope(), policyContext.getSubject()),
      policyContext.getScope());
  }

  private HashSet<String> transformNames(Set<String> names, PolicyContext policyContext) {
    // Collections2.transform returns a lazy view, so copying it into a new HashSet applies the
    // function once per name, and names that map to the same result merge into one entry.
    return Sets.newHashSet(Collections2.transform(names, new ScopedNameFunction(this, policyContext)));
  }

  @Override
  public String permissionName(final ObjectType object, final String name) {
    return PermissionChecker.buildPermissionName(object, name);
  }

  @Override
  public String prefixName(final ObjectType object, final String name) {
    // Plain concatenation with no separator added.
    return object.getPrefix() + name;
  }
}
