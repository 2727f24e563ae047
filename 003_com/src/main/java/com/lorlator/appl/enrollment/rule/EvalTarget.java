/*
 * Contract for what a rule evaluates: a code, title, category, department level, transcript record
 * and target-entry table, implemented here by OverlayTarget and SubmoduleTarget.
 */
package com.lorlator.appl.enrollment.rule;

import com.google.common.collect.Table;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.core.dbtasks.TargetEntry;
import com.lorlator.dao.enrollment2.Department;

import java.util.List;

/**
 * Provides data for module evaluation.
 */
public interface EvalTarget {

  String getCode();

  String getTitle();

  Table<String, String, List<TargetEntry>> getTable();

  String getCategory();

  Department getType();

  TranscriptEntry3 getRecord();

}
