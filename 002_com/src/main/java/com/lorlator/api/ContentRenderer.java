/*
 * Renders an article's full content as text: the pair's first element supplies both the info
 * passed to content and the text formatter applied to its result.
 */
package com.lorlator.api;

import com.google.common.base.Function;
import com.lorlator.appl.article.ArticleData;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Pair;

final class ContentRenderer implements Function<Pair<ContextManager, ArticleData>, String>
{
  @Override
  public final String apply(Pair<ContextManager, ArticleData> from)
  {
    return from.first.getTextFormatter().format(
      from.second.content(from.first.getInfo()));
  }
}
