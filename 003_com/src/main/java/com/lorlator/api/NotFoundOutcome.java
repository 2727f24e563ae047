/*
 * Routing outcome whose build hands the stored condition's request to HttpResponse.notFound;
 * HttpOutcome.notFound creates it.
 */
package com.lorlator.api;

import com.lorlator.api.criteria.SingleCondition;
import com.lorlator.servlet.DefaultHttpResponse;
import com.lorlator.servlet.HttpResponse;

final class NotFoundOutcome extends HttpOutcome {

  NotFoundOutcome(SingleCondition settings) {
    super(settings);
  }

  @Override
  public DefaultHttpResponse build(boolean test) {
    return HttpResponse.notFound(settings.toRequest(test));
  }
}
