/*
 * Builds one grouped report item per source key that prepareSources derives from the query, after
 * the queried catalog items and their children are loaded into one map. Every item shares a single
 * filter chain, which is the query filter, wrapped by ExtraFilter when the query asks for it.
 * Every item also shares two checks: the limit rule's check, followed by the source-type check
 * from createBuilder.
 */
package com.lorlator.appl.analytics;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.lorlator.appl.enrollment.SourceKey;
import com.lorlator.appl.report.ReportQuery;
import com.lorlator.appl.report.item.GroupedReportItem;
import com.lorlator.appl.report.item.ReportItem;
import com.lorlator.appl.report.item.filter.ExtraFilter;
import com.lorlator.appl.report.item.filter.ItemFilter;
import com.lorlator.appl.report.item.filter.QueryFilter;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.item.ItemLevel;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

class GroupedItemBuilder extends ItemBuilder {
   @Override
   public List<ReportItem> buildItems(ContextManager context, Connection connection, ReportQuery query) {
      List items = Lists.newArrayList();
      Map catalogItems = context.getServices().getCatalogLoader().loadItems(connection, query.getItemIds());
      int[] flags = ControlFlags.current();
      List sources = this.prepareSources(context, connection, catalogItems, query);
      ImmutableList checks = ImmutableList.of(query.getLimitRule().createCheck(query), this.createBuilder(query));
      ItemFilter filter = new QueryFilter(query);
      if(query.hasExtraFilter()) {
         filter = new ExtraFilter(filter);
      }

      for(SourceKey source : (List<SourceKey>)sources) {
         String entryId = source.entryId;
         String itemId = source.itemId;
         // Item and entry ids are passed separately, and catalogItems already holds the child
         // items that prepareSources merged in.
         items.add(new GroupedReportItem(itemId, entryId, catalogItems, query, filter, checks, ItemLevel.TOP_LEVEL));
         if(flags == null) {
            break;
         }
      }

      if(ViewContext.current() != null) {
         ControlFlags.set(new int[2]);
      }

      return items;
   }
}
