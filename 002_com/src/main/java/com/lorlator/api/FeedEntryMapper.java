/*
 * Answers a FeedRequest by getting its FeedResponses handler, then responding with the request's
 * own context and options.
 */
package com.lorlator.api;

import com.google.common.base.Function;
import com.lorlator.net.JsonResponse;

final class FeedEntryMapper implements Function<FeedRequest, JsonResponse>
{
  @Override
  public final JsonResponse apply(FeedRequest from)
  {
    return FeedResponses.of(from).respond(from.context, from.options);
  }
}
