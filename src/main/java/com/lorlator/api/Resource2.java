package com.lorlator.api;

/**
 * A resource of the API, bound to a path token by a {@link Binding}; set up once when bound.
 */
public interface Resource2 {

  void initialize();
}
