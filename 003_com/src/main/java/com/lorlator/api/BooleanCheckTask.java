/*
 * Defers one session lookup: call() asks the session whether the key is enabled for the request's
 * principal and returns that answer as a Boolean.
 */
package com.lorlator.api;

import com.lorlator.core.RenderOptions;
import com.lorlator.util.callable.UncheckedCallable;

final class BooleanCheckTask
  implements UncheckedCallable<Boolean>
{
  final RenderOptions session;
  final Request3 request;
  final String key;

  BooleanCheckTask(final RenderOptions session, final Request3 request, final String key)
  {
    this.session = session;
    this.request = request;
    this.key = key;
  }

  public final Boolean call()
  {
    return session.isEnabled(request.principal, key);
  }

}
