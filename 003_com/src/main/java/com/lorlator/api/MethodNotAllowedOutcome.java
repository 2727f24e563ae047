/*
 * Routing outcome whose build hands the stored condition's request to
 * HttpResponse.methodNotAllowed; HttpOutcome.methodNotAllowed creates it.
 */
package com.lorlator.api;

import com.lorlator.api.criteria.SingleCondition;
import com.lorlator.servlet.DefaultHttpResponse;
import com.lorlator.servlet.HttpResponse;

final class MethodNotAllowedOutcome extends HttpOutcome {

  MethodNotAllowedOutcome(SingleCondition settings) {
    super(settings);
  }

  @Override
  public DefaultHttpResponse build(boolean test) {
    return HttpResponse.methodNotAllowed(settings.toRequest(test));
  }
}
