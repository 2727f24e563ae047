/*
 * Creates a new LeaderLatchManager for the stored context manager on each call, exposed through
 * the UncheckedCallable interface.
 */
package com.lorlator.core;

import com.lorlator.core.leader.LeaderLatchManager;
import com.lorlator.util.callable.UncheckedCallable;

class KConfigFactory
  implements UncheckedCallable<LeaderLatchManager>
{
  final ContextManager core;

  KConfigFactory(ContextManager core)
  {
    this.core = core;
  }

  @Override
  public LeaderLatchManager call()
  {
    return new LeaderLatchManager(this.core);
  }
}
