/*
 * Builds calendar data from Exchange mailboxes for display. Most builders group their source
 * records by ExchangeConfig and get one calendar sync per config. Each fills an ImmutableTable
 * keyed by owner name and resource, facility or mailbox id, whose cells hold a function that turns
 * a ResultItem into the wanted item. That table and a date range go to the sync's
 * collectByMailbox, and the per-config maps are merged into one result. The plan and filter
 * builders differ only in record source and item function. buildScheduleEntries instead groups by
 * server key, mixes facility and resource rows in one table, and returns a sorted flat list.
 */
package com.lorlator.appl.display;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.lorlator.appl.exchange.ExchangeCalendarSync;
import com.lorlator.appl.exchange.ExchangeConfig;
import com.lorlator.appl.exchange.ScheduleItem;
import com.lorlator.appl.exchange.ScheduleLookup;
import com.lorlator.appl.facility.FilterRecord;
import com.lorlator.appl.facility.FilterSource;
import com.lorlator.appl.resource.assignment.ResourceAssignment;
import com.lorlator.appl.resource.item.CategoryItem;
import com.lorlator.appl.resource.item.StatusItem;
import com.lorlator.appl.resource.item.UserScheduleItem;
import com.lorlator.appl.schedule.DateRangeHelper;
import com.lorlator.appl.schedule.ResultFormatter;
import com.lorlator.appl.schedule.ResultItem;
import com.lorlator.appl.schedule.ScheduleEntry;
import com.lorlator.appl.schedule.ScheduleKind;
import com.lorlator.appl.schedule.ScheduleQuery;
import com.lorlator.appl.user.User;
import com.lorlator.dao.appl.resourcemanager.ResourceManagerDao;
import com.lorlator.dao.exchange.ExchangeServerDao;
import com.lorlator.dao.resource.assignment.AssignmentDao;
import com.lorlator.ui.view.calendar.options.DisplayOptions;
import com.lorlator.util.DateRange;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

public class ScheduleDataBuilder {

   /**
    * Protected so a subclass can supply a different sync; the four plan and filter builders get
    * their sync only through it.
    */
   protected ExchangeCalendarSync scheduleFor(ExchangeConfig cfg) {
      return ScheduleLookup.forConfig(cfg);
   }

   /**
    * Rows are owner names and columns are resource ids; two assignments with the same owner and
    * resource under one config make builder.build() throw IllegalArgumentException.
    */
   public Map<String, List<CalendarItem>> buildItemsByPlan(ResourceBundle msg, AssignmentDao dao, ResourceManagerDao prefDao, List<String> planIds, DateRange<Timestamp> dateRange, boolean includeRosterDetail) {
      ListMultimap assignmentMap = dao.groupByExchangeConfig(planIds);
      boolean flag = FeatureFlags2.isDisabled();
      Map resultSet = new HashMap();
      Iterator keyIterator = assignmentMap.keySet().iterator();

      while(keyIterator.hasNext()) {
         ExchangeConfig cfg = (ExchangeConfig)keyIterator.next();
         ExchangeCalendarSync calSync = this.scheduleFor(cfg);
         // One sync per config serves all of that config's assignments.
         List records = assignmentMap.get(cfg);
         com.google.common.collect.ImmutableTable.Builder builder = ImmutableTable.builder();
         Iterator recordIterator = records.iterator();

         while(recordIterator.hasNext()) {
            ResourceAssignment ra = (ResourceAssignment)recordIterator.next();
            builder.put(ra.getOwnerName(), ra.getResourceId(), ExchangeCalendarSync.bodyFunction(msg, includeRosterDetail, ra));
            if (flag) {
               break;
            }
         }

         // HashMap.putAll replaces lists, so when two configs return the same key the later
         // config's list wins rather than being joined.
         resultSet.putAll(resolveTimedMap(calSync, builder.build(), dateRange));
         if (flag) {
            break;
         }
      }

      return resultSet;
   }

