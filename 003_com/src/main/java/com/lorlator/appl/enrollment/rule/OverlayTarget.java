/*
 * Wraps another EvalTarget, passing through its code and table while taking the title, category
 * and department level from an EnrollmentRule, so the same target is re-described by that rule's
 * item key, module name and level.
 */
package com.lorlator.appl.enrollment.rule;

import com.google.common.collect.Table;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.core.dbtasks.TargetEntry;
import com.lorlator.dao.enrollment2.Department;

import java.util.List;

/**
 * An EvalTarget that simply overlays one target with another,
 * allowing certain information to be overridden.
 */
public class OverlayTarget implements EvalTarget {

  private final EvalTarget inner;
  private final EnrollmentRule overlay;

  public OverlayTarget(EvalTarget inner, EnrollmentRule rule) {

    this.inner = inner;
    overlay = rule;
  }

  @Override
  public String getCode() {
    return inner.getCode();
  }

  @Override
  public String getTitle() {
    return overlay.getItemKey();
  }

  @Override
  public Table<String, String, List<TargetEntry>> getTable() {
    return inner.getTable();
  }

  @Override
  public String getCategory() {
    return overlay.getModuleName();
  }

  @Override
  public Department getType() {
    return overlay.getLevel();
  }

  @Override
  public TranscriptEntry3 getRecord() {
    // The overlay has no record of its own, so asking it for one throws AssertionError; callers
    // must not call this on an overlay.
    throw new AssertionError();
  }
}
