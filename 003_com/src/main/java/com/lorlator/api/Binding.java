/*
 * Pairs a name with a handler; initialize activates the handler and returns this binding for
 * chaining.
 */
package com.lorlator.api;

public final class Binding {

  public final String name;
  public final ServiceHandler target;

  public Binding(String token, ServiceHandler binding) {
    name = token;
    target = binding;
  }

  public Binding initialize() {
    target.activate();
    return this;
  }
}