   /**
    * Same shape as buildItemsByPlan, with the status function producing StatusItem values.
    */
   public Map<String, List<StatusItem>> buildDescriptionsByPlan(ResourceBundle msg, AssignmentDao dao, ResourceManagerDao prefDao, List<String> planIds, DateRange<Timestamp> dateRange, boolean includeRosterDetail) {
      ListMultimap assignmentMap = dao.groupByExchangeConfig(planIds);
      boolean flag = FeatureFlags2.isEnabled();
      Map resultSet = new HashMap();
      Iterator keyIterator = assignmentMap.keySet().iterator();

      while(keyIterator.hasNext()) {
         ExchangeConfig cfg = (ExchangeConfig)keyIterator.next();
         ExchangeCalendarSync calSync = this.scheduleFor(cfg);
         List records = assignmentMap.get(cfg);
         com.google.common.collect.ImmutableTable.Builder builder = ImmutableTable.builder();
         Iterator recordIterator = records.iterator();

         while(recordIterator.hasNext()) {
            ResourceAssignment ra = (ResourceAssignment)recordIterator.next();
            builder.put(ra.getOwnerName(), ra.getResourceId(), ExchangeCalendarSync.statusFunction(msg, includeRosterDetail, ra));
            if (!flag) {
               break;
            }
         }

         resultSet.putAll(resolveTimedMap(calSync, builder.build(), dateRange));
         if (!flag) {
            break;
         }
      }

      return resultSet;
   }

   public Map<String, List<CalendarItem>> buildItemsByFilter(ResourceBundle msg, FilterSource filterSrc, List<String> recordIds, DateRange<Timestamp> dateRange, boolean includeRosterDetail) {
      boolean flag = FeatureFlags2.isDisabled();
      ListMultimap filterMap = filterSrc.groupByExchangeConfig(recordIds);
      Map resultSet = new HashMap();
      Iterator keyIterator = filterMap.keySet().iterator();

      while(keyIterator.hasNext()) {
         ExchangeConfig cfg = (ExchangeConfig)keyIterator.next();
         ExchangeCalendarSync sync = this.scheduleFor(cfg);
         List records = filterMap.get(cfg);
         com.google.common.collect.ImmutableTable.Builder builder = ImmutableTable.builder();
         Iterator recordIterator = records.iterator();

         while(recordIterator.hasNext()) {
            FilterRecord rec = (FilterRecord)recordIterator.next();
            // Filter records are keyed by owner name and facility id; the subject function needs
            // only the facility id, not the whole record.
            builder.put(rec.getOwnerName(), rec.facilityId, ExchangeCalendarSync.subjectFunction(msg, includeRosterDetail, rec.facilityId));
            if (flag) {
               break;
            }
         }

         resultSet.putAll(resolveTimedMap(sync, builder.build(), dateRange));
         if (flag) {
            break;
         }
      }

      return resultSet;
   }

   public Map<String, List<CategoryItem>> buildDescriptionsByFilter(ResourceBundle msg, FilterSource filterSrc, List<String> recordIds, DateRange<Timestamp> dateRange, boolean includeRosterDetail) {
      ListMultimap filterReader = filterSrc.groupByExchangeConfig(recordIds);
      boolean flag = FeatureFlags2.isEnabled();
      Map resultSet = new HashMap();
      Iterator keyIterator = filterReader.keySet().iterator();

      while(keyIterator.hasNext()) {
         ExchangeConfig ex = (ExchangeConfig)keyIterator.next();
         ExchangeCalendarSync sync = this.scheduleFor(ex);
         List filters = filterReader.get(ex);
         com.google.common.collect.ImmutableTable.Builder builder = ImmutableTable.builder();
         Iterator filterIterator = filters.iterator();

         while(filterIterator.hasNext()) {
            FilterRecord fr = (FilterRecord)filterIterator.next();
            builder.put(fr.getOwnerName(), fr.facilityId, ExchangeCalendarSync.categoryFunction(msg, includeRosterDetail, fr.facilityId));
            if (!flag) {
               break;
            }
         }

         resultSet.putAll(this.resolveTimedMap(sync, builder.build(), dateRange));
         if (!flag) {
            break;
         }
      }

      return resultSet;
   }

