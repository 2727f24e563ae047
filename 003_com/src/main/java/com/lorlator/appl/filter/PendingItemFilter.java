/*
 * Guava predicate that keeps only pending items whose isActive returns true. The stored owner is
 * not consulted in apply.
 */
package com.lorlator.appl.filter;

import com.google.common.base.Predicate;

/**
 * Predicate that accepts active pending items.
 */
class PendingItemFilter implements Predicate<PendingItem> {
  PendingItemFilter(StringUtil owner) {
    this.owner = owner;
  }

  @Override
  public boolean apply(PendingItem pi) {
    return pi.isActive();
  }

  /**
   * Kept from construction but not used by apply.
   */
  final StringUtil owner;
}
