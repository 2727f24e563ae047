/*
 * Routing outcome whose build hands the stored condition's request to HttpResponse.ok;
 * HttpOutcome.ok creates it.
 */
package com.lorlator.api;

import com.lorlator.api.criteria.SingleCondition;
import com.lorlator.servlet.DefaultHttpResponse;
import com.lorlator.servlet.HttpResponse;

final class OkOutcome extends HttpOutcome {

  OkOutcome(SingleCondition settings) {
    super(settings);
  }

  @Override
  public DefaultHttpResponse build(boolean test) {
    return HttpResponse.ok(settings.toRequest(test));
  }
}
