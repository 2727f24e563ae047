/*
 * Maps an Article to a Page through UrlFactory.pageFor, passing along the stored query and the raw
 * inner function given at construction.
 */
package com.lorlator.api;

import com.google.common.base.Function;
import com.lorlator.appl.R.Article;
import com.lorlator.view.Page;

final class ArticleResolver implements Function<Article, Page> {

  final Query2 request;
  final Function inner;

  ArticleResolver(Query2 request, Function inner) {
    this.request = request;
    this.inner = inner;
  }

  @Override
  public final Page apply(Article article) {
    return UrlFactory.pageFor(this.request, article, inner);
  }
}
