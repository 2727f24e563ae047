/*
 * Gets content for a query by asking UrlFactory for a delegate built from the query and the stored
 * inner function.
 */
package com.lorlator.api;

import com.google.common.base.Function;
import com.lorlator.net.Content;

final class DelegatingResolver implements Function<Query2, Content> {

  final Function inner;

  DelegatingResolver(Function inner) {
    this.inner = inner;
  }

  @Override
  public final Content apply(final Query2 request) {
    return UrlFactory.delegateFor(request, inner).content();
  }
}
