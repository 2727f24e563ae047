package com.lorlator.appl.course.delivery;

/**
 * CoursePolicy is the policy a course is delivered under, with the description shown for it.
 */
public class CoursePolicy {
  /** Description. */
  private final String description;

  /**
   * ctor.
   *
   * @param description see {@link #description}.
   */
  public CoursePolicy(final String description) {
    this.description = description;
  }

  /**
   * @return see {@link #description}
   */
  public String getDescription() {
    return this.description;
  }

  /** The text of the course's wiki under the policy, null for none. */
  private String wikiText;

  /** The keywords of the course under the policy. */
  private java.util.List<String> keywords = new java.util.ArrayList<String>();

  /**
   * @return the lines of the description.
   */
  public java.util.List<String> getDescriptionLines() {
    // A null description gives an empty list. The split takes LF or CRLF, so "a\r\nb" gives ["a",
    // "b"]; trailing empty lines are dropped. The list from Arrays.asList is fixed-size, so it
    // takes no add or remove.
    return this.description == null ? new java.util.ArrayList<String>()
        : java.util.Arrays.asList(this.description.split("\\r?\\n"));
  }

  public String getWikiText() {
    return this.wikiText;
  }

  public void setWikiText(final String wikiText) {
    this.wikiText = wikiText;
  }

  public java.util.List<String> getKeywords() {
    // Returns the held list itself, so changes made by a caller show up in the policy.
    return this.keywords;
  }

  public void setKeywords(final java.util.List<String> keywords) {
    this.keywords = keywords;
  }
}
