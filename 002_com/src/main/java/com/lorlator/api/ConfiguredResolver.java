/*
 * Answers a FeedRequest by having FeedResponses map it through the delegate function given at
 * construction, then building the resulting JsonResponse.
 */
package com.lorlator.api;

import com.google.common.base.Function;
import com.lorlator.net.JsonResponse;

final class ConfiguredResolver implements Function<FeedRequest, JsonResponse>
{
  final Function delegate;
  
  ConfiguredResolver(Function delegate)
  {
    this.delegate = delegate;
  }
  
  @Override
  public final JsonResponse apply(FeedRequest from)
  {
    return FeedResponses.mapped(from, delegate).build();
  }
}
