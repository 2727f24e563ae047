/*
 * Adapts a ScheduleContext into an Atom entry by calling its toAtomEntry with the context and
 * settings captured at construction, so it can serve as a Function over schedule contexts.
 */
package com.lorlator.api;

import com.google.common.base.Function;
import com.lorlator.atom.AtomEntry;
import com.lorlator.core.ContextManager;

class ConverterFunction implements Function<ScheduleContext, AtomEntry> {

  final FeedSource outer;
  final ContextManager context;
  final Request3 settings;

  ConverterFunction(FeedSource outer, ContextManager context, Request3 settings) {
    this.outer = outer;
    this.context = context;
    this.settings = settings;
  }

  @Override
  public final AtomEntry apply(ScheduleContext source) {
    return source.toAtomEntry(context, settings);
  }
}
