/*
 * Unauthorized variant of ApiResponse that also carries a Challenge. When toResponse runs, the
 * challenge is handed to HttpResponse.unauthorized together with the params body, rendered per the
 * secure flag.
 */
package com.lorlator.api;

import com.lorlator.api.params.RequestParams;
import com.lorlator.servlet.Challenge;
import com.lorlator.servlet.DefaultHttpResponse;
import com.lorlator.servlet.HttpResponse;

final class UnauthorizedResponse extends ApiResponse
{
  final Challenge challenge;
  
  UnauthorizedResponse(RequestParams params, Challenge challenge)
  {
    super(params);
    this.challenge = challenge;
  }
  
  @Override
  public final DefaultHttpResponse toResponse(boolean secure)
  {
    return HttpResponse.unauthorized(challenge, params.toBody(secure));
  }
}
