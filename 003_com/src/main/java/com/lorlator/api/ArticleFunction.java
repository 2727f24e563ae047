/*
 * Adapts a ScheduleContext into a Page by calling its toPage with the context and settings fixed
 * at construction, so it can serve as a Function over schedule contexts.
 */
package com.lorlator.api;

import com.google.common.base.Function;
import com.lorlator.core.ContextManager;
import com.lorlator.view.Page;

class ArticleFunction implements Function<ScheduleContext, Page> {

  final ArticleSource outer;
  final ContextManager context;
  final Request3 settings;

  ArticleFunction(ArticleSource outer, ContextManager context, Request3 settings) {
    this.outer = outer;
    this.context = context;
    this.settings = settings;
  }

  @Override
  public final Page apply(ScheduleContext source) {
    return source.toPage(context, settings);
  }
}
