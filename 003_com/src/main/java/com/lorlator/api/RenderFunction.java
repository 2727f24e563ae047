/*
 * Adapts a ScheduleContext into an XML element builder by calling its toXml with the context,
 * settings, render options and values captured at construction.
 */
package com.lorlator.api;

import com.google.common.base.Function;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RenderOptions;
import com.lorlator.xml.XmlElementBuilder;

import java.util.Map;

class RenderFunction implements Function<ScheduleContext, XmlElementBuilder> {

  final Map values;
  final ContextManager context;
  final Request3 settings;
  final RenderOptions options;
  final Renderer outer;

  RenderFunction(Renderer outer, ContextManager context, Request3 settings, RenderOptions options, Map values) {
    this.outer = outer;
    this.context = context;
    this.settings = settings;
    this.options = options;
    this.values = values;
  }

  @Override
  public final XmlElementBuilder apply(ScheduleContext source) {
    // The literal true goes into every call, so callers cannot vary that argument through this
    // function.
    return source.toXml(context, settings, options, true, values);
  }
}
