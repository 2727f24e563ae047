/*
 * Success variant of ApiResponse: toResponse renders the stored params as the body, per the secure
 * flag, through HttpResponse.ok.
 */
package com.lorlator.api;

import com.lorlator.api.params.RequestParams;
import com.lorlator.servlet.DefaultHttpResponse;
import com.lorlator.servlet.HttpResponse;

final class OkResponse extends ApiResponse
{
  OkResponse(RequestParams params)
  {
    super(params);
  }
  
  @Override
  public final DefaultHttpResponse toResponse(boolean secure)
  {
    return HttpResponse.ok(params.toBody(secure));
  }
}
