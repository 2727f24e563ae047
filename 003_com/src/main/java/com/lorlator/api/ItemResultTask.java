/*
 * Defers rendering one ScheduleContext to XML: call() asks the item to render itself with the
 * stored context, request and session, and always passes false as the final flag.
 */
package com.lorlator.api;

import com.lorlator.core.RenderOptions;
import com.lorlator.core.ContextManager;
import com.lorlator.util.callable.UncheckedCallable;
import com.lorlator.xml.XmlElementBuilder;

final class ItemResultTask
  implements UncheckedCallable<XmlElementBuilder>
{
  final ScheduleContext item;
  final ContextManager context;
  final Request3 request;
  final RenderOptions session;

  ItemResultTask(final ScheduleContext item,
                 final ContextManager context,
                 final Request3 request,
                 final RenderOptions session)
  {
    this.item = item;
    this.context = context;
    this.request = request;
    this.session = session;
  }

  public final XmlElementBuilder call()
  {
   return item.render(context, request, session, false);
  }
}