   /**
    * Keys come only from ids, so map entries under other ids are dropped; the TreeMap returns keys
    * in natural order, and an id missing from both maps gets an empty list.
    */
   public <T extends ScheduleItem, U extends T> Map<String, List<T>> mergeListsByKey(Map<String, List<U>> hashList1, Map<String, List<T>> treeMap1, Collection<String> ids) {
      boolean flag = FeatureFlags2.isDisabled();
      Map results = Maps.newTreeMap();
      Iterator keyIterator = ids.iterator();

      while(keyIterator.hasNext()) {
         String key = (String)keyIterator.next();
         List<U> tlist1 = hashList1.get(key);
         List<T> tlist2 = treeMap1.get(key);
         results.put(key, this.concatLists(tlist1, tlist2));
         if (flag) {
            break;
         }
      }

      return results;
   }

   // Concatenates both lists; when one side is missing or empty the other is returned without copying.
   public final <T extends ScheduleItem, U extends T> List<T> concatLists(List<U> list1, List<T> list2) {
      if (list2 != null && !list2.isEmpty()) {
         if (list1 != null && !list1.isEmpty()) {
            // When both sides have items, the result is a new list with list1's items followed by
            // list2's; e.g. [a] and [b, c] give [a, b, c].
            return Lists.newArrayList(Iterables.concat(list1, list2));
         } else {
            // list2 is returned as it is, so the caller shares it and can change it, unlike the
            // unmodifiable wrapper used for list1 below.
            return list2 == null ? Collections.emptyList() : list2;
         }
      } else {
         return list1 == null ? Collections.emptyList() : Collections.unmodifiableList(list1);
      }
   }

   /**
    * resourceTypes is used as the list of Exchange server ids passed to resourcesByKey; each
    * server's sync then serves the users that EntryMatchFilter accepts for that entry.
    */
   public Map<String, List<UserScheduleItem>> buildResourcesByUser(Connection conn, DateRange<Timestamp> dateRange, Set<String> resourceTypes, Map<String, User> userMap, Set<String> trainingLocationIds, ResourceBundle msg, DisplayOptions displayOptions, boolean includeHeader) {
      boolean flag = FeatureFlags2.isDisabled();
      Map tempMap = new HashMap();
      ArrayList list = Lists.newArrayList(resourceTypes);
      ImmutableMap syncBySvrKey = this.resourcesByKey(conn, list);
      Iterator entryIterator = syncBySvrKey.entrySet().iterator();

      while(entryIterator.hasNext()) {
         Map.Entry entry = (Map.Entry)entryIterator.next();
         com.google.common.collect.ImmutableTable.Builder builder = ImmutableTable.builder();
         // The filtered view is copied with toList before the loop, so the filter runs once per
         // server entry.
         FluentIterable userRecs = FluentIterable.from(userMap.values()).filter(new EntryMatchFilter(this, entry));
         Iterator userIterator = userRecs.toList().iterator();

         while(userIterator.hasNext()) {
            User ur = (User)userIterator.next();
            com.google.common.base.Function rowFmt = ResultFormatter.forDisplay(msg, trainingLocationIds, displayOptions, includeHeader);
            Function syncFunction = ExchangeCalendarSync.forMailbox(ur.getMailbox());
            // Functions.compose applies syncFunction first and rowFmt to its result, so each
            // ResultItem goes through the mailbox function before display formatting; the cell is
            // keyed by user name and mailbox.
            builder.put(ur.getUserName(), ur.getMailbox(), Functions.compose(rowFmt, syncFunction));
            if (flag) {
               break;
            }
         }

         // Uses the server's own sync from the index rather than scheduleFor.
         tempMap.putAll(resolveTimedMap((ExchangeCalendarSync)entry.getValue(), builder.build(), dateRange));
         if (flag) {
            break;
         }
      }

      return tempMap;
   }

