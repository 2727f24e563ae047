/*
 * Builds one single report item per item key of the query, each paired with its catalog entry from
 * one batch load. Unlike the other builders, it does not call prepareSources: keys are used
 * directly as item ids, with no entry split and no child loading. Every item shares one filter
 * chain and the two checks, the limit rule's check and then the source-type check.
 */
package com.lorlator.appl.analytics;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.lorlator.appl.Course;
import com.lorlator.appl.report.ReportQuery;
import com.lorlator.appl.report.item.ReportItem;
import com.lorlator.appl.report.item.SingleReportItem;
import com.lorlator.appl.report.item.eligibility.EligibilityCheck;
import com.lorlator.appl.report.item.filter.ExtraFilter;
import com.lorlator.appl.report.item.filter.ItemFilter;
import com.lorlator.appl.report.item.filter.QueryFilter;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.item.ItemLevel;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

class SimpleItemBuilder extends ItemBuilder {
   @Override
   public List<ReportItem> buildItems(ContextManager context, Connection connection, ReportQuery query) {
      List items = Lists.newArrayList();
      Map catalogItems = context.getServices().getCatalogLoader().loadItems(connection, query.getItemIds());
      EligibilityCheck check = query.getLimitRule().createCheck(query);
      int[] flags = ControlFlags.current();
      ImmutableList checks = ImmutableList.of(check, this.createBuilder(query));
      ItemFilter filter = new QueryFilter(query);
      if(query.hasExtraFilter()) {
         filter = new ExtraFilter(filter);
      }

      for(String itemId : query.getItemKeys()) {
         // A key with no catalog item passes null as the course. The two entry-related arguments
         // are always null here.
         items.add(new SingleReportItem(itemId, null, null, (Course)catalogItems.get(itemId), query, filter, checks, ItemLevel.TOP_LEVEL, true));
         if(flags == null) {
            break;
         }
      }

      return items;
   }
}
