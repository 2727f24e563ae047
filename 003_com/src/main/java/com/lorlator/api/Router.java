/*
 * Lists the sections served as routes and maps each request to an HttpOutcome.
 */
package com.lorlator.api;

import com.lorlator.core.Section;

public interface Router {

  /**
   * Lists all routes.
   */
  Iterable<Section> routes();

  HttpOutcome route(Request2 request);
}