   /**
    * Collects items for the table between the range's start and end, and views the resulting
    * multimap as a map from key to list, the form the builders above merge.
    */
   private <T extends ScheduleItem> Map<String, List<T>> resolveTimedMap(ExchangeCalendarSync calSync, Table<String, String, Function<ResultItem, T>> tab, DateRange<Timestamp> dateRange) {
      return Multimaps.asMap(calSync.collectByMailbox(tab, (Timestamp)dateRange.start.get(), (Timestamp)dateRange.end.get()));
   }

   public List<ScheduleEntry> buildScheduleEntries(ScheduleQuery ctx, Calendar cal) {
      boolean flag = FeatureFlags2.isDisabled();
      // DateRangeHelper turns the calendar into a date range, which is then converted to
      // Timestamps for collectByMailbox.
      DateRange range = this.toTimestampRange(DateRangeHelper.rangeFor(cal));
      boolean flag2 = flag;
      ArrayList entries = Lists.newArrayList();
      ListMultimap filterMap = this.indexItemsByKey(ctx);
      ListMultimap enroll = this.indexEnrollments(ctx);
      // Each key is a server key found in at least one index, so at least one of the two lists
      // fetched below is non-empty and get(0) has an element.
      Iterator keyIterator = Sets.union(filterMap.keySet(), enroll.keySet()).iterator();

      while(keyIterator.hasNext()) {
         String key = (String)keyIterator.next();
         com.google.common.collect.ImmutableTable.Builder builder = ImmutableTable.builder();
         List filterRecords = filterMap.get(key);
         List enrollments = enroll.get(key);
         // Several configs can share a server key. The first facility record's config is used, or
         // the first enrollment's when there are no facility records, and one sync serves the
         // whole key.
         ExchangeConfig config = filterRecords.isEmpty() ? (ExchangeConfig)((Pair)enrollments.get(0)).first : (ExchangeConfig)((Pair)filterRecords.get(0)).first;
         ExchangeCalendarSync sync = ctx.syncFor((ExchangeConfig)config);
         if (!filterRecords.isEmpty()) {
            Iterator filterIterator = filterRecords.iterator();

            while(filterIterator.hasNext()) {
               Pair aPair = (Pair)filterIterator.next();
               builder.put(((FilterRecord)aPair.second).ownerName, ((FilterRecord)aPair.second).facilityId, ExchangeCalendarSync.locationFunction(ctx, key, (FilterRecord)aPair.second));
               if (flag2) {
                  break;
               }
            }
         }

         if (!enrollments.isEmpty()) {
            Iterator enrollmentIterator = enrollments.iterator();

            while(enrollmentIterator.hasNext()) {
               Pair aPair = (Pair)enrollmentIterator.next();
               // Facility and resource rows share one table, so an owner whose facility id equals
               // a resource id under the same server key would make build() throw.
               builder.put(((ResourceAssignment)aPair.second).getOwnerName(), ((ResourceAssignment)aPair.second).getResourceId(), ExchangeCalendarSync.locationFunctionByEntity(ctx, key, (ResourceAssignment)aPair.second));
               if (flag2) {
                  break;
               }
            }
         }

         Multimap facDao = sync.collectByMailbox(builder.build(), (Timestamp)range.start.get(), (Timestamp)range.end.get());
         // Only the items are kept; the mailbox keys are dropped because the entries are re-sorted
         // below.
         entries.addAll(facDao.values());
         if (flag2) {
            break;
         }
      }

      return this.sortScheduleEntries(entries);
   }

