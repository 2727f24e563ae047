/*
 * Defers fetching the schedule contexts for one catalog entry: call() passes the request's
 * principal, the entry, the context manager and the user to ApiCalls.listScheduleContexts and
 * returns its list.
 */
package com.lorlator.api;

import com.lorlator.appl.catalog.CatalogEntry2;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.util.callable.UncheckedCallable;

import java.util.List;

final class ItemListFetchTask
  implements UncheckedCallable<List<ScheduleContext>>
{
  final Request3 request;
  final CatalogEntry2 item;
  final ContextManager context;
  final User user;

  ItemListFetchTask(final Request3 request, final CatalogEntry2 item, final ContextManager context,
                    final User user)
  {
    this.request = request;
    this.item = item;
    this.context = context;
    this.user = user;
  }

  public final List<ScheduleContext> call()
  {
    return ApiCalls.listScheduleContexts(request.principal, item, context, user);
  }
}
