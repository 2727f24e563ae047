/*
 * Adapts a parent EvalTarget to one submodule: code and table come from the parent, title and
 * category from the CourseItem, the level is always SUBMODULE, and the record is whatever the
 * caller supplies.
 */
package com.lorlator.appl.enrollment.rule;

import com.google.common.collect.Table;
import com.lorlator.appl.curriculum.CourseItem;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.core.dbtasks.TargetEntry;
import com.lorlator.dao.enrollment2.Department;

import java.util.List;

/**
 * Provides data for module evaluation.
 */
public class SubmoduleTarget implements EvalTarget {

  private final EvalTarget parent;
  private final TranscriptEntry3 record;
  private final CourseItem module;

  public SubmoduleTarget(EvalTarget parent, CourseItem module, TranscriptEntry3 record) {
    this.parent = parent;
    this.module = module;
    this.record = record;
  }

  @Override
  public String getCode() {
    return parent.getCode();
  }

  @Override
  public String getTitle() {
    return module.getTitle();
  }

  @Override
  public Table<String, String, List<TargetEntry>> getTable() {
    return parent.getTable();
  }

  @Override
  public String getCategory() {
    return module.getCategory();
  }

  @Override
  public Department getType() {
    return Department.SUBMODULE;
  }

  @Override
  public TranscriptEntry3 getRecord() {
    // Null when built by TopLevelEvaluator.fallbackResults; the empty-attempt path of
    // SubmoduleEvaluator reads this record's code, so that path needs a non-null record.
    return record;
  }
}
