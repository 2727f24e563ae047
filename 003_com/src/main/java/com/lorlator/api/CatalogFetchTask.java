/*
 * Holds the arguments for one ApiCalls.buildResponse call so the response can be built later
 * through call(). All fields are set once in the constructor and are read unchanged when the task
 * runs.
 */
package com.lorlator.api;

import com.google.common.base.Optional;
import com.lorlator.appl.catalog.CatalogEntry2;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RenderOptions;
import com.lorlator.util.callable.UncheckedCallable;
import com.lorlator.xml.XmlElementBuilder;

import java.util.Map;

/**
 * Builds the catalog response for an optional catalog entry, passing the caller's refresh flag through.
 */
final class CatalogFetchTask
  implements UncheckedCallable<XmlElementBuilder>
{
  final ContextManager context;
  final Request3 request;
  final Optional<CatalogEntry2> catalogItem;
  final boolean refresh;
  final RenderOptions session;
  final Map params;

  CatalogFetchTask(final ContextManager context,
                   final Request3 request,
                   final Optional<CatalogEntry2> catalogItem,
                   final boolean refresh,
                   final RenderOptions session,
                   final Map params)
  {
    this.context = context;
    this.request = request;
    this.catalogItem = catalogItem;
    this.refresh = refresh;
    this.session = session;
    this.params = params;
  }

  public final XmlElementBuilder call()
  {
    // An absent catalogItem becomes null through orNull, so buildResponse receives null rather
    // than an Optional. The fifth argument is fixed to true here, unlike in CatalogItemFetchTask.
    return ApiCalls.buildResponse(context, request, lookupKey, catalogItem.orNull(), true, refresh, session, params);
  }

  /**
   * One interned constant passed as the lookup key on every call.
   */
  private static final String lookupKey = "".intern();
}
