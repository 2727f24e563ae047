/*
 * Routing outcome that keeps a challenge besides the condition; build passes both the challenge
 * and the condition's request to HttpResponse.unauthorized.
 */
package com.lorlator.api;

import com.lorlator.api.criteria.SingleCondition;
import com.lorlator.servlet.Challenge;
import com.lorlator.servlet.DefaultHttpResponse;
import com.lorlator.servlet.HttpResponse;

final class UnauthorizedOutcome extends HttpOutcome {

  /**
   * Set once through HttpOutcome.unauthorized.
   */
  final Challenge challenge;

  UnauthorizedOutcome(SingleCondition settings, Challenge challenge) {
    super(settings);
    this.challenge = challenge;
  }

  @Override
  public DefaultHttpResponse build(boolean test) {
    return HttpResponse.unauthorized(challenge, settings.toRequest(test));
  }
}
