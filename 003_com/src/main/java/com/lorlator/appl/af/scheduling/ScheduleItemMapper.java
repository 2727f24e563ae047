/*
 * Reads calendar availability through ExchangeCalendarSync objects and returns it as per-key item
 * lists or as a sorted monthly schedule. Each collect method groups its inputs by credentials or
 * server and creates one sync per group. It then fills a table whose row is a path or mailbox,
 * whose column is a name or user id, and whose value converts an AppointmentInfo into the wanted
 * item. buildItemsFromTable hands that table and the time window to the sync's filterAvailability,
 * and the per-group results are merged into one map. buildScheduleItems does the same per
 * credentials email address for a month, then orders the entries with sortScheduleItems.
 */
package com.lorlator.appl.af.scheduling;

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
import com.google.common.collect.Multimaps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.lorlator.appl.booking.item.ItemDetail;
import com.lorlator.appl.booking.item.ItemSummary;
import com.lorlator.appl.booking.item.UserCalendarItem;
import com.lorlator.appl.af.resource.Resource2;
import com.lorlator.appl.calendar.AppointmentInfo;
import com.lorlator.appl.calendar.BookingSource;
import com.lorlator.appl.calendar.CalendarItemFunctions;
import com.lorlator.appl.calendar.CalendarRanges;
import com.lorlator.appl.calendar.ContentKind;
import com.lorlator.appl.calendar.ScheduleEntry;
import com.lorlator.appl.exchange.BaseCredentials;
import com.lorlator.appl.exchange.CalendarItem;
import com.lorlator.appl.exchange.ExchangeCalendarSync;
import com.lorlator.appl.exchange.ExchangeSyncs;
import com.lorlator.appl.facility.Facility;
import com.lorlator.appl.facility.FacilityLoader;
import com.lorlator.appl.user.User;
import com.lorlator.dao.appl.resourcemanager.ResourceLoader;
import com.lorlator.dao.exchange.ExchangeServerDao;
import com.lorlator.dao.resource.training.TrainingResourceDao;
import com.lorlator.security.access.user.permission.UserPermission;
import com.lorlator.util.Pair;
import com.lorlator.util.Range;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

public class ScheduleItemMapper
{
	/**
	 * Called once per credentials group. Because the method is protected, a subclass can override
	 * it to return a different sync for the same credentials.
	 */
	protected ExchangeCalendarSync scheduleFor(final BaseCredentials credentials)
	{
		final ExchangeCalendarSync sync = ExchangeSyncs.create(credentials);
		return sync;
	}
	
	/**
	 * Groups the resource ids by credentials and creates one sync per group. Each resource's path
	 * and name map to a body function. All groups are merged into one HashMap, so when two groups
	 * return the same key, the later group's list replaces the earlier one. ImmutableTable's build
	 * throws IllegalArgumentException if two resources in one group share both path and name.
	 */
	public Map<String, List<BookingEntry>> collectItemsByResource(final ResourceBundle bundle, final TrainingResourceDao proj, final ResourceLoader loader, final List<String> ids, final Range<Timestamp> window, final boolean isMonthly)
	{
		final ListMultimap<BaseCredentials, Resource2> grouping = proj.groupByCredentials(ids);
		final Map<String, List<BookingEntry>> itemMap = new HashMap<String, List<BookingEntry>>();
		for (final BaseCredentials credentials : grouping.keySet()) {
			final ExchangeCalendarSync sync = scheduleFor(credentials);
			final List<Resource2> resources = grouping.get(credentials);
			final ImmutableTable.Builder<String, String, Function<AppointmentInfo, BookingEntry>> builder = ImmutableTable.builder();
			for (final Resource2 summary : resources) {
				builder.put(summary.getPath(), summary.getName(), ExchangeCalendarSync.bodyFunction(bundle, isMonthly, summary));
			}
			final Map<String, List<BookingEntry>> newMap = buildItemsFromTable(sync, builder.build(), window);
			itemMap.putAll(newMap);
		}
		return itemMap;
	}
	
