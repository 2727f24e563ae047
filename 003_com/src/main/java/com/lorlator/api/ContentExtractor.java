package com.lorlator.api;

import com.google.common.base.Function;
import com.lorlator.appl.R.ArticleData;
import com.lorlator.core.AppContext;
import com.lorlator.util.Pair;

final class ContentExtractor implements Function<Pair<AppContext, ArticleData>, String> {

  @Override
  public final String apply(Pair<AppContext, ArticleData> args) {
    return args.first.textProcessor().process(args.second.content(args.first.locale()));
  }
}
