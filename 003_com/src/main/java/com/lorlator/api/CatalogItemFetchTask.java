/*
 * Defers building a response for one known catalog entry: call() hands the stored context,
 * request, entry, session and params to ApiCalls.buildResponse.
 */
package com.lorlator.api;

import com.lorlator.appl.catalog.CatalogEntry2;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RenderOptions;
import com.lorlator.util.callable.UncheckedCallable;
import com.lorlator.xml.XmlElementBuilder;

import java.util.Map;

final class CatalogItemFetchTask
  implements UncheckedCallable<XmlElementBuilder>
{
  final ContextManager context;
  final Request3 request;
  final CatalogEntry2 item;
  final RenderOptions session;
  final Map params;

  CatalogItemFetchTask(final ContextManager context,
                       final Request3 request,
                       final CatalogEntry2 item,
                       final RenderOptions session,
                       final Map params)
  {
    this.context = context;
    this.request = request;
    this.item = item;
    this.session = session;
    this.params = params;
  }

  public final XmlElementBuilder call()
  {
    // Unlike the two catalog fetch tasks, the entry is passed as given rather than unwrapped from
    // an Optional, and both boolean arguments are false.
    return ApiCalls.buildResponse(context, request, lookupKey, item, false, false, session, params);
  }

  private static final String lookupKey = "".intern();
}