	/**
	 * Same flow as collectItemsByResource, except that each cell converts appointments into
	 * ItemSummary values with statusFunction.
	 */
	public Map<String, List<ItemSummary>> collectGroupItemsByResource(final ResourceBundle bundle, final TrainingResourceDao proj, final ResourceLoader loader, final List<String> ids, final Range<Timestamp> window, final boolean isMonthly)
	{
		final ListMultimap<BaseCredentials, Resource2> grouping = proj.groupByCredentials(ids);
		final Map<String, List<ItemSummary>> itemMap = new HashMap<String, List<ItemSummary>>();
		for (final BaseCredentials credentials : grouping.keySet()) {
			final ExchangeCalendarSync sync = scheduleFor(credentials);
			final List<Resource2> resources = grouping.get(credentials);
			final ImmutableTable.Builder<String, String, Function<AppointmentInfo, ItemSummary>> builder = ImmutableTable.builder();
			for (final Resource2 summary : resources) {
				builder.put(summary.getPath(), summary.getName(), ExchangeCalendarSync.statusFunction(bundle, isMonthly, summary));
			}
			final Map<String, List<ItemSummary>> newMap = buildItemsFromTable(sync, builder.build(), window);
			itemMap.putAll(newMap);
		}
		return itemMap;
	}
	
	/**
	 * Same flow for facilities loaded through FacilityLoader. Cells are keyed by the facility path
	 * and its name field, and isLocalized is passed with that name to localizedNameFunction.
	 */
	public Map<String, List<BookingEntry>> collectItemsByLoader(final ResourceBundle bundle, final FacilityLoader loader, final List<String> ids, final Range<Timestamp> window, final boolean isLocalized)
	{
		final ListMultimap<BaseCredentials, Facility> grouping = loader.loadByCredentials(ids);
		final Map<String, List<BookingEntry>> itemMap = new HashMap<String, List<BookingEntry>>();
		for (final BaseCredentials credentials : grouping.keySet()) {
			final ExchangeCalendarSync sync = scheduleFor(credentials);
			final List<Facility> trainings = grouping.get(credentials);
			final ImmutableTable.Builder<String, String, Function<AppointmentInfo, BookingEntry>> builder = ImmutableTable.builder();
			for (final Facility item : trainings) {
				builder.put(item.getPath(), item.name, ExchangeCalendarSync.localizedNameFunction(bundle, isLocalized, item.name));
            }
			final Map<String, List<BookingEntry>> newMap = buildItemsFromTable(sync, builder.build(), window);
			itemMap.putAll(newMap);
        }
		return itemMap;
    }
	
	/**
	 * Facility counterpart that yields ItemDetail values through localizedCategoryNameFunction. As
	 * in the other collect methods, a later credentials group replaces an earlier group's list for
	 * an equal key.
	 */
	public Map<String, List<ItemDetail>> collectGroupItemsByLoader(final ResourceBundle bundle, final FacilityLoader loader, final List<String> ids, final Range<Timestamp> window, final boolean isMonthly)
	{
		final ListMultimap<BaseCredentials, Facility> grouping = loader.loadByCredentials(ids);
		final Map<String, List<ItemDetail>> itemMap = new HashMap<String, List<ItemDetail>>();
		for (final BaseCredentials credentials : grouping.keySet()) {
			final ExchangeCalendarSync sync = scheduleFor(credentials);
			final List<Facility> trainings = grouping.get(credentials);
			final ImmutableTable.Builder<String, String, Function<AppointmentInfo, ItemDetail>> builder = ImmutableTable.builder();
			for (final Facility item : trainings) {
				builder.put(item.getPath(), item.name, ExchangeCalendarSync.localizedCategoryNameFunction(bundle, isMonthly, item.name));
            }
			final Map<String, List<ItemDetail>> newMap = buildItemsFromTable(sync, builder.build(), window);
			itemMap.putAll(newMap);
        }
		return itemMap;
    }
	
