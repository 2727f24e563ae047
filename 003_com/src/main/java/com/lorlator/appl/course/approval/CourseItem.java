package com.lorlator.appl.course.approval;

/**
 * Simple bean holding an attribute key and a number.
 */
public final class CourseItem {
  /**
   * The catalog ID.
   */
  public final String catalogId;

  /**
   * The quantity user given.
   */
  public final int quantity;

  /**
   * Constructor.
   *
   * @param id The catalog ID.
   * @param q The quantity.
   */
  public CourseItem(
      final String id,
      final int q) {
    this.catalogId = id;
    this.quantity = q;
  }
}
