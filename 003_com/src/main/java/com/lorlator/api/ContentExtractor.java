/*
 * Produces an article's formatted content: the pair's context supplies both the info passed to
 * content and the text formatter applied to the result.
 */
package com.lorlator.api;

import com.google.common.base.Function;
import com.lorlator.appl.article.ArticleData;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Pair;

final class ContentExtractor implements Function<Pair<ContextManager, ArticleData>, String> {

  @Override
  public final String apply(Pair<ContextManager, ArticleData> args) {
    return args.first.getTextFormatter().format(args.second.content(args.first.getInfo()));
  }
}
