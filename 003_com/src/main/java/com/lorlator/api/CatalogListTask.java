/*
 * Defers listing the entries under one catalog entry by delegating to that entry's listEntries
 * with the request's principal and the session.
 */
package com.lorlator.api;

import com.lorlator.appl.catalog.CatalogEntry2;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RenderOptions;
import com.lorlator.util.callable.UncheckedCallable;

import java.util.List;

final class CatalogListTask
  implements UncheckedCallable<List<CatalogEntry2>>
{

  final CatalogEntry2 item;
  final ContextManager context;
  final Request3 request;
  final RenderOptions session;

  CatalogListTask(final CatalogEntry2 item,
                  final ContextManager context,
                  final Request3 request,
                  final RenderOptions session)
  {
    this.item = item;
    this.context = context;
    this.request = request;
    this.session = session;
  }

  public final List<CatalogEntry2> call()
  {
    // The last argument is true only when the request carries a role override, and the fourth is
    // always false here.
    return item.listEntries(context, request.principal, session, false, request.roleOverride.isPresent());
  }

}
