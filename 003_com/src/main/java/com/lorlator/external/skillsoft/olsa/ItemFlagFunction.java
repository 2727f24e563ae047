package com.lorlator.external.skillsoft.olsa;

import com.google.common.base.Function;

/**
 * Maps a report item to its full-access flag.
 */
class ItemFlagFunction implements Function<ReportItem, Boolean> {
  final ReportService owner;

  ItemFlagFunction(ReportService owner) {
    this.owner = owner;
  }

  /**
   * {@inheritDoc}
   */
  @Override public final Boolean apply(ReportItem input) {
    return input.settings.isFullAccess();
  }
}