	/**
	 * The result is a TreeMap, so keys come out in ascending string order, and only the given keys
	 * are visited. A key found in neither map still gets an empty list, and map keys not in the
	 * list are dropped. For example, keys [b, a] with resourceMap {a:[r1]} and eventMap {a:[e1],
	 * c:[e2]} give {a:[r1, e1], b:[]}.
	 */
	public <T extends CalendarItem, U extends T> Map<String, List<T>> mergeLists(final Map<String, List<U>> resourceMap, final Map<String, List<T>> eventMap, final Collection<String> keys)
	{
		final Map<String, List<T>> itemMap = Maps.newTreeMap();
		for (final String key : keys) {
			List<T> items = concatLists(resourceMap.get(key), eventMap.get(key));
			itemMap.put(key, items);
		}
		return itemMap;
	}
	
	/**
	 * Avoids copying when one side is null or empty. If list2 has no items, list1 is returned as
	 * an unmodifiable view, or an empty list if list1 is null. If list1 has no items, list2 itself
	 * is returned. Only when both have items is a new ArrayList built, holding list1's items
	 * before list2's. The result may share an input, so callers should not modify it.
	 */
	public final <T extends CalendarItem, U extends T> List<T> concatLists(final List<U> list1, final List<T> list2)
	{
		List<T> combined = null;
		if (list2 == null || list2.isEmpty()) {
			if (list1 == null) combined = Collections.emptyList();
			else combined = Collections.unmodifiableList((List<? extends T>)list1);
		}
		else if (list1 == null || list1.isEmpty()) {
			if (list2 == null) combined = Collections.emptyList();
			else combined = list2;
		}
		else {
			combined = Lists.newArrayList((Iterable<? extends T>)Iterables.concat((Iterable<? extends U>)list1, (Iterable<? extends T>)list2));
		}
		return combined;
	}
	
	/**
	 * Finds one sync per named server. For each sync, it keeps the users from userMap that
	 * EntryUserFilter accepts against the sync's label. Each kept user becomes a cell keyed by
	 * mailbox and user id, and the results from all servers are merged into one map.
	 */
	public Map<String, List<UserCalendarItem>> collectUserItems(final Connection connection, final Range<Timestamp> window, final Set<String> names, final Map<String, User> userMap, final Set<String> curUserAlerts, final ResourceBundle bundle, final UserPermission curUserPermission, final boolean forViewer)
	{
		final Map<String, List<UserCalendarItem>> itemMap = new HashMap<String, List<UserCalendarItem>>();
		final Map<String, ExchangeCalendarSync> accountMap = indexResourcesByName(connection, new ArrayList<String>(names));
		for (final Map.Entry<String, ExchangeCalendarSync> entry : accountMap.entrySet()) {
			final ImmutableTable.Builder<String, String, Function<AppointmentInfo, UserCalendarItem>> builder = ImmutableTable.builder();
			final List<User> userList = FluentIterable.from(userMap.values()).filter(new EntryUserFilter(this, entry)).toList();
			for (final User user2 : userList) {
				// Functions.compose applies its second argument first. subjectFunction for this
				// user id runs before forUser, which produces the UserCalendarItem.
				builder.put(user2.getMailbox(), user2.getUserId(), (Function<AppointmentInfo, UserCalendarItem>)Functions.compose(CalendarItemFunctions.forUser(bundle, curUserAlerts, curUserPermission, forViewer), ExchangeCalendarSync.subjectFunction(user2.getUserId())));
            }
			final Map<String, List<UserCalendarItem>> newMap = buildItemsFromTable(entry.getValue(), builder.build(), (Range<Timestamp>)window);
			itemMap.putAll(newMap);
        }
		return itemMap;
    }
	
