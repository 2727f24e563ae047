/*
 * Guava function that turns each Article into an AtomEntry from its article data, using the
 * options and context of the FeedRequest it was built with.
 */
package com.lorlator.api;

import com.google.common.base.Function;
import com.lorlator.appl.article.Article;
import com.lorlator.feed.AtomEntry;

final class AtomEntryMapper implements Function<Article, AtomEntry>
{
  final FeedRequest request;
  
  AtomEntryMapper(FeedRequest request)
  {
    this.request = request;
  }
  
  @Override
  public final AtomEntry apply(Article from)
  {
    return from.getArticleData().atomEntry(request.options, request.context);
  }
}
