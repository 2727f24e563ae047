package com.lorlator.api;

public final class Binding {

  public final String name;
  public final Resource2 target;

  public Binding(String token, Resource2 binding) {
    name = token;
    target = binding;
  }

  public Binding initialize() {
    target.initialize();
    return this;
  }
}
