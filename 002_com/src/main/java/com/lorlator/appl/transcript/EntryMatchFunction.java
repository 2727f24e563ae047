package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.lorlator.tree.TreeNode;
import com.lorlator.util.DateRange;
import com.lorlator.view.util.ViewFilter;

import java.sql.Timestamp;

/**
 * Adapts matchesFilter to a Function so that a tree can search itself for any matching node,
 * including descendants.
 */
final class EntryMatchFunction implements Function<TreeNode<TranscriptEntry>, Boolean>
{
  private final DateRange<Timestamp> filterDates;
  private final ViewFilter view;

  final TranscriptBuilder builder;

EntryMatchFunction(TranscriptBuilder param1, DateRange<Timestamp> param2, ViewFilter param3) { this.builder = param1; this.filterDates = param2; this.view = param3; }

@Override
public Boolean apply(TreeNode<TranscriptEntry> input)
  {
    return Boolean.valueOf(
        TranscriptBuilder.matchesFilter(this.builder, this.filterDates, this.view, input));
  }
}
