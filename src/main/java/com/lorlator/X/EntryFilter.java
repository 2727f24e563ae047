package com.lorlator.X;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;

import java.util.List;

/**
 * Decides whether an archive entry may be extracted: its name must stay inside the
 * target folder (no absolute path, no ".." step), match none of the exclude patterns
 * and, where include patterns are given, match one of them. Patterns are wildcards
 * ({@code *} and {@code ?}); in strict mode they are matched case-sensitively.
 */
public class EntryFilter {

  private final String entryName;
  private final List<String> includes;
  private final List<String> excludes;
  private final boolean strict;

  public EntryFilter(String entryName, List<String> includes, List<String> excludes, boolean strict) {
    this.entryName = entryName;
    this.includes = includes;
    this.excludes = excludes;
    this.strict = strict;
  }

  /**
   * @throws EntryFilterException when the entry name is refused
   */
  public void apply() throws EntryFilterException {
    // A null or empty name is refused first, so the later steps can rely on a non-empty name.
    if (entryName == null || entryName.isEmpty()) {
      throw new EntryFilterException(entryName, "Archive entry without a name");
    }
    // Containment is checked before any pattern, so no include pattern can admit a name that
    // escapes the folder.
    if (isOutside(entryName)) {
      throw new EntryFilterException(entryName, "Archive entry outside the target folder: " + entryName);
    }
    // Excludes win: a name that matches both an exclude and an include is refused.
    if (excludes != null) {
      for (String pattern : excludes) {
        if (matches(pattern)) {
          throw new EntryFilterException(entryName, "Archive entry excluded: " + entryName);
        }
      }
    }
    // With no include patterns (null or empty), every name that passed the excludes is admitted.
    if (includes != null && !includes.isEmpty()) {
      for (String pattern : includes) {
        if (matches(pattern)) {
          return;
        }
      }
      throw new EntryFilterException(entryName, "Archive entry not included: " + entryName);
    }
  }

  private boolean matches(String pattern) {
    // A null pattern matches nothing.
    return pattern != null
        && FilenameUtils.wildcardMatch(entryName, normalize(pattern), strict ? IOCase.SENSITIVE : IOCase.INSENSITIVE);
  }

  private static boolean isOutside(String name) {
    // getPrefixLength catches drive letters ("C:"), UNC and home prefixes. It gives -1 for a
    // malformed name, which is refused as well.
    if (name.startsWith("/") || FilenameUtils.getPrefixLength(name) != 0) {
      return true;
    }
    // The name is split on both slash kinds, so "a\..\b" is refused like "a/../b".
    for (String step : name.split("[/\\\\]")) {
      if (step.equals("..")) {
        return true;
      }
    }
    return false;
  }

  /**
   * Gives an entry name with forward slashes and without "." steps or "x/.." pairs.
   * A name that climbs above its root keeps its ".." steps, so that {@link #apply()} refuses it.
   */
  public static String normalize(String name) {
    if (name == null) {
      return null;
    }
    String slashed = name.replace('\\', '/');
    // This gives null when ".." climbs above the root. The slashed name is kept then, so "../x"
    // stays refused.
    String normalized = FilenameUtils.normalizeNoEndSeparator(slashed, true);
    return normalized != null ? normalized : slashed;
  }

  /**
   * Gives the relative file name under which an entry is written: its normalized name
   * without a leading slash.
   */
  public static String filterName(String name) {
    String normalized = normalize(name);
    int start = 0;
    // The name must not be null. For example, "/a/b" becomes "a/b".
    while (start < normalized.length() && normalized.charAt(start) == '/') {
      start++;
    }
    return normalized.substring(start);
  }
}
