/*
 * Builds one completion report item per source key derived from the query. The queried catalog
 * items are loaded once, and prepareSources merges the keys' child items into that same map before
 * each key is wrapped in a CompletionReportItem. Every item shares the single check from the
 * query's limit rule, but each gets its own filter chain and timestamp resolver.
 */
package com.lorlator.appl.analytics;

import com.google.common.collect.ImmutableList;
import com.lorlator.appl.enrollment.SourceKey;
import com.lorlator.appl.report.ReportQuery;
import com.lorlator.appl.report.item.CompletionReportItem;
import com.lorlator.appl.report.item.ReportItem;
import com.lorlator.appl.eligibility.CachedTimestampResolver;
import com.lorlator.appl.report.item.filter.CompletionFilter;
import com.lorlator.appl.report.item.filter.ExtraFilter;
import com.lorlator.appl.report.item.filter.ItemFilter;
import com.lorlator.appl.report.item.filter.TargetFilter;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.item.ItemLevel;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

class CompleteItemBuilder extends ItemBuilder {
   @Override
   public List<ReportItem> buildItems(ContextManager context, Connection connection, ReportQuery query) {
      int[] flags = ControlFlags.current();
      ImmutableList.Builder builder = ImmutableList.builder();
      Map catalogItems = context.getServices().getCatalogLoader().loadItems(connection, query.getItemIds());
      List sources = this.prepareSources(context, connection, catalogItems, query);
      // Unlike the grouped and simple builders, this adds no source-type check from createBuilder,
      // so the list holds only the limit rule's check.
      ImmutableList checks = ImmutableList.of(query.getLimitRule().createCheck(query));

      for(SourceKey source : (List<SourceKey>)sources) {
         ItemFilter filter = new CompletionFilter(query);
         // A new resolver is made for every item instead of one being shared across the loop.
         CachedTimestampResolver resolver = new CachedTimestampResolver(query, context, connection);
         // The filter is wrapped, not replaced: COMPLETE_OR_ON_TARGET gives TargetFilter around
         // CompletionFilter, and an extra filter then wraps that result again.
         if(query.getLimitRule() == LimitRule.COMPLETE_OR_ON_TARGET) {
            filter = new TargetFilter(filter, query.getTarget());
         }

         if(query.hasExtraFilter()) {
            filter = new ExtraFilter(filter);
         }

         builder.add(new CompletionReportItem(source, catalogItems, query, filter, checks, ItemLevel.TOP_LEVEL, resolver, context));
         if(flags == null) {
            break;
         }
      }

      return builder.build();
   }
}
