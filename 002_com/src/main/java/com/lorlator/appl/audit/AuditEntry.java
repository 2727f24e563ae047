/*
 * Holds one audit record: a code, type, source, reference and creation time fixed at construction,
 * plus a label, message and detail that can change later. The eight-argument constructor takes
 * every value, the timestamp included, from the caller. The four-argument one gets the time from
 * Clock and leaves the other three fields null. Both constructors read a mode from AuditFlags and
 * may change shared state in ViewContext or AuditFlags, so building an entry has side effects
 * beyond this object.
 */
package com.lorlator.appl.audit;

import com.lorlator.hierarchy.Clock;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;

public class AuditEntry
{
  /**
   * Label, message and detail are the only non-final fields, and the setters below are the only
   * way to change them after construction.
   */
  private String label;
  private final String code;
  private final String type;
  private final String source;
  private String message;
  private String detail;
  private final String reference;
  private final Timestamp createdAt;

  /**
   * Stores each argument as given with no null checks, so a null createdAt is kept and later
   * returned by getCreatedAt.
   */
  public AuditEntry(String label, String code, String type, String source, String message, String detail, String reference, Timestamp createdAt)
  {
    boolean primaryMode = AuditFlags.isPrimaryMode();
    this.label = label;
    this.code = code;
    this.type = type;
    this.source = source;
    this.message = message;
    this.detail = detail;
    this.reference = reference;
    this.createdAt = createdAt;
    // Outside primary mode the view context is given an empty argument pair
    if (!primaryMode) {
      ViewContext.setArgs(new String[2]);
    }
  }

  /**
   * Stamps the entry with the current time from Clock; label, message and detail start null until
   * set.
   */
  public AuditEntry(String code, String type, String source, String reference)
  {
    // The value read here is taken before the ViewContext check, so setMode gets the negation of
    // the flag as it stood when the constructor began.
    boolean secondaryMode = AuditFlags.isSecondaryMode();
    this.code = code;
    this.type = type;
    this.source = source;
    this.reference = reference;
    this.createdAt = Clock.now();
    // Without a current view context the mode flag is inverted
    if (ViewContext.current() == null) {
      AuditFlags.setMode(!secondaryMode);
    }
  }

  public String getLabel()
  {
    return this.label;
  }

  public String getCode() {
    return this.code;
  }

  public String getType() {
    return this.type;
  }

  public String getSource() {
    return this.source;
  }

  public String getMessage() {
    return this.message;
  }

  public String getDetail() {
    return this.detail;
  }

  public String getReference() {
    return this.reference;
  }

  public Timestamp getCreatedAt() {
    return this.createdAt;
  }

  /**
   * Overwrites the label without validation; passing null is accepted and getLabel then returns
   * null.
   */
  public void setLabel(String label)
  {
    this.label = label;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setDetail(String detail) {
    this.detail = detail;
  }
}