	/**
	 * Passes the window's start and end timestamps to filterAvailability. It returns
	 * Multimaps.asMap of the result, which is a Map view whose values are the multimap's lists.
	 */
	private <T extends CalendarItem> Map<String, List<T>> buildItemsFromTable(final ExchangeCalendarSync accountSync, final Table<String, String, Function<AppointmentInfo, T>> table, final Range<Timestamp> window)
	{
		final ListMultimap<String, T> itemMap = accountSync.filterAvailability(table, (Timestamp)window.start.get(), (Timestamp)window.end.get());
		return Multimaps.asMap(itemMap);
    }
	
	/**
	 * Builds the sorted schedule for the month that contains the given date. Facilities and
	 * resources from the booking source are indexed by their credentials' email address. For each
	 * address in the union of both indexes, one sync is queried with a table of that address's
	 * facilities and resources, and every returned entry is collected before sorting.
	 */
	public List<ScheduleEntry> buildScheduleItems(final BookingSource ds, final Calendar month) {
		final Range<Calendar> monthEdges = CalendarRanges.monthOf(month);
		final Range<Timestamp> requestWindow = this.toTimestampRange(monthEdges);
		final List<ScheduleEntry> itemList = Lists.newArrayList();
		final ListMultimap<String, Pair<BaseCredentials, Facility>> trainingItems = this.indexTrainingEntries(ds);
		final ListMultimap<String, Pair<BaseCredentials, Resource2>> facilityItems = this.indexFacilityEntries(ds);
		final Sets.SetView<String> emailIds = Sets.union(trainingItems.keySet(), facilityItems.keySet());
		for (final String emailId : emailIds) {
			final ImmutableTable.Builder<String, String, Function<AppointmentInfo, ScheduleEntry>> instructions = ImmutableTable.builder();
			final List<Pair<BaseCredentials, Facility>> instructorCourses = trainingItems.get(emailId);
			final List<Pair<BaseCredentials, Resource2>> workerEquipments = facilityItems.get(emailId);
			// The address comes from the union of both indexes, so at least one list is non-empty.
			// ListMultimap.get returns an empty list for a missing key. When both lists exist, the
			// facility credentials are used.
			final ExchangeCalendarSync syncService = ds.syncFor(instructorCourses.isEmpty() ? workerEquipments.get(0).first : instructorCourses.get(0).first);
			if (!instructorCourses.isEmpty()) {
				for (final Pair<BaseCredentials, Facility> projection : instructorCourses) {
					instructions.put(((Facility)projection.second).folderPath, ((Facility)projection.second).name, ExchangeCalendarSync.attributeFunction(ds, emailId, (Facility)projection.second));
				}
			}
			if (!workerEquipments.isEmpty()) {
				for (final Pair<BaseCredentials, Resource2> projection2 : workerEquipments) {
					instructions.put(((Resource2)projection2.second).getPath(), ((Resource2)projection2.second).getName(), ExchangeCalendarSync.resourceAttributeFunction(ds, emailId, (Resource2)projection2.second));
				}
			}
			final ListMultimap<String, ScheduleEntry> itemMap = syncService.filterAvailability(instructions.build(), (Timestamp)requestWindow.start.get(), (Timestamp)requestWindow.end.get());
			itemList.addAll(itemMap.values());
		}
		return this.sortScheduleItems(itemList);
	}
	
	/**
	 * Orders entries by start time, then by kind with FACILITY_SCHEDULE before RESOURCES_SCHEDULE,
	 * then by title. For example, a resource entry titled A and a facility entry titled B that
	 * both start at 09:00 sort as B, then A. Ordering.explicit throws if asked to compare any
	 * other kind, which can only happen when start times tie. The returned list is immutable.
	 */
	protected List<ScheduleEntry> sortScheduleItems(final List<ScheduleEntry> itemList) {
		final Ordering<ScheduleEntry> typeOrder = Ordering.explicit(ContentKind.FACILITY_SCHEDULE, new ContentKind[] { ContentKind.RESOURCES_SCHEDULE }).onResultOf(new ScheduleTypeFunction());
		final Ordering<ScheduleEntry> dateOrder = Ordering.natural().onResultOf(new ScheduleStartFunction());
		final Ordering<ScheduleEntry> nameOrder = Ordering.natural().onResultOf(new ScheduleNameFunction());
		final Ordering<ScheduleEntry> compoundOrder = dateOrder.compound(typeOrder).compound(nameOrder);
		return compoundOrder.immutableSortedCopy(itemList);
	}
	
