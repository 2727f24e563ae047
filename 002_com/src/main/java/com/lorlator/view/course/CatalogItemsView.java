/*
 * Renders a header followed by a section holding one view per catalog item in the map. The item
 * views are built in transformItems with the debug and show-cost flags from the order context, and
 * SectionBuilder lays them out.
 */
package com.lorlator.view.course;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.lorlator.appl.catalog.item.CatalogItem;
import com.lorlator.order.OrderContext;
import com.lorlator.util.HtmlUtil;
import com.lorlator.view.ViewContext;
import com.lorlator.view.section.CatalogItemView;
import com.lorlator.view.section.SectionBuilder;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;

public class CatalogItemsView {

  private static final String titleKey = "";
  private final OrderContext context;
  private final Map<String, CatalogItem> catalogItems;
  private final String heading;

  public CatalogItemsView(OrderContext context, String heading, Map<String, CatalogItem> catalogItems) {
    this.context = context;
    this.heading = heading;
    this.catalogItems = catalogItems;
  }

  public Element render(ViewContext viewContext) {
    ElementContainer ec = new ElementContainer();
    ec.addElement(HtmlUtil.header(titleKey, heading));
    ec.addElement(SectionBuilder.build(viewContext, transformItems(catalogItems.values(), viewContext.getBundle(), viewContext.getLocale())));
    return ec;

  }

  /**
   * Both flags are read once per render and passed to every item view.
   */
  private List<CatalogItemView> transformItems(Collection<CatalogItem> catalogItems, final ResourceBundle bundle, final Locale locale) {
    final boolean debug = context.isDebug();
    final boolean showCost = context.isShowCost();
    // Collections2.transform gives a lazy view, so copying it into a list runs the transform once
    // per item here. The list order follows the map's value iteration order.
    Collection<CatalogItemView> itemViews = Collections2.transform(catalogItems, new ItemViewTransform(this, bundle, locale, debug, showCost));
    return Lists.newArrayList(itemViews);
  }

  // used by ItemViewTransform to reach the context
  static OrderContext getContext(CatalogItemsView itemsView) {
    return itemsView.context;
  }

}
