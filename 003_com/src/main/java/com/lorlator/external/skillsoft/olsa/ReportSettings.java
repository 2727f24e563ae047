/*
 * Immutable settings for one report source: its name, endpoint and credentials, course codes,
 * access and source flags, kind and label. Every value is fixed at construction, and getLabel is
 * the only getter that changes what it returns.
 */
package com.lorlator.external.skillsoft.olsa;

import com.lorlator.util.Validate;

import java.util.Collection;

public final class ReportSettings {

  private final String name;
  private final String endpoint;
  private final String username;
  private final String password;
  private final Collection<String> courseCodes;
  private final boolean fullAccess;
  private final SourceType sourceType;
  private final boolean enabled;
  private final SourceKind mode;
  private final String label;

  /**
   * The short form sets fullAccess to false, the source type to TALENTSUITE_DEFINED and enabled to
   * false.
   */
  public ReportSettings(String name, String endpoint, String username, String password,
      Collection<String> courseCodes, SourceKind mode, String label) {
    this(name, endpoint, username, password, courseCodes, false, SourceType.TALENTSUITE_DEFINED,
        false, mode, label);
  }

  public ReportSettings(String name, String endpoint, String username, String password,
      Collection<String> courseCodes, boolean fullAccess, SourceType sourceType, boolean enabled,
      SourceKind mode, String label) {
    this.name = name;
    this.endpoint = endpoint;
    this.username = username;
    this.password = password;
    // The collection reference is stored as given, so later changes the caller makes to it show
    // through getCourseCodes.
    this.courseCodes = courseCodes;
    this.fullAccess = fullAccess;
    this.sourceType = sourceType;
    this.enabled = enabled;
    this.mode = mode;
    this.label = label;
  }

  public String getName() {
    return name;
  }
  public String getEndpoint() {
    return endpoint;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public Collection<String> getCourseCodes() {
    return courseCodes;
  }

  public boolean isFullAccess() {
    return fullAccess;
  }

  public SourceType getSourceType() {
    return sourceType;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public SourceKind getMode() {
    return mode;
  }

  /**
   * When Validate.isBlank reports the label as blank, an empty string is returned instead of the
   * stored value.
   */
  public String getLabel() {
    return Validate.isBlank(this.label) ? "" : this.label;
  }
}
