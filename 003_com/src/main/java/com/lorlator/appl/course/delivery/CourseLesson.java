package com.lorlator.appl.course.delivery;

import com.lorlator.util.Messages;

import java.util.Locale;

/**
 * CourseLesson describes a lesson of a course.
 */
public class CourseLesson {
  /** Code. */
  private String id;

  /** Title. */
  private String title;

  /** Description. */
  private String description;

  /** Notes. */
  private String notes;

  /** Order; zero or less means first. */
  private int order;

  /** Lesson kind. */
  private CourseAttributes kind;

  /**
   * ctor.
   *
   * @param id          see {@link #id}.
   * @param title       see {@link #title}.
   * @param description see {@link #description}.
   * @param first       whether the lesson comes first.
   * @param kind        see {@link #kind}.
   */
  public CourseLesson(final String id, final String title, final String description,
      final boolean first, final CourseAttributes kind) {
    // First maps to order 0 and otherwise to 1, so lessons built this way only tell first from not
    // first.
    this(id, title, description, first ? 0 : 1, kind);
  }

  /**
   * ctor.
   *
   * @param id          see {@link #id}.
   * @param title       see {@link #title}.
   * @param description see {@link #description}.
   * @param order        see {@link #order}.
   * @param kind        see {@link #kind}.
   */
  public CourseLesson(final String id, final String title, final String description,
      final int order, final CourseAttributes kind) {
    this.id = id;
    this.title = title;
    this.description = description;
    this.order = order;
    this.kind = kind;
  }

  /**
   * @return see {@link #id}.
   */
  public String getId() {
    return this.id;
  }

  /**
   * @param locale see {@link Messages#getMessage(String, Locale)}.
   * @return see {@link Messages#getMessage(String, Locale)}.
   */
  public String getTitle(final Locale locale) {
    // The title is treated as a message key and resolved for the given locale on every call.
    return Messages.getMessage(this.title, locale);
  }

  /**
   * @return see {@link #description}.
   */
  public String getDescription() {
    return this.description;
  }

  /**
   * @return whether {@link #order} is zero or less.
   */
  public boolean isFirst() {
    // Any order of zero or less counts as first; for example, -3 and 0 both do.
    return this.order <= 0;
  }

  /**
   * @return see {@link #order}.
   */
  public int getOrder() {
    // Clamps negative orders to 0, so -3 reads back as 0 while 5 stays 5.
    return this.isFirst() ? 0 : this.order;
  }

  /**
   * @param data see {@link #notes}.
   */
  public void setNotes(final String data) {
    this.notes = data;
  }

  /**
   * @return see {@link #notes}.
   */
  public String getNotes() {
    return this.notes;
  }

  /**
   * @return see {@link #kind}.
   */
  public CourseAttributes getKind() {
    return this.kind;
  }
}
