/*
 * Gets content for a query by resolving it through UrlFactory, then fetching with the query's
 * context and base URL.
 */
package com.lorlator.api;

import com.google.common.base.Function;
import com.lorlator.net.Content;

final class UrlResolver implements Function<Query2, Content> {

  @Override
  public final Content apply(final Query2 request) {
    return UrlFactory.resolverFor(request).contentFor(request.context, request.baseUrl);
  }
}
