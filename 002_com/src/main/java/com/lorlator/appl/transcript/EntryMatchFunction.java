/*
 * Adapts TranscriptLoader.checkVisible to a Guava function over item groups, fixing the date range
 * and view filter at construction. TranscriptBuilder.filterNodes passes it to anyMatch so that a
 * HOME entry which failed the filters itself can still be kept.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.lorlator.tree.ItemGroup;
import com.lorlator.util.Range;
import com.lorlator.view.util.ViewFilter;

import java.sql.Timestamp;

final class EntryMatchFunction implements Function<ItemGroup<TranscriptEntry>, Boolean>
{
  private final Range<Timestamp> filterDates;
  private final ViewFilter view;

  final TranscriptLoader builder;

EntryMatchFunction(TranscriptLoader param1, Range<Timestamp> param2, ViewFilter param3) { this.builder = param1; this.filterDates = param2; this.view = param3; }

@Override
public Boolean apply(ItemGroup<TranscriptEntry> input)
  {
    // The helper receives this function's builder explicitly, along with the stored range, view
    // and the group being tested.
    return Boolean.valueOf(
        TranscriptLoader.checkVisible(this.builder, this.filterDates, this.view, input));
  }
}
