/*
 * Immutable value holder for a labelled, described entry with a code, a UserName owner and an
 * enabled flag, all public final fields set once by the constructor.
 */
package com.lorlator.appl.enrollment;

import com.lorlator.appl.user.name.UserName;

public final class SummaryRecord {

  public final String label;
  public final String description;
  public final String code;
  public final UserName owner;
  public final boolean enabled;

  public SummaryRecord(String label, String description, String code, UserName owner, boolean enabled) {
    this.label = label;
    this.description = description;
    this.code = code;
    this.owner = owner;
    this.enabled = enabled;
  }

}
