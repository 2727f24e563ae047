package com.lorlator.api;

import com.google.common.base.Function;
import com.lorlator.core.AppContext;
import com.lorlator.view.Page;

class ArticleFunction implements Function<ScheduleContext, Page> {

  final ArticleSource outer;
  final AppContext context;
  final Request3 settings;

  ArticleFunction(ArticleSource outer, AppContext context, Request3 settings) {
    this.outer = outer;
    this.context = context;
    this.settings = settings;
  }

  @Override
  public final Page apply(ScheduleContext source) {
    return source.toPage(context, settings);
  }
}
