/*
 * Models the result of routing as a condition plus a response kind; the static factories pick the
 * concrete subclass, and build later turns the outcome into a response. Each subclass passes
 * settings.toRequest(test) to the matching HttpResponse factory, and only the unauthorized outcome
 * also carries a challenge.
 */
package com.lorlator.api;

import com.lorlator.api.criteria.SingleCondition;
import com.lorlator.servlet.Challenge;
import com.lorlator.servlet.DefaultHttpResponse;

/**
 * The result of routing an HTTP request.
 */
public abstract class HttpOutcome {

  /**
   * Shared by every subclass as the source of the request handed to the response.
   */
  public final SingleCondition settings;

  /**
   * Not part of the API.
   */
  HttpOutcome(SingleCondition settings) {
    this.settings = settings;
  }

  /**
   * Builds the HTTP response for this outcome.
   */
  public abstract DefaultHttpResponse build(boolean test);

  public static HttpOutcome ok(SingleCondition settings) {
    return new OkOutcome(settings);
  }
  
  public static HttpOutcome badRequest(SingleCondition settings) {
    return new BadRequestOutcome(settings);
  }  
  
  public static HttpOutcome unauthorized(Challenge challenge, SingleCondition settings) {
    return new UnauthorizedOutcome(settings, challenge);
  } 

  public static HttpOutcome forbidden(SingleCondition settings) {
    return new ForbiddenOutcome(settings);
  } 

  public static HttpOutcome notFound(SingleCondition settings) {
    return new NotFoundOutcome(settings);
  }
  
  public static HttpOutcome methodNotAllowed(SingleCondition settings) {
    return new MethodNotAllowedOutcome(settings);
  }  
}
