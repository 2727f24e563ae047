/*
 * Turns an Article into an Atom entry by asking its article data to build one from the query's
 * base URL and context.
 */
package com.lorlator.api;

import com.google.common.base.Function;
import com.lorlator.appl.R.Article;
import com.lorlator.atom.AtomEntry;

final class AtomEntryMapper implements Function<Article, AtomEntry> {

  final Query2 request;

  AtomEntryMapper(Query2 request) {
    this.request = request;
  }

  @Override
  public final AtomEntry apply(Article article) {
    return article.getArticleData().atomEntry(request.baseUrl, request.context);
  }
}
