/*
 * Pairs a name with its handler; start activates the handler and returns the same binding, so
 * creation and start can be chained.
 */
package com.lorlator.api;

public final class ServiceBinding
{
  public final String name;
  public final ServiceHandler handler;
  
  public ServiceBinding(String name, ServiceHandler handler)
  {
    this.name = name;
    this.handler = handler;
  }
  
  public ServiceBinding start()
  {
    handler.activate();
    return this;
  }
}
