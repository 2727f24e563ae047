package com.lorlator.appl.course.approval;

import com.lorlator.appl.catalog.access.CatalogEntry;

/**
 * The class to represent conflicts in enrollment.
 */
public final class ConflictException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * The catalog entry with conflict.
   */
  public final CatalogEntry conflict;
  /**
   * Whether can be overridden.
   */
  public final boolean overridable;
  /**
   * Constructor.
   *
   * @param ce The conflict entry.
   * @param ok Whether can be overridden.
   */
  public ConflictException(final CatalogEntry ce, final boolean ok) {
    this.conflict = ce;
    this.overridable = ok;
  }
}
