/*
 * Bad-request variant of ApiResponse: toResponse renders the stored params as the body, using the
 * secure flag given at call time, through HttpResponse.badRequest.
 */
package com.lorlator.api;

import com.lorlator.api.params.RequestParams;
import com.lorlator.servlet.DefaultHttpResponse;
import com.lorlator.servlet.HttpResponse;

final class BadRequestResponse extends ApiResponse
{
  BadRequestResponse(RequestParams params)
  {
    super(params);
  }
  
  @Override
  public final DefaultHttpResponse toResponse(boolean secure)
  {
    return HttpResponse.badRequest(params.toBody(secure));
  }
}
