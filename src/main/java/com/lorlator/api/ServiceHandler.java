package com.lorlator.api;

/**
 * The handler bound to a named service; started once when its binding starts.
 */
public interface ServiceHandler
{
  public abstract void activate();
}