	/**
	 * Re-keys facilities from credentials to the credentials' email address and keeps the
	 * credentials with each facility. With no facility ids, the loader is not called and an empty
	 * multimap is returned. Credentials that share an address all land under that one key.
	 */
	private ListMultimap<String, Pair<BaseCredentials, Facility>> indexTrainingEntries(final BookingSource ds) {
		final ListMultimap<String, Pair<BaseCredentials, Facility>> trainingEntries = ArrayListMultimap.create();
		ListMultimap<String, Pair<BaseCredentials, Facility>> projectionEntries;
		final List<String> trainingItems = ds.getFacilityIds();
		if (trainingItems.isEmpty()) {
			projectionEntries = trainingEntries;
		}
		else {
			final ListMultimap<BaseCredentials, Facility> projections = ds.getFacilityLoader().loadByCredentials(trainingItems);
			for (final Map.Entry<BaseCredentials, Facility> entry : projections.entries()) {
				trainingEntries.put(entry.getKey().getEmailAddress(), Pair.of(entry.getKey(), entry.getValue()));
            }
			projectionEntries = trainingEntries;
        }
		return projectionEntries;
    }
	
	/**
	 * Resource counterpart of indexTrainingEntries, which loads through the booking source's
	 * resource DAO.
	 */
	private ListMultimap<String, Pair<BaseCredentials, Resource2>> indexFacilityEntries(final BookingSource ds) {
		final ListMultimap<String, Pair<BaseCredentials, Resource2>> facilityEntries = ArrayListMultimap.create();
		ListMultimap<String, Pair<BaseCredentials, Resource2>> projectionEntries;
		final List<String> facilityItems = ds.getResourceIds();
		if (facilityItems.isEmpty()) {
			projectionEntries = facilityEntries;
		}
		else {
			final ListMultimap<BaseCredentials, Resource2> projections = ds.getResourceDao().groupByCredentials(facilityItems);
			for (final Map.Entry<BaseCredentials, Resource2> entry : projections.entries()) {
				facilityEntries.put(entry.getKey().getEmailAddress(), Pair.of(entry.getKey(), entry.getValue()));
            }
			projectionEntries = facilityEntries;
        }
		return projectionEntries;
	}
	
	/**
	 * Each Calendar bound becomes a Timestamp for the same millisecond instant.
	 */
	protected Range<Timestamp> toTimestampRange(final Range<Calendar> range) {
		return new Range<Timestamp>(new Timestamp(((Calendar)range.start.get()).getTime().getTime()), new Timestamp(((Calendar)range.end.get()).getTime().getTime()));
	}
	
	/**
	 * Loads server records by name, wraps each one in a sync through syncFactory, and indexes the
	 * syncs by syncLabel. Maps.uniqueIndex throws IllegalArgumentException when two syncs share a
	 * label.
	 */
	public ImmutableMap<String, ExchangeCalendarSync> indexResourcesByName(final Connection connection, final List<String> names) {
		final List<String> targets = names;
		final List<ExchangeCalendarSync> syncList = FluentIterable.from((Iterable)new ExchangeServerDao(connection).findByNames(targets)).transform((Function)ExchangeCalendarSync.syncFactory).toList();
		return (ImmutableMap<String, ExchangeCalendarSync>)Maps.uniqueIndex((Iterable)syncList, ExchangeCalendarSync.syncLabel);
	}
}