   // Sorts by name, then facility schedules before resource schedules, then by id.
   protected List<ScheduleEntry> sortScheduleEntries(List<ScheduleEntry> entries) {
      // Ordering.explicit accepts only the two listed kinds; comparing an entry whose key yields
      // any other value throws.
      Ordering stOrd = Ordering.explicit(ScheduleKind.FACILITY_SCHEDULE, new ScheduleKind[]{ScheduleKind.RESOURCES_SCHEDULE}).onResultOf(new FacilityKeyFunction(this));
      Ordering nmOrd = Ordering.natural().onResultOf(new SortNameFunction(this));
      Ordering idOrd = Ordering.natural().onResultOf(new SortIdFunction(this));
      // immutableSortedCopy returns a new immutable list and throws on null entries; the input
      // list is left as it was.
      return nmOrd.compound(stOrd).compound(idOrd).immutableSortedCopy(entries);
   }

   private ListMultimap<String, Pair<ExchangeConfig, FilterRecord>> indexItemsByKey(ScheduleQuery ctx) {
      ListMultimap resultSet = ArrayListMultimap.create();
      boolean flag = FeatureFlags2.isDisabled();
      List facilityKeys = ctx.getFacilityIds();
      boolean flag2 = flag;
      // With no facility ids the filter source is not queried and an empty index is returned.
      if (facilityKeys.isEmpty()) {
         return resultSet;
      } else {
         Multimap filterData = ctx.getFilterSource().groupByExchangeConfig(facilityKeys);
         Iterator entryIterator = filterData.entries().iterator();

         while(entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry)entryIterator.next();
            // The config is kept beside each record because buildScheduleEntries needs it for
            // syncFor, while the server key alone is the grouping key.
            resultSet.put(((ExchangeConfig)entry.getKey()).getServerKey(), Pair.of((ExchangeConfig)entry.getKey(), (FilterRecord)entry.getValue()));
            if (flag2) {
               break;
            }
         }

         return resultSet;
      }
   }

   private ListMultimap<String, Pair<ExchangeConfig, ResourceAssignment>> indexEnrollments(ScheduleQuery ctx) {
      boolean flag = FeatureFlags2.isDisabled();
      ListMultimap resultMap = ArrayListMultimap.create();
      boolean flag2 = flag;
      List personIds = ctx.getResourceIds();
      // Same as indexItemsByKey, but for the query's resource ids and their assignments.
      if (personIds.isEmpty()) {
         return resultMap;
      } else {
         Multimap enrollSet = ctx.getAssignmentDao().groupByExchangeConfig(personIds);
         Iterator entryIterator = enrollSet.entries().iterator();

         while(entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry)entryIterator.next();
            resultMap.put(((ExchangeConfig)entry.getKey()).getServerKey(), Pair.of((ExchangeConfig)entry.getKey(), (ResourceAssignment)entry.getValue()));
            if (flag2) {
               break;
            }
         }

         return resultMap;
      }
   }

   protected DateRange<Timestamp> toTimestampRange(DateRange<Calendar> range) {
      // Converts Calendar to Date to epoch milliseconds, so the Timestamps mark the same instants
      // whatever the calendars' time zones.
      return new DateRange(new Timestamp(((Calendar)range.start.get()).getTime().getTime()), new Timestamp(((Calendar)range.end.get()).getTime().getTime()));
   }

   public ImmutableMap<String, ExchangeCalendarSync> resourcesByKey(Connection conn, List<String> ids) {
      ExchangeServerDao xchgDao = new ExchangeServerDao(conn);
      FluentIterable servers = FluentIterable.from(xchgDao.findByIds(ids));
      // Maps.uniqueIndex keeps the order in which servers were found, and throws
      // IllegalArgumentException if two syncs give the same string key.
      return Maps.uniqueIndex(servers.transform(ExchangeCalendarSync.CONFIG_TO_SYNC).toList(), ExchangeCalendarSync.SYNC_TO_STRING);
   }
}
