/*
 * Base for the report item builders: subclasses turn a ReportQuery into top-level report items,
 * and this class supplies two shared steps. createBuilder picks the eligibility check for the
 * query's source type. prepareSources parses each item key into a SourceKey and loads the children
 * of every referenced entry into the caller's catalog map, so items built later can find them.
 */
package com.lorlator.appl.analytics;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.Course;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.catalog.CatalogSecurity;
import com.lorlator.appl.enrollment.CourseRecord;
import com.lorlator.appl.enrollment.SourceKey;
import com.lorlator.appl.report.ReportQuery;
import com.lorlator.appl.report.item.ReportItem;
import com.lorlator.appl.report.item.eligibility.DefaultEligibilityCheck;
import com.lorlator.appl.report.item.eligibility.EligibilityCheck;
import com.lorlator.appl.report.item.eligibility.QueryEligibilityCheck;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public abstract class ItemBuilder {
   public abstract List<ReportItem> buildItems(ContextManager context, Connection connection, ReportQuery query);

   public EligibilityCheck createBuilder(ReportQuery query) {
      // The source type is mapped through a lookup table: case 1 gives the default check, case 2
      // gives a check built from the query, and any other value throws IllegalArgumentException.
      switch(SourceTypeSwitch.cases[query.getSourceType().ordinal()]) {
      case 1:
         return new DefaultEligibilityCheck();
      case 2:
         return new QueryEligibilityCheck(query);
      default:
         throw new IllegalArgumentException();
      }
   }

   List<SourceKey> prepareSources(ContextManager context, Connection connection, Map<String, Course> catalogItems, ReportQuery query) {
      int[] flags = ControlFlags.current();
      List sources = Lists.newArrayList();
      HashSet childIds = Sets.newHashSet();

      for(String itemKey : query.getItemKeys()) {
         Pair pair = CatalogSecurity.CatalogPermissionChecker.splitKey(itemKey);
         SourceKey source = new SourceKey((String)pair.second, (String)pair.first);
         sources.add(source);
         // Each key's item must already be in catalogItems, since a missing item throws
         // NullPointerException here. Child ids go into a set, so a child shared by several
         // entries is requested only once.
         FluentIterable.from(((CourseItem)((CourseRecord)catalogItems.get(source.itemId)).findEntry(source.entryId).get()).getChildren()).transform(new ChildIdFunction(this)).copyInto(childIds);
         if(flags == null) {
            break;
         }
      }

      // All children are loaded in one call after the loop and merged into the caller's map, which
      // is changed in place; an entry with the same id is replaced.
      catalogItems.putAll(context.getServices().getCatalogLoader().loadItems(connection, Lists.newArrayList(childIds)));
      return sources;
   }
}
