/*
 * Holds one catalog entry's fields, all set once in the private constructor. Static getters expose
 * the private fields and take the entry as an argument, so they fit method-reference use such as
 * CatalogEntry::getKey; a null entry throws. The aliases list and rule are stored as passed.
 */
package com.lorlator.transaction.catalog;

import java.util.List;

import com.lorlator.ims.rule.model.Rule;

final class CatalogEntry {

  /**
   * Package-private static accessors, so only classes in this package can read the private fields.
   */
  static String getKey(final CatalogEntry entry) {
    return entry.key;
  }

  static String getLabel(final CatalogEntry entry) {
    return entry.label;
  }

  static String getCategory(final CatalogEntry entry) {
    return entry.category;
  }

  static String getGroup(final CatalogEntry entry) {
    return entry.group;
  }

  static String getCode(final CatalogEntry entry) {
    return entry.code;
  }

  private final String code;

  private final String label;

  private final String category;

  private final String group;
  /**
   * These fields are public and final, while the fields above are reachable only through the
   * static getters.
   */
  public final String displayName;
  public final String description;
  public final Rule rule;
  public final List<String> aliases;
  public final String version;
  public final boolean enabled;

  /**
   * Kept separate from code; nothing here ties the two values together.
   */
  private final String key;

  private CatalogEntry(final String code, final String label, final String category,
      final String group, final String displayName, final String description,
      final Rule rule, final List<String> aliases, final String version,
      final boolean enabled, final String key) {

    this.code = code;
    this.label = label;
    this.category = category;
    this.group = group;
    this.displayName = displayName;
    this.description = description;
    this.rule = rule;
    this.aliases = aliases;
    this.version = version;
    this.enabled = enabled;
    this.key = key;
  }
}
