/*
 * Models an API outcome as a status-specific subclass that holds the request params. Instances are
 * built through the static factories below and turned into an HTTP response later by toResponse.
 * Each subclass passes params.toBody(secure) to the matching HttpResponse factory, so the body
 * depends on the flag given at render time, not at construction.
 */
package com.lorlator.api;

import com.lorlator.api.params.RequestParams;
import com.lorlator.servlet.Challenge;
import com.lorlator.servlet.DefaultHttpResponse;

public abstract class ApiResponse
{
  public final RequestParams params;
  
  ApiResponse(RequestParams params)
  {
    this.params = params;
  }
  

  public abstract DefaultHttpResponse toResponse(boolean secure);
  

  public static ApiResponse ok(RequestParams params)
  {
    return new OkResponse(params);
  }
  
  public static ApiResponse badRequest(RequestParams params)
  {
    return new BadRequestResponse(params);
  }
  
  /**
   * Note the argument order: the challenge comes first here but second in the UnauthorizedResponse
   * constructor.
   */
  public static ApiResponse unauthorized(Challenge challenge, RequestParams params)
  {
    return new UnauthorizedResponse(params, challenge);
  }
  
  public static ApiResponse forbidden(RequestParams params)
  {
    return new ForbiddenResponse(params);
  }
  
  public static ApiResponse notFound(RequestParams params)
  {
    return new NotFoundResponse(params);
  }
  
  public static ApiResponse methodNotAllowed(RequestParams params)
  {
    return new MethodNotAllowedResponse(params);
  }
}
