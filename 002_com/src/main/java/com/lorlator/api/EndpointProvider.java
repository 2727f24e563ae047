/*
 * Contract for a set of routes, paired with a method that answers an ApiRequest with an
 * ApiResponse.
 */
package com.lorlator.api;

import com.lorlator.core.Route;

public abstract interface EndpointProvider
{
  public abstract Iterable<Route> routes();
  
  public abstract ApiResponse route(ApiRequest request);
}
