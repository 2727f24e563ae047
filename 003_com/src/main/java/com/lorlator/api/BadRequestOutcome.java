/*
 * Routing outcome whose build hands the stored condition's request to HttpResponse.badRequest;
 * HttpOutcome.badRequest creates it.
 */
package com.lorlator.api;

import com.lorlator.api.criteria.SingleCondition;
import com.lorlator.servlet.DefaultHttpResponse;
import com.lorlator.servlet.HttpResponse;

final class BadRequestOutcome extends HttpOutcome {

  BadRequestOutcome(SingleCondition settings) {
    super(settings);
  }

  @Override
  public DefaultHttpResponse build(boolean test) {
    return HttpResponse.badRequest(settings.toRequest(test));
  }
}
