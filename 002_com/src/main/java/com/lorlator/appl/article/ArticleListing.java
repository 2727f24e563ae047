/*
 * Holds the fields of a listing and eight numbered value slots, each a nullable list of strings.
 * The add methods grow these lists, and equals compares listings by their content. The slots are
 * addressed from 1 to 8. A slot is marked set only once a non-null value has been added to it.
 */
package com.lorlator.appl.article;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Value-expression used to sort or filter Articles.
 */
public final class ArticleListing {

  /**
   * The static initializer assigns DEFAULT_NAME during class initialization, before any instance
   * is created, so this initializer sees it.
   */
  public String name = DEFAULT_NAME;

  public long id = 0;

  public boolean active = true;

  public String summary;

  public Timestamp startDate;

  public Timestamp publishDate;

  public int priority = 0;

  public boolean featured = false;

  public List<String> keywords;

  public boolean keywordsMatchAll = false;

  public List<String> tags;

  public boolean tagsMatchAll = false;
  public List<String> authors;
  public boolean authorsMatchAll = false;
  public List<String> groups;

  /**
   * Both arrays have eight entries, and index i maps to position i - 1. An index outside 1..8
   * throws IndexOutOfBoundsException.
   */
  private final boolean[] valueSet = new boolean[] { false, false, false, false, false, false, false, false };
  private final List<List<String>> values = new ArrayList<List<String>>(Collections.<List<String>> nCopies(8, null));

  /**
   * Calling addValue(3, null) creates an empty list in slot 3 but leaves isValueSet(3) false. A
   * later addValue(3, "x") adds the value and sets the flag.
   */
  public final void addValue(final int i, final String value) {

    if (this.values.get(i - 1) == null) {
      this.values.set(i - 1, new ArrayList<String>());
    }
    if (value == null) {
      return;
    }

    this.values.get(i - 1).add(value);

    this.valueSet[i - 1] = true;

  }

  public boolean pinned = false;

  public boolean archived = false;

  public Timestamp updatedAt = null;

  public Timestamp expiresAt = null;

  public Timestamp deletedAt = null;

  public String ownerName = null;

  public boolean deleted = false;

  public List<String> notes;

  public boolean visible = true;

  private static final String DEFAULT_NAME;

  /**
   * Like the other add methods, this one creates the list even when the argument is null. A null
   * list and an empty list then compare unequal in equals.
   */
  public final void addKeyword(final String keyword) {
    if (this.keywords == null) {
      this.keywords = new ArrayList<String>();
    }
    if (keyword == null) {
      return;
    }
    this.keywords.add(keyword);
  }

  public final void addTag(final String tag) {
    if (this.tags == null) {
      this.tags = new ArrayList<String>();
    }
    if (tag == null) {
      return;
    }
    this.tags.add(tag);
  }

  public final void addAuthor(final String author) {
    if (this.authors == null) {
      this.authors = new ArrayList<String>();
    }
    if (author == null) {
      return;
    }
    this.authors.add(author);
  }

  public final void addGroup(final String group) {
    if (this.groups == null) {
      this.groups = new ArrayList<String>();
    }
    if (group == null) {
      return;
    }
    this.groups.add(group);
  }

  public final void addNote(final String message) {
    if (this.notes == null) {
      this.notes = new ArrayList<String>();
    }
    if (message == null) {
      return;
    }
    this.notes.add(message);
  }

  /**
   * Returns true only after at least one non-null value has been added to slot i.
   */
  public final boolean isValueSet(final int i) {
    return this.valueSet[i - 1];
  }

  /**
   * Returns null for a slot that has never been touched by addValue.
   */
  public final List<String> getValues(final int i) {
    return this.values.get(i - 1);
  }

  /**
   * Listings of a different runtime class are never equal, and the equality test never involves
   * name or id.
   */
  @Override
  public boolean equals(final Object aThat) {
    if (aThat == null) {
      return false;
    }
    if (aThat == this) {
      return true;
    }
    if (aThat.getClass() != this.getClass()) {
      return false;
    }

    final ArticleListing that = (ArticleListing) aThat;

    // EqualsBuilder compares the valueSet arrays element by element, while the list fields use
    // List.equals, so element order matters.
    final EqualsBuilder eb =
      new EqualsBuilder().append(this.active, that.active).append(this.summary, that.summary).append(this.startDate, that.startDate).append(this.publishDate, that.publishDate)
       .append(this.priority, that.priority).append(this.featured, that.featured).append(this.keywords, that.keywords).append(this.keywordsMatchAll, that.keywordsMatchAll)
        .append(this.tags, that.tags).append(this.tagsMatchAll, that.tagsMatchAll).append(this.authors, that.authors).append(this.authorsMatchAll, that.authorsMatchAll).append(this.groups, that.groups)
         .append(this.valueSet, that.valueSet).append(this.values, that.values).append(this.pinned, that.pinned).append(this.archived, that.archived).append(this.updatedAt, that.updatedAt)
          .append(this.expiresAt, that.expiresAt).append(this.deletedAt, that.deletedAt).append(this.ownerName, that.ownerName).append(this.deleted, that.deleted).append(this.notes, that.notes)
           .append(this.visible, that.visible);

    return eb.isEquals();
  }

  // Decodes the default name by XOR with a fixed key.
  static {
                String decoded = "".intern();
                char chars[];
                int length = (chars = decoded.toCharArray()).length;
                int key = 210;
                for(int index = 0; index < length; index++)
                {
                    int pos = index;
                    char buffer[] = chars;
                    int mask = key;
                    buffer[pos] = (char)(buffer[pos] ^ mask ^ "\344\036\356\361\213K ".toCharArray()[pos % 7]);
                    decoded = (new String(chars)).intern();
                }

                DEFAULT_NAME = decoded;
  }
}
