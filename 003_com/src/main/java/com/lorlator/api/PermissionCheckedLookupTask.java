/*
 * Looks up a catalog entry again by the id of the one it holds, for the request's principal, and
 * returns it only when access is allowed.
 */
package com.lorlator.api;

import com.google.common.base.Optional;
import com.lorlator.appl.catalog.CatalogEntry2;
import com.lorlator.appl.permission.PermissionDeniedException;
import com.lorlator.core.ContextManager;
import com.lorlator.util.callable.UncheckedCallable;

final class PermissionCheckedLookupTask
  implements UncheckedCallable<Optional<CatalogEntry2>>
{
  final ContextManager context;
  final Request3 request;
  final CatalogEntry2 item;

  PermissionCheckedLookupTask(final ContextManager context,
                              final Request3 request,
                              final CatalogEntry2 item)
  {
    this.context = context;
    this.request = request;
    this.item = item;
  }

  public final Optional<CatalogEntry2> call()
  {
    // The stored item supplies only its id, and the entry returned is the one just found, not the
    // stored object.
    final Optional<CatalogEntry2> test = ApiCalls.findEntry(context, request.principal, item.getId());
    if (test.isPresent()) {
      // Being accessible, being shared or a role override on the request is each enough on its
      // own. Only a found entry that fails all three throws PermissionDeniedException, while an
      // entry that is not found yields absent instead.
      if (test.get().isAccessible()) {
        // allow
        return test;
      } else if (test.get().isShared()) {
        // allow
        return test;
      } else if (request.roleOverride.isPresent()) {
        // allow
        return test;
      } else {
        // disallow - throw a permission error
        throw new PermissionDeniedException();
      }
    } else {
      // no match = nothing to return
      return Optional.absent();
    }
  }

}
