/*
 * Holds the arguments for a deferred ApiCalls.buildResponse call and supplies them when call()
 * runs. It matches CatalogFetchTask except that it has no refresh field to carry.
 */
package com.lorlator.api;

import com.google.common.base.Optional;
import com.lorlator.appl.catalog.CatalogEntry2;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RenderOptions;
import com.lorlator.util.callable.UncheckedCallable;
import com.lorlator.xml.XmlElementBuilder;

import java.util.Map;

// Same catalog fetch as CatalogFetchTask, but with the refresh flag always off
final class CatalogFetchUncachedTask
  implements UncheckedCallable<XmlElementBuilder>
{
  final ContextManager context;
  final Request3 request;
  final Optional<CatalogEntry2> catalogItem;
  final RenderOptions session;
  final Map params;

  CatalogFetchUncachedTask(final ContextManager context,
                           final Request3 request,
                           final Optional<CatalogEntry2> catalogItem,
                           final RenderOptions session,
                           final Map params)
  {
    this.context = context;
    this.request = request;
    this.catalogItem = catalogItem;
    this.session = session;
    this.params = params;
  }

  public final XmlElementBuilder call()
  {
    // orNull turns an absent entry into null for buildResponse. The fifth argument stays true, and
    // the sixth is the literal false in place of a flag supplied by the caller.
    return ApiCalls.buildResponse(context, request, lookupKey, catalogItem.orNull(), true, false, session, params);
  }

  private static final String lookupKey = "".intern();
}
