/*
 * Builds schedule views for facilities, instructors and training resources over a date range, then
 * turns them into display rows and JSON. Events are loaded per kind through EventSource and keyed
 * by EventKey (an id plus a ResourceKind). Raw events that SourceEventFilter accepts are merged
 * with bookings generated from the session's booking sources, and editable flags are then set by
 * catalog permission checks, except on the getFilteredEvents path. buildSchedule adds placeholder
 * events for the requested ids, and buildRows splits each key's events into per-day groups
 * positioned as percentages of the configured visible hours, with overlap groups and over-capacity
 * flags from assignOverlapIndices. Facility and training-resource lookups go through per-instance
 * caches that every method shares, so one builder reuses loaded records across calls, and
 * buildResponse and buildPayload serialise rows built earlier.
 */
package com.lorlator.appl.ah.schedule;

import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.lorlator.appl.CatalogItem;
import com.lorlator.appl.ResponseEntries;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.resourcedata.ResourceItem;
import com.lorlator.appl.catalog.visibility.CatalogAccessChecker;
import com.lorlator.appl.course.CourseRecord;
import com.lorlator.appl.facility.Facility;
import com.lorlator.appl.facility.FacilityLoader;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.preferences.ScheduleOptions;
import com.lorlator.appl.allocation.ChargeRecord;
import com.lorlator.appl.allocation.CourseEntry;
import com.lorlator.appl.allocation.PromptMode;
import com.lorlator.appl.user.InstructorLookup;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserDirectory;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.PersonNameImpl;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.config.system.app.schedule.ScheduleSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.BookingDao;
import com.lorlator.dao.training.resource.ResourceDao;
import com.lorlator.hierarchy.Clock;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.json.JsonElement2;
import com.lorlator.json.JsonEntry;
import com.lorlator.objects.ObjectType;
import com.lorlator.tx.calendar.RepeatType;
import com.lorlator.util.BookingSource;
import com.lorlator.util.DateRange;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Pair;
import com.lorlator.util.SessionPreferences;
import com.lorlator.util.TitleAndId;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class ScheduleBuilder
{
   /**
    * ISO calendar-date formatter (yyyy-MM-dd) whose output is the per-day group key in buildRows
    * and splitByDay; because these keys sort as text in a TreeMap, groups come out in date order.
    */
   private static final DateTimeFormatter DATE_FORMATTER;
   
   private final ContextManager context;
   private final Connection connection;
   private final UserSession session;
   private final PermittedObjectPool objectPool;
   /**
    * Zone used for day bounds, holiday conversion and per-day layout; adjustTimeZones compares it
    * with the JVM default.
    */
   private final TimeZone timeZone;
   /**
    * Facilities loaded so far, keyed by id; filled by getFacilities and never cleared, so it grows
    * for the life of this builder.
    */
   private final Map<String, Facility> facilityCache;
   /**
    * Training resources loaded so far, keyed by id; filled by getTrainingResources, with the same
    * lifetime as facilityCache.
    */
   private final Map<String, ResourceItem> resourceCache;
   /**
    * Maps instructor ids to the user ids that receive booking events in buildBookings.
    */
   private final InstructorLookup userLookup;
   /**
    * Packed string table with eleven slots, read by decodeString.
    */
   private static final String[] encodedStrings;
   /**
    * Per-slot cache of decoded strings; a slot stays null until decodeString first reads it.
    */
   private static final String[] decodedStrings;
   
   // Unpacks the encoded string table read by decodeString.
   static {
      String[] packedStrings = new String[11];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char chunkLength = '\t';
      int pos = -1;
      int key = 59;
      boolean secondBlock = false;
      while(true) {
         ++pos;
         char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
         int k = 0;
         do {
            int mask;
            switch(k % 7) {
            case 0:
               mask = 187;
               break;
            case 1:
               mask = 119;
               break;
            case 2:
               mask = 117;
               break;
            case 3:
               mask = 240;
               break;
            case 4:
               mask = 65;
               break;
            case 5:
               mask = 91;
               break;
            default:
               mask = 164;
               break;
            }
            chars[k] = (char)(chars[k] ^ (key ^ mask));
            ++k;
         } while(k < chars.length);
         packedStrings[count++] = new String(chars).intern();
         pos += chunkLength;
         if(pos < packedLength) {
            chunkLength = packed.charAt(pos);
         } else if(secondBlock) {
            break;
         } else {
            packed = "";
            packedLength = packed.length();
            chunkLength = '\f';
            pos = -1;
            key = 107;
            secondBlock = true;
         }
      }
      // Both tables have eleven slots, so any slot decodeString computes for encodedStrings is
      // also valid in decodedStrings.
      encodedStrings = packedStrings;
      decodedStrings = new String[11];
      DATE_FORMATTER = ISODateTimeFormat.date();
   }
   
   /**
    * Keeps the caller's connection and session for every later call; nothing in this class opens
    * or closes the connection, and InstructorLookup is built on the same context and connection.
    */
   public ScheduleBuilder(ContextManager context, Connection connection, UserSession session, PermittedObjectPool objectPool, TimeZone timeZone)
   {
      this.context = context;
      this.connection = connection;
      this.session = session;
      this.objectPool = objectPool;
      this.timeZone = timeZone;
      this.facilityCache = new HashMap();
      this.resourceCache = new HashMap();
      this.userLookup = new InstructorLookup(context, connection);
   }
   
   /**
    * Public entry for a combined view of facility, instructor and training events plus bookings,
    * with editable flags set. trPaddingDays widens the training query range backwards and
    * tcPaddingDays widens it forwards.
    */
   public Multimap<EventKey, ScheduleEvent> collectEvents(List<String> facilityIds, List<String> instructorIds, List<String> trainingIds, DateRange<Calendar> range, int trPaddingDays, int tcPaddingDays)
   {
      return collectEventsInternal(facilityIds, instructorIds, trainingIds, range, false, trPaddingDays, tcPaddingDays);
   }
   
   /**
    * With transformGroupedEvents true the merged result is returned without markEditable;
    * getFilteredEvents passes true, collectEvents passes false.
    */
   private Multimap<EventKey, ScheduleEvent> collectEventsInternal(List<String> facilityIds, List<String> instructorIds, List<String> trainingIds, DateRange<Calendar> range, boolean transformGroupedEvents, int trPaddingDays, int tcPaddingDays)
   {
      // Holidays are loaded once for facilities and training resources together; the first map of
      // the pair is facility-keyed and the second is training-resource-keyed.
      Pair<Multimap<EventKey, ScheduleEvent>, Multimap<EventKey, ScheduleEvent>> holidayMaps = loadHolidays(facilityIds, trainingIds, range);
      Multimap<EventKey, ScheduleEvent> rawEvents = MultimapBuilder.hashKeys().arrayListValues().build();
      rawEvents.putAll(collectFacilityEvents(facilityIds, (Multimap)holidayMaps.getFirst(), range));
      rawEvents.putAll(collectInstructorEvents(instructorIds, range));
      rawEvents.putAll(collectTrainingEvents(trainingIds, (Multimap)holidayMaps.getSecond(), range, trPaddingDays, tcPaddingDays));
      // Raw events are replaced by the filtered originals plus booking events from the session, so
      // bookings can appear under keys that were not requested here.
      Multimap<EventKey, ScheduleEvent> transformed = mergeTransformed(rawEvents);
      return transformGroupedEvents ? transformed : markEditable(transformed);
   }
   
   /**
    * Builds bookings from the booking sources in the session preferences and wraps them in a lazy
    * Guava transformValues view that runs BookingDecorator on read. mergeFiltered copies that view
    * into a new multimap, so the decorator runs once per booking at that point.
    */
   private Multimap<EventKey, ScheduleEvent> mergeTransformed(Multimap<EventKey, ScheduleEvent> rawEvents)
   {
      // The sources come from the session, so the bookings depend on the session and not on the
      // ids passed in.
      ImmutableMap<String, BookingSource> bookingSourceMap = this.session.getPreferences().getBookingSources();
      Multimap<EventKey, BookingEvent> bookings = buildBookings(bookingSourceMap);
      Multimap<EventKey, BookingEvent> bookingsMap = Multimaps.transformValues(bookings, new BookingDecorator(this, bookingSourceMap));
      return mergeFiltered(rawEvents, bookingsMap, bookingSourceMap);
   }
   
   /**
    * Returns a fresh mutable multimap holding the original events that SourceEventFilter accepts,
    * followed by every booking. markEditable and the filters in getFilteredEvents then work on
    * this copy and not on live views of the inputs.
    */
   private Multimap<EventKey, ScheduleEvent> mergeFiltered(Multimap<EventKey, ScheduleEvent> originalEvents, Multimap<EventKey, BookingEvent> bookings, Map<String, BookingSource> bookingSourceMap)
   {
      Multimap<EventKey, ScheduleEvent> mutableMap = MultimapBuilder.hashKeys().arrayListValues().build();
      mutableMap.putAll(Multimaps.filterValues(originalEvents, new SourceEventFilter(this, bookingSourceMap)));
      mutableMap.putAll(bookings);
      return mutableMap;
   }
   
   /**
    * Holidays are fetched by name, not by id. Every requested facility and resource is turned into
    * its name, the names are deduplicated, and one HOLIDAY_EVENT load covers them all. When there
    * are no names (no ids, or none found) two empty immutable maps are returned without a query.
    */
   private Pair<Multimap<EventKey, ScheduleEvent>, Multimap<EventKey, ScheduleEvent>> loadHolidays(Collection<String> facilityIds, Collection<String> trainingIds, DateRange<Calendar> range)
   {
      Map<String, String> facilityNames = facilityNames(facilityIds);
      Map<String, String> resourceNames = resourceNames(trainingIds);
      Set<String> allNames = Sets.newHashSet();
      allNames.addAll(facilityNames.values());
      allNames.addAll(resourceNames.values());
      if(allNames.isEmpty()) {
         ImmutableMultimap<EventKey, ScheduleEvent> emptyMap = ImmutableMultimap.of();
         return Pair.of(emptyMap, emptyMap);
      }
      
      Map<String, List<ScheduleEvent>> holidays = EventSource.HOLIDAY_EVENT.load(this.context, this.connection, this.session, Lists.newArrayList(allNames), range, null);
      // Conversion runs on the loaded lists before indexing; indexByKey puts these same event
      // objects under every matching id, so each event is converted once.
      adjustTimeZones(holidays.values());
      return Pair.of(indexByKey(holidays, facilityNames, ResourceKind.FACILITY), indexByKey(holidays, resourceNames, ResourceKind.TRAINING_RESOURCE));
   }
   
   /**
    * Moves start and end of every TimedEvent in the lists into the builder's zone through
    * Clock.toTimeZone, changing the events in place. It does this only when the JVM default zone
    * differs, and other event types are left as they are.
    */
   private void adjustTimeZones(Collection<List<ScheduleEvent>> holidays)
   {
      if(!TimeZone.getDefault().equals(this.timeZone)) {
         
         Iterable<TimedEvent> timedEvents = Iterables.filter(Iterables.concat(holidays), TimedEvent.class);
         Iterator<TimedEvent> eventIterator = timedEvents.iterator();
         
         while(eventIterator.hasNext()) {
            TimedEvent event = eventIterator.next();
            event.setStart(Clock.toTimeZone((Date)event.getStart(), this.timeZone));
            event.setEnd(Clock.toTimeZone((Date)event.getEnd(), this.timeZone));
         }
      }
   }
   
   /**
    * Re-keys name-keyed events by id. map goes from id to name, so inverting it gives name to ids,
    * and each list in source is put under every id whose name equals its key. Example: facilities
    * F1 and F2 both named Hall get the events loaded for Hall under (F1, kind) and (F2, kind); a
    * name with no id in map is dropped.
    */
   public Multimap<EventKey, ScheduleEvent> indexByKey(Map<String, List<ScheduleEvent>> source, Map<String, String> map, ResourceKind resourceKind)
   {
      Multimap<String, String> inverse = MultimapBuilder.hashKeys().arrayListValues().build();
      Multimap<String, String> mapMultimap = Multimaps.forMap(map);
      Multimaps.invertFrom(mapMultimap, inverse);
      Multimap<EventKey, ScheduleEvent> result = MultimapBuilder.hashKeys().arrayListValues().build();
      Iterator<Map.Entry<String, List<ScheduleEvent>>> entryIterator = source.entrySet().iterator();
      
      while(entryIterator.hasNext()) {
         Map.Entry<String, List<ScheduleEvent>> entry = entryIterator.next();
         Iterator<String> nameIterator = inverse.get(entry.getKey()).iterator();
         
         while(nameIterator.hasNext()) {
            String name = nameIterator.next();
            result.putAll(new EventKey(name, resourceKind), (Iterable)entry.getValue());
         }
      }
      
      return result;
   }
   
   /**
    * Instructor-only view: no holidays are loaded for instructors, but bookings from the session
    * are still merged in before editability is marked.
    */
   public Multimap<EventKey, ScheduleEvent> getInstructorSchedule(List<String> instructorIds, DateRange<Calendar> range)
   {
      return markEditable(mergeTransformed(collectInstructorEvents(instructorIds, range)));
   }
   
   /**
    * An empty id list returns an immutable empty map without touching the database. Otherwise
    * users are loaded once and passed to three EventSource loads (teaching schedule, enrollment,
    * personal events).
    */
   private Multimap<EventKey, ScheduleEvent> collectInstructorEvents(List<String> instructorIds, DateRange<Calendar> range)
   {
      if(instructorIds.isEmpty()) {
         return ImmutableMultimap.of();
      } else {
         Multimap<EventKey, ScheduleEvent> result = MultimapBuilder.hashKeys().arrayListValues().build();
         Multimap loadedInstructors = User.loadByUserIds(this.connection, instructorIds);
         // putEvents appends, so one instructor key can collect events from all three sources.
         putEvents(result, ResourceKind.INSTRUCTOR, EventSource.TEACHING_SCHEDULE.load(this.context, this.connection, this.session, instructorIds, range, loadedInstructors));
         putEvents(result, ResourceKind.INSTRUCTOR, EventSource.ENROLLMENT.load(this.context, this.connection, this.session, instructorIds, range, loadedInstructors));
         putEvents(result, ResourceKind.INSTRUCTOR, EventSource.PERSONAL_EVENT.load(this.context, this.connection, this.session, instructorIds, range, loadedInstructors));
         return result;
      }
   }
   
   /**
    * Facility-only view: loadHolidays gets an empty training list, so only the facility half of
    * the pair is used.
    */
   public Multimap<EventKey, ScheduleEvent> getFacilitySchedule(List<String> facilityIds, DateRange<Calendar> range)
   {
      Multimap<EventKey, ScheduleEvent> rawEvents = collectFacilityEvents(facilityIds, (Multimap)loadHolidays(facilityIds, Collections.emptyList(), range).getFirst(), range);
      Multimap<EventKey, ScheduleEvent> transformed = mergeTransformed(rawEvents);
      return markEditable(transformed);
   }
   
   /**
    * Loads ad hoc and regular facility bookings with an immutable copy of the ids, then appends
    * the already indexed holidays. When facilityIds is empty the holidays are not returned either.
    */
   private Multimap<EventKey, ScheduleEvent> collectFacilityEvents(Collection<String> facilityIds, Multimap<EventKey, ScheduleEvent> holidays, DateRange<Calendar> range)
   {
      if(facilityIds.isEmpty()) {
         return ImmutableMultimap.of();
      } else {
         ImmutableList<String> facilityIdList = ImmutableList.copyOf(facilityIds);
         Multimap<EventKey, ScheduleEvent> result = MultimapBuilder.hashKeys().arrayListValues().build();
         putEvents(result, ResourceKind.FACILITY, EventSource.FACILITY_AD_HOC_BOOKING_EVENT.load(this.context, this.connection, this.session, facilityIdList, range, null));
         putEvents(result, ResourceKind.FACILITY, EventSource.FACILITY_BOOKING_EVENT.load(this.context, this.connection, this.session, facilityIdList, range, null));
         result.putAll(holidays);
         return result;
      }
   }
   
   /**
    * Training-resource-only view; the padding days widen the query range in collectTrainingEvents.
    */
   public Multimap<EventKey, ScheduleEvent> getTrainingSchedule(List<String> trainingIds, DateRange<Calendar> range, int trPaddingDays, int tcPaddingDays)
   {
      Multimap<EventKey, ScheduleEvent> rawEvents = collectTrainingEvents(trainingIds, (Multimap)loadHolidays(Collections.emptyList(), trainingIds, range).getSecond(), range, trPaddingDays, tcPaddingDays);
      Multimap<EventKey, ScheduleEvent> transformed = mergeTransformed(rawEvents);
      return markEditable(transformed);
   }
   
   /**
    * Flags booking events in place. Each BookingEvent that CatalogAccessChecker.filterEditable
    * returns becomes editable. Users with MODULE_SESSION_EDITOR also get session-editable set on
    * those events and on events that pass BookingEventPredicate2 and filterSessionCreatable. Other
    * event types are untouched, and the same multimap is returned.
    */
   private Multimap<EventKey, ScheduleEvent> markEditable(Multimap<EventKey, ScheduleEvent> events)
   {
      // A lazy view over the values that is read again for the session-creatable check below.
      Iterable<BookingEvent> bookingEvents = Iterables.filter(events.values(), BookingEvent.class);
      Predicate<BookingEvent> bookingEventPredicate = new BookingEventPredicate(this);
      Iterable<BookingEvent> editable = CatalogAccessChecker.filterEditable(this.session.getPermissions(), this.session.getPreferences(), this.objectPool, bookingEvents, bookingEventPredicate);
      Iterator<BookingEvent> editableIterator = editable.iterator();
      
      while(editableIterator.hasNext()) {
         BookingEvent event = editableIterator.next();
         boolean hasEntryId = !Strings.isNullOrEmpty(event.getEntryId());
         event.setEditable(true);
      }
      
      if(this.session.getPermissions().hasPermission(Permission.MODULE_SESSION_EDITOR)) {
         Predicate<BookingEvent> bookingEventPredicate2 = new BookingEventPredicate2(this);
         Iterable<BookingEvent> createTsa = CatalogAccessChecker.filterSessionCreatable(this.session.getPermissions(), this.session.getPreferences(), this.objectPool, Iterables.filter(bookingEvents, bookingEventPredicate2), bookingEventPredicate);
         
         BookingEvent event;
         // The update clause sets the flag after each event is taken, so every event from both
         // iterables is marked, and an event found in both is set twice.
         for(Iterator<BookingEvent> iterator = Iterables.concat(editable, createTsa).iterator(); iterator.hasNext(); event.setSessionEditable(true)) {
            event = iterator.next();
         }
      }
      
      return events;
   }
   
   /**
    * An empty id list returns an immutable empty map. Otherwise holidays are added first, then the
    * resource events including ad hoc ones, all under TRAINING_RESOURCE keys.
    */
   private Multimap<EventKey, ScheduleEvent> collectTrainingEvents(List<String> trainingIds, Multimap<EventKey, ScheduleEvent> holidays, DateRange<Calendar> range, int trPaddingDays, int tcPaddingDays)
   {
      if(trainingIds.isEmpty()) {
         return ImmutableMultimap.of();
      } else {
         // Calendar field 6 is DAY_OF_YEAR, so the start calendar moves back trPaddingDays days
         // and the end calendar moves forward tcPaddingDays days, in place, before the load.
         // Example: a range of 10 to 12 March with paddings 2 and 1 queries 8 to 13 March.
         range.start.get().add(6, -trPaddingDays);
         range.end.get().add(6, tcPaddingDays);
         Multimap<EventKey, ScheduleEvent> result = MultimapBuilder.hashKeys().arrayListValues().build();
         result.putAll(holidays);
         putEvents(result, ResourceKind.TRAINING_RESOURCE, EventSource.TRAINING_RESOURCE_EVENT_INCLUDE_ADHOC.load(this.context, this.connection, this.session, trainingIds, range, null));
         return result;
      }
   }
   
   /**
    * Lazy Guava view: FacilityNameFunction runs on each read of the facilities that getFacilities
    * returns.
    */
   private Map<String, String> facilityNames(Collection<String> facilityIds)
   {
      return Maps.transformValues(this.getFacilities(facilityIds), new FacilityNameFunction(this));
   }
   
   /**
    * Lazy Guava view over the loaded resources, mapped through ResourceNameFunction on each read.
    */
   private Map<String, String> resourceNames(Collection<String> trainingIds)
   {
      return Maps.transformValues(this.getTrainingResources(trainingIds), new ResourceNameFunction(this));
   }
   
   /**
    * Turns course items from the booking sources into booking events. Only CourseRecord items
    * count, and for each charge not in CANCELLED status each entry of that charge becomes one
    * BookingEvent whose times are converted with the charge's time zone. That event is stored
    * under the entry's facility key and under each matching instructor key, so these keys share
    * one object. Each resource the entry reserves gets its own BookingDetail, and a second pass
    * loads the collected resources to apply capacity and buffers.
    */
   Multimap<EventKey, BookingEvent> buildBookings(ImmutableMap<String, BookingSource> sourceMap)
   {
      Multimap<EventKey, BookingEvent> bookingsMap = MultimapBuilder.hashKeys().arrayListValues().build();
      Set<String> rids = new HashSet();
      
      Iterator<BookingSource> sourceIterator = sourceMap.values().iterator();
      while(sourceIterator.hasNext()) {
         BookingSource bookingSource = sourceIterator.next();
         CatalogItem unscheduledItem = bookingSource.getItem();
         if(unscheduledItem instanceof CourseRecord) {
            
            CourseRecord course = (CourseRecord)unscheduledItem;
            Iterator<ChargeRecord> chargeIterator = course.getCharges().iterator();
            
            while(chargeIterator.hasNext()) {
               ChargeRecord cr = chargeIterator.next();
               String chargeId = cr.getChargeId();
               // Cancelled charges are skipped with all their entries.
               if(!PromptMode.CANCELLED.equals(cr.getStatus())) {
                  
                  Iterator<CourseEntry> entryIterator = bookingSource.getEntries(chargeId).iterator();
                  
                  while(entryIterator.hasNext()) {
                     CourseEntry ce = entryIterator.next();
                     Map<String, Integer> trainingResourceMap = ce.getResourceQuantities();
                     BookingEvent bookingEvent = new BookingEvent(DynamicAttributeMapper.TRAINING_RESOURCE_BOOKING, unscheduledItem.getId(), chargeId, ce.getId(), unscheduledItem.getTitle(), cr.getName(), ce.getTitle(), 
                        resolveNames(ce.getInstructorIds()), 
                        Clock.toTimeZone((Date)ce.getStart(), cr.getTimeZone()), 
                        Clock.toTimeZone((Date)ce.getEnd(), cr.getTimeZone()), 
                        toKeyedCounts(trainingResourceMap), cr.getStatus());
                     
                     // The ids are gathered so every resource is loaded by one
                     // getTrainingResources call after the loop.
                     rids.addAll(trainingResourceMap.keySet());
                     Iterator<Map.Entry<String, Integer>> resourceIterator = trainingResourceMap.entrySet().iterator();
                     
                     while(resourceIterator.hasNext()) {
                        Map.Entry<String, Integer> resourceEntry = resourceIterator.next();
                        String resourceId = resourceEntry.getKey();
                        int min = resourceEntry.getValue().intValue();
                        // A separate detail per resource carries that resource's count from the
                        // entry. Each copy can then take its own capacity and buffer shift below
                        // without changing the facility and instructor event.
                        BookingDetail bookingDetail = new BookingDetail(bookingEvent.getEventType(), bookingEvent.getCourseId(), bookingEvent.getChargeId(), bookingEvent.getEntryId(), bookingEvent.getCourseTitle(), bookingEvent.getChargeTitle(), bookingEvent.getEntryTitle(), bookingEvent.getInstructorNames(), bookingEvent.getResourceQuantities(), min, 0, bookingEvent.getStart(), bookingEvent.getEnd(), bookingEvent.getStatus(), 0, 0);
                        bookingsMap.put(new EventKey(resourceId, ResourceKind.TRAINING_RESOURCE), bookingDetail);
                     }
                     
                     // Empty facility ids and the reserved ids from Facility.getReservedIds get no
                     // facility booking.
                     if(!Strings.isNullOrEmpty(ce.getFacilityId()) && !Arrays.asList(Facility.getReservedIds()).contains(ce.getFacilityId())) {
                        bookingsMap.put(new EventKey(ce.getFacilityId(), ResourceKind.FACILITY), bookingEvent);
                     }
                     
                     // findInstructors returns a multimap; its values are deduplicated through a
                     // HashSet, so each user key gets this event once.
                     Multimap<String, String> iids = this.userLookup.findInstructors(Lists.newArrayList(ce.getInstructorIds()), true);
                     Iterator<String> iidIterator = (new HashSet<String>(iids.values())).iterator();
                     
                     while(iidIterator.hasNext()) {
                        String iid = iidIterator.next();
                        bookingsMap.put(new EventKey(iid, ResourceKind.INSTRUCTOR), bookingEvent);
                     }
                  }
               }
            }
         }
      }
      
      Map<String, ResourceItem> resourceMap = this.getTrainingResources(rids);
      Iterator<ResourceItem> resourceItemIterator = resourceMap.values().iterator();
      
      while(resourceItemIterator.hasNext()) {
         ResourceItem resource = resourceItemIterator.next();
         // Only keys of resources that loaded are adjusted; details under ids that did not load
         // keep the values given at construction.
         Collection<BookingEvent> resourceBookings = bookingsMap.get(new EventKey(resource.getId(), ResourceKind.TRAINING_RESOURCE));
         Iterator<BookingEvent> bookingIterator = resourceBookings.iterator();
         
         while(bookingIterator.hasNext()) {
            BookingEvent e = bookingIterator.next();
            e.setCapacity(resource.getCapacity());
            // The start moves earlier by the before-buffer and the end moves later by the
            // after-buffer. Each detail sits under a single resource key, so it is shifted once.
            // The cast holds because only BookingDetail objects are put under TRAINING_RESOURCE
            // keys above.
            e.setStart(Clock.shift(e.getStart(), -resource.getBufferBefore()));
            e.setEnd(Clock.shift(e.getEnd(), resource.getBufferAfter()));
            ((BookingDetail)e).setPadding(new PercentageInfo(resource.getBufferBefore(), resource.getBufferAfter(), e.getStart(), e.getEnd()));
         }
      }
      
      return bookingsMap;
   }
   
   /**
    * Replaces resource ids with TitleAndId keys built from the loaded resources and keeps the
    * counts. Every id in counts must load: a missing resource leaves resource null, and the title
    * call then throws NullPointerException.
    */
   private Map<TitleAndId, Integer> toKeyedCounts(Map<String, Integer> counts)
   {
      Map<String, ResourceItem> resources = this.getTrainingResources(counts.keySet());
      Map<TitleAndId, Integer> keyedCounts = new HashMap();
      Iterator<Map.Entry<String, Integer>> entryIterator = counts.entrySet().iterator();
      
      while(entryIterator.hasNext()) {
         Map.Entry<String, Integer> entry = entryIterator.next();
         ResourceItem resource = resources.get(entry.getKey());
         keyedCounts.put(new TitleAndId(resource.getTitle(), resource.getTitleParams()), entry.getValue());
      }
      
      return keyedCounts;
   }
   
   /**
    * Returns display names in the iteration order of iids. Functions.forMap throws
    * IllegalArgumentException for any id that getUserNames could not load, and toList forces the
    * lazy chain, so that exception surfaces here.
    */
   public ImmutableList<String> resolveNames(Set<String> iids)
   {
      UserDirectory userDirectory = this.context.getUserDirectory();
      ImmutableMap<String, UserName> users = this.getUserNames(userDirectory, iids);
      return FluentIterable.from(iids).transform(Functions.forMap(users)).transform(new UserDisplayNameFunction(this)).toList();
   }
   
   /**
    * Appends each id's list under an EventKey of the given kind and keeps entries already there,
    * so several sources can add to one key.
    */
   private <K> void putEvents(Multimap<EventKey, ScheduleEvent> targetMap, ResourceKind resourceKind, Map<String, List<ScheduleEvent>> map)
   {
      Iterator<Map.Entry<String, List<ScheduleEvent>>> entryIterator = map.entrySet().iterator();
      
      while(entryIterator.hasNext()) {
         Map.Entry<String, List<ScheduleEvent>> entry = entryIterator.next();
         targetMap.putAll(new EventKey(entry.getKey(), resourceKind), (Iterable)entry.getValue());
      }
      
   }
   
   /**
    * Produces display rows for a proposed schedule. Existing events come from getFilteredEvents,
    * placeholder events describing the proposal are added for each requested id, buildRows lays
    * out both, and display names are filled last.
    */
   public List<ScheduleRow> buildSchedule(@Deprecated Locale locale, List<String> facilityIds, List<String> instructorIds, List<String> trainingIds, Map<String, Integer> itemMins, Map<String, Integer> facilityMins, Map<String, Integer> resourceMins, DateRange<Calendar> range, boolean canExceedCal, boolean separateMultipleDays, RepeatType repeatType, List<Integer> weekdays, int repeatDate, String excludeIid, ScheduleOptions options, TitleAndIdFormat titleFormat)
   {
      DateRange<Calendar> originalRange = range;
      // With canExceedCal the query range becomes whole days in the builder's zone, while
      // buildRows still receives originalRange.
      if(canExceedCal) {
         range = this.toDayBounds(originalRange);
      }
      
      // Largest requested quantity of each kind, or 0 for a null or empty map. These two values
      // are passed as the last two arguments of getFilteredEvents.
      int facilityMaxQuantity = MapUtils.isEmpty(facilityMins) ? 0 : Collections.max(facilityMins.values()).intValue();
      int resourceMaxQuantity = MapUtils.isEmpty(resourceMins) ? 0 : Collections.max(resourceMins.values()).intValue();
      // A null or empty range gives an immutable empty list.
      if(originalRange != null && !originalRange.isEmpty()) {
         Multimap<EventKey, ScheduleEvent> availability = this.getFilteredEvents(facilityIds, instructorIds, trainingIds, excludeIid, range, facilityMaxQuantity, resourceMaxQuantity);
         Multimap<EventKey, ScheduleEvent> placeholders = MultimapBuilder.hashKeys().arrayListValues().build();
         this.addFacilityEvents(placeholders, facilityIds, range);
         this.addInstructorEvents(placeholders, instructorIds, range, canExceedCal, separateMultipleDays, repeatType, weekdays, repeatDate);
         this.addTrainingEvents(placeholders, trainingIds, range, itemMins);
         List<ScheduleRow> events;
         // Rows are laid out when any existing event is found or any training resource was
         // requested. The placeholders are also passed on their own, so buildRows counts only
         // conflicts of events that share an id with a placeholder.
         if(!availability.isEmpty() || !trainingIds.isEmpty()) {
            Multimap<EventKey, ScheduleEvent> allEvents = MultimapBuilder.hashKeys().arrayListValues().build(availability);
            allEvents.putAll(placeholders);
            events = this.buildRows(allEvents, originalRange, placeholders, options, false);
            this.fillDisplayNames(this.context.getUserDirectory(), this.context.getNameFormat(), Collections2.transform(events, ScheduleRow.TO_KEY), titleFormat);
            return events;
         } else {
            // With no existing events, each placeholder key gets one empty row with zero
            // conflicts, which fillDisplayNames still names.
            events = new ArrayList();
            Iterator<EventKey> keyIterator = placeholders.keySet().iterator();
            
            while(keyIterator.hasNext()) {
               EventKey key = keyIterator.next();
               events.add(new ScheduleRow(key, ImmutableList.of(), 0));
            }
            
            this.fillDisplayNames(this.context.getUserDirectory(), this.context.getNameFormat(), Collections2.transform(events, ScheduleRow.TO_KEY), titleFormat);
            return events;
         }
      } else {
         return Collections.emptyList();
      }
   }
   
   /**
    * Returns existing events for availability checks, without editable marking. The result is a
    * chain of Guava filtered views, so the predicates run on every read and not once.
    */
   public Multimap<EventKey, ScheduleEvent> getFilteredEvents(List<String> facilityIds, List<String> instructorIds, List<String> trainingIds, String excludeIid, DateRange<Calendar> range, int trPaddingDays, int tcPaddingDays)
   {
      Multimap<EventKey, ScheduleEvent> eventsMap = this.collectEventsInternal(facilityIds, instructorIds, trainingIds, range, true, trPaddingDays, tcPaddingDays);
      if(excludeIid != null) {
         // Drops every event whose ScheduleEvent.TO_ID value equals excludeIid.
         eventsMap = Multimaps.filterValues(eventsMap, Predicates.compose(Predicates.not(Predicates.equalTo(excludeIid)), ScheduleEvent.TO_ID));
      }
      
      return filterUnpublished(filterByParticipants(eventsMap, facilityIds, instructorIds, trainingIds, range));
   }
   
   /**
    * Keeps only entries whose key was requested and that ParticipantEntryFilter accepts for the
    * range; reserved facility ids are never participants. Bookings merged in under other keys drop
    * out here.
    */
   private Multimap<EventKey, ScheduleEvent> filterByParticipants(Multimap<EventKey, ScheduleEvent> eventsMap, List<String> facilityIds, List<String> instructorIds, List<String> trainingIds, DateRange<Calendar> range)
   {
      Set<EventKey> participants = new HashSet();
      // Reserved facility ids are removed before the keys are built.
      FluentIterable.from(facilityIds).filter(Predicates.not(Predicates.in(Arrays.asList(Facility.getReservedIds())))).transform(EventKey.forKind(ResourceKind.FACILITY)).copyInto(participants);
      FluentIterable.from(instructorIds).transform(EventKey.forKind(ResourceKind.INSTRUCTOR)).copyInto(participants);
      FluentIterable.from(trainingIds).transform(EventKey.forKind(ResourceKind.TRAINING_RESOURCE)).copyInto(participants);
      return Multimaps.filterEntries(eventsMap, new ParticipantEntryFilter(this, participants, range));
   }
   
   private Multimap<EventKey, ScheduleEvent> filterUnpublished(Multimap<EventKey, ScheduleEvent> eventsMap)
   {
      return Multimaps.filterValues(eventsMap, new EventVisibilityFilter(this));
   }
   
   /**
    * One free slot per facility spanning the whole range; a duplicate id adds a second slot under
    * the same key, since list-valued multimaps keep duplicates.
    */
   private void addFacilityEvents(Multimap<EventKey, ScheduleEvent> eventsMap, List<String> facilityIds, DateRange<Calendar> range)
   {
      if(CollectionUtils.isNotEmpty(facilityIds)) {
         Iterator<String> idIterator = facilityIds.iterator();
         
         while(idIterator.hasNext()) {
            String fid = idIterator.next();
            eventsMap.put(new EventKey(fid, ResourceKind.FACILITY), this.createFreeSlot(range));
         }
         
      }
   }
   
   /**
    * Each instructor gets a fresh list from createEventsForRange, so slot objects are not shared
    * between instructors.
    */
   private void addInstructorEvents(Multimap<EventKey, ScheduleEvent> eventsMap, List<String> instructorIds, DateRange<Calendar> range, boolean canExceedCal, boolean separateMultipleDays, RepeatType repeatType, List<Integer> weekdays, int repeatDate)
   {
      if(CollectionUtils.isNotEmpty(instructorIds)) {
         Iterator<String> idIterator = instructorIds.iterator();
         
         while(idIterator.hasNext()) {
            String iid = idIterator.next();
            eventsMap.putAll(new EventKey(iid, ResourceKind.INSTRUCTOR), this.createEventsForRange(range, canExceedCal, separateMultipleDays, repeatType, weekdays, repeatDate));
         }
         
      }
   }
   
   /**
    * One booking placeholder per training resource that loads; ids that do not load are skipped.
    * itemMins must hold an entry for each loaded id, or intValue throws NullPointerException.
    */
   private void addTrainingEvents(Multimap<EventKey, ScheduleEvent> eventsMap, List<String> trainingIds, DateRange<Calendar> range, Map<String, Integer> itemMins)
   {
      if(CollectionUtils.isNotEmpty(trainingIds)) {
         Map<String, ResourceItem> resources = this.getTrainingResources(trainingIds);
         Iterator<String> idIterator = trainingIds.iterator();
         
         while(idIterator.hasNext()) {
            String trid = idIterator.next();
            ResourceItem resource = resources.get(trid);
            if(resource != null) {
               eventsMap.put(new EventKey(trid, ResourceKind.TRAINING_RESOURCE), this.createBookingEvent(range, resource.getCapacity(), itemMins.get(trid).intValue(), resource.getBufferBefore(), resource.getBufferAfter()));
            }
         }
         
      }
   }
   
   /**
    * Returns one slot for the whole range unless separateMultipleDays is set and a repeat type is
    * given. In that case it emits one slot per matching day, from the start's time of day to the
    * end's hour and minute on that same day. Slots are numbered from 1 in creation order, and a
    * repeat type mapped to no case gives an empty list.
    */
   private List<ScheduleEvent> createEventsForRange(DateRange<Calendar> range, boolean canExceedCal, boolean separateMultipleDays, RepeatType repeatType, List<Integer> weekdays, int repeatDate)
   {
      int i = 0;
      List<ScheduleEvent> list = new ArrayList();
      Calendar start = range.start.get();
      Calendar end = range.end.get();
      if(separateMultipleDays && repeatType != null) {
         // day and dayEnd are clones, so the range's calendars are not moved; fields 11 and 12 are
         // HOUR_OF_DAY and MINUTE.
         Calendar day = (Calendar)start.clone();
         Calendar dayEnd = (Calendar)start.clone();
         dayEnd.set(11, end.get(11));
         dayEnd.set(12, end.get(12));
         switch(SwitchMaps.repeatTypeMap[repeatType.ordinal()]) {
         case 1:
            // Every day: a range from Mon 09:00 to Fri 17:00 gives five slots, 09:00 to 17:00 on
            // Monday through Friday, and the loop stops once dayEnd passes end.
            while(dayEnd.getTimeInMillis() <= end.getTimeInMillis()) {
               ++i;
               list.add(this.createSlot(i, canExceedCal, day, dayEnd));
               this.advanceByDay(day, dayEnd);
            }
            break;
         case 2:
            while(dayEnd.getTimeInMillis() <= end.getTimeInMillis()) {
               // Field 7 is DAY_OF_WEEK, so weekdays holds Calendar constants from 1 (Sunday) to 7
               // (Saturday).
               if(weekdays.contains(Integer.valueOf(day.get(7)))) {
                  ++i;
                  list.add(this.createSlot(i, canExceedCal, day, dayEnd));
               }
               
               this.advanceByDay(day, dayEnd);
            }
            break;
         case 3:
            // The first pass runs before the end of the range is checked.
            do {
               // Field 5 is DAY_OF_MONTH. Example with repeatDate 15 and a range of 20 Jan to 30
               // Apr: 20 is past 15, so the day moves to 20 Feb and is set to 15 Feb. 15 Feb, 15
               // Mar and 15 Apr each emit a slot and advance a month, and 15 May is past the end,
               // which stops the loop.
               int dayOfMonth = day.get(5);
               if(repeatDate == dayOfMonth) {
                  ++i;
                  list.add(this.createSlot(i, canExceedCal, day, dayEnd));
                  this.advanceByMonth(day, dayEnd);
               } else if(repeatDate < dayOfMonth) {
                  this.advanceByMonth(day, dayEnd);
                  this.setDayOfMonth(day, dayEnd, repeatDate);
               } else {
                  this.setDayOfMonth(day, dayEnd, repeatDate);
               }
            } while(dayEnd.getTimeInMillis() <= end.getTimeInMillis());
            break;
         }
      } else {
         ++i;
         list.add(this.createSlot(i, canExceedCal, start, end));
      }
      
      return list;
   }
   
   /**
    * Null passes through as null. Otherwise both ends are copied into new calendars in the
    * builder's zone and run through EKPDate's start-of-day and end-of-day setters, so the caller's
    * calendars are not changed.
    */
   private DateRange<Calendar> toDayBounds(DateRange<Calendar> range)
   {
      if(null == range) {
         return null;
      } else {
         Calendar start = range.start.get();
         Calendar startCopy = Calendar.getInstance(this.timeZone);
         startCopy.setTimeInMillis(start.getTimeInMillis());
         EKPDate.setToStartOfDay(startCopy);
         Calendar end = range.end.get();
         Calendar endCopy = Calendar.getInstance(this.timeZone);
         endCopy.setTimeInMillis(end.getTimeInMillis());
         EKPDate.setToEndOfDay(endCopy);
         return new DateRange(startCopy, endCopy);
      }
   }
   
   /**
    * Placeholder for one proposed occurrence. Its three text fields are table strings, two of them
    * followed by the 1-based number i so they differ between occurrences, and canExceedCal is
    * stored on the slot.
    */
   private ScheduleEvent createSlot(int i, boolean canExceedCal, Calendar start, Calendar end)
   {
      return new TimedSlot(decodeString(20300, -28090) + i, decodeString(20291, 8449) + i, decodeString(20298, -4747), false, canExceedCal, new Timestamp(start.getTimeInMillis()), new Timestamp(end.getTimeInMillis()), true);
   }
   
   /**
    * Free slot with empty text fields covering the whole range.
    */
   private ScheduleEvent createFreeSlot(DateRange<Calendar> range)
   {
      return new FreeSlot("", "", "", "", "", "", "", new Timestamp(((Calendar)range.start.get()).getTimeInMillis()), new Timestamp(((Calendar)range.end.get()).getTimeInMillis()), false);
   }
   
   /**
    * Placeholder booking with empty course and entry fields. facilityMins goes in the position
    * that holds the per-resource count in buildBookings and maxQuantity in the next one, and the
    * two buffers are stored as given.
    */
   private ScheduleEvent createBookingEvent(DateRange<Calendar> range, int maxQuantity, int facilityMins, int startBuff, int endBuff)
   {
      return new BookingDetail(DynamicAttributeMapper.TRAINING_RESOURCE_BOOKING, "", "", "", "", "", "", Collections.emptyList(), Collections.emptyMap(), facilityMins, maxQuantity, new Timestamp(((Calendar)range.start.get()).getTimeInMillis()), new Timestamp(((Calendar)range.end.get()).getTimeInMillis()), null, startBuff, endBuff);
   }
   
   /**
    * Field 5 is DAY_OF_MONTH; both ends move together, so each slot keeps its length.
    */
   private void advanceByDay(Calendar start, Calendar end)
   {
      start.add(5, 1);
      end.add(5, 1);
   }
   
   /**
    * Field 2 is MONTH. Calendar.add clamps the day to the new month's length, so 31 Jan becomes 28
    * or 29 Feb.
    */
   private void advanceByMonth(Calendar start, Calendar end)
   {
      start.add(2, 1);
      end.add(2, 1);
   }
   
   /**
    * Sets the same day of month on both calendars.
    */
   private void setDayOfMonth(Calendar start, Calendar end, int repeatDate)
   {
      start.set(5, repeatDate);
      end.set(5, repeatDate);
   }
   
   /**
    * Lays out each key's events as one ScheduleRow of per-day groups. Events without an end are
    * dropped and missing starts are filled by normalizeEvents. With no placeholders, events
    * outside the visible hours are skipped and the rest are clipped to those hours; otherwise all
    * events are kept and only conflicts of events sharing an id with a placeholder are counted.
    * Multi-day events are split per day, and each day's group is sorted, given overlap indices and
    * scanned for conflicts.
    */
   public List<ScheduleRow> buildRows(Multimap<EventKey, ScheduleEvent> eventsMap, DateRange<Calendar> range, Multimap<EventKey, ScheduleEvent> placeholdersMap, ScheduleOptions options, boolean excludePlaceholders)
   {
      List<ScheduleRow> allRows = Lists.newArrayList();
      if(!eventsMap.isEmpty()) {
         Multimap<EventKey, ScheduleEvent> groupedEvents = Multimaps.newListMultimap(new HashMap<>(), ArrayList::new);
         Iterator<EventKey> keyIterator = eventsMap.keySet().iterator();
         
         while(keyIterator.hasNext()) {
            EventKey key = keyIterator.next();
            groupedEvents.putAll(key, normalizeEvents(eventsMap.get(key)));
         }
         
         boolean onlyIncludePlaceholders = true;
         Predicate eventIncluder;
         if(placeholdersMap != null && !placeholdersMap.isEmpty()) {
            onlyIncludePlaceholders = false;
            // The placeholder ids are collected into a set once, and the predicate compares each
            // event's id against that set.
            eventIncluder = Predicates.compose(Predicates.in(FluentIterable.from(placeholdersMap.values()).transform(ScheduleEvent.TO_ID).toSet()), ScheduleEvent.TO_ID);
         } else {
            eventIncluder = Predicates.alwaysTrue();
         }
         
         Iterator<Map.Entry<EventKey, Collection<ScheduleEvent>>> entryIterator = groupedEvents.asMap().entrySet().iterator();
         
         while(entryIterator.hasNext()) {
            Map.Entry<EventKey, Collection<ScheduleEvent>> entry = entryIterator.next();
            Collection<ScheduleEvent> events = entry.getValue();
            Map<String, List<ScheduleEvent>> eventsWithPercentages = Maps.newTreeMap();
            Iterator<ScheduleEvent> eventIterator = events.iterator();
            
            while(eventIterator.hasNext()) {
               ScheduleEvent event = eventIterator.next();
               
               DateTimeZone timeZone;
               // Joda rejects some java.util zones; the fallback is a fixed offset taken at this
               // event's start and applied to both ends.
               try {
                  timeZone = DateTimeZone.forTimeZone(this.timeZone);
               } catch (IllegalArgumentException e) {
                  timeZone = DateTimeZone.forOffsetMillis(this.timeZone.getOffset(event.getStart().getTime()));
               }
               
               DayRange eventDayRange = new DayRange((new DateTime(event.getStart())).withZone(timeZone), (new DateTime(event.getEnd())).withZone(timeZone));
               DayRange trDayRange = null;
               // Padding is tracked as a second range so splitByDay can position it on its own.
               if(event.hasPadding()) {
                  trDayRange = new DayRange((new DateTime(event.getPadding().getStart())).withZone(timeZone), (new DateTime(event.getPadding().getEnd())).withZone(timeZone));
               }
               
               if(onlyIncludePlaceholders) {
                  // overlapsAvailability also clips eventDayRange in place to the visible hours
                  // before the percentages are computed.
                  if(!overlapsAvailability(eventDayRange, options)) {
                     continue;
                  }
                  
                  if(trDayRange != null) {
                     // The return value is not used; the call clips trDayRange in place, just as
                     // the check above clips eventDayRange.
                     overlapsAvailability(trDayRange, options);
                  }
               }
               
               // countDays counts calendar days touched, so an event from 22:00 to 02:00 the next
               // day has numDays 2 and is split.
               int numDays = this.countDays(eventDayRange.getStart(), eventDayRange.getEnd());
               if(numDays > 1) {
                  mergeGroups(eventsWithPercentages, this.splitByDay(event, eventDayRange, trDayRange, numDays, range, options, excludePlaceholders));
               } else {
                  // Single-day events go under the ISO date of their start.
                  addToGroup(eventsWithPercentages, DATE_FORMATTER.print(eventDayRange.getStart()), this.applyPercentages(event, eventDayRange, options));
               }
            }
            
            List<ScheduleGroup> scheduleGroups = Lists.newArrayList();
            int conflictCount = 0;
            // capacity ends up as the capacity of the last over-capacity conflicting event met,
            // across all groups in date order.
            int capacity = 0;
            boolean overCapacity = false;
            Iterator<Map.Entry<String, List<ScheduleEvent>>> groupIterator = eventsWithPercentages.entrySet().iterator();
            
            while(groupIterator.hasNext()) {
               Map.Entry<String, List<ScheduleEvent>> groupEntry = groupIterator.next();
               String gKey = groupEntry.getKey();
               List<ScheduleEvent> gEvents = groupEntry.getValue();
               // Blank keys and empty groups are skipped. The overlap pass returns the number of
               // events placed in overlap groups and the number of groups closed.
               if(StringUtils.isNotBlank(gKey) && CollectionUtils.isNotEmpty(gEvents)) {
                  // Sorting comes first because assignOverlapIndices takes the capacity limit from
                  // the first event of the list.
                  Collections.sort(gEvents, Ordering.natural().onResultOf(ScheduleEvent.SORT_KEY));
                  Pair<Integer, Integer> idxAndMaxIdx = assignOverlapIndices(gEvents);
                  int idx = idxAndMaxIdx.getFirst().intValue();
                  int maxIdx = idxAndMaxIdx.getSecond().intValue();
                  scheduleGroups.add(new ScheduleGroup(gKey, gEvents, idx, maxIdx));
                  Iterator<ScheduleEvent> groupEventIterator = gEvents.iterator();
                  
                  while(groupEventIterator.hasNext()) {
                     ScheduleEvent e = groupEventIterator.next();
                     if(e.isConflicting() && eventIncluder.apply(e)) {
                        ++conflictCount;
                        if(e.isOverCapacity()) {
                           overCapacity = true;
                           capacity = e.getCapacity();
                        }
                     }
                  }
               }
            }
            
            ScheduleRow row = new ScheduleRow(entry.getKey(), ImmutableList.copyOf(scheduleGroups), conflictCount);
            row.setOverCapacity(overCapacity);
            row.setCapacity(capacity);
            allRows.add(row);
         }
      }
      
      return allRows;
   }
   
   /**
    * Decides whether an event touches the daily visible window, from the options' start hour to
    * its end hour, where any end minute moves the window end up one hour, and clips the range to
    * that window in place. Returns false when the event lies wholly before or after the window on
    * one day, or runs from after one day's window to before the next day's. Example with a window
    * of 08 to 17: 06:00 to 07:00 is rejected, and 07:00 to 10:00 is kept with its start moved to
    * 08:00.
    */
   static boolean overlapsAvailability(DayRange eventDayRange, ScheduleOptions options)
   {
      int availStartHour = options.getStartHour();
      int availEndHour = options.getEndHour();
      boolean includes24Stop = options.getEndMinute() > 0;
      DateTime start = eventDayRange.getStart();
      DateTime end = eventDayRange.getEnd();
      boolean isSameDay = isSameDay(start, end);
      boolean spansNextDay = isSameDay(start.plusDays(1), end);
      DateTime time24Start = start.withHourOfDay(availStartHour).withMinuteOfHour(0);
      DateTime time24End = start.withHourOfDay(availEndHour).plusHours(includes24Stop ? 1 : 0).withMinuteOfHour(0);
      DateTime availStartPlus1Start = end.withHourOfDay(availStartHour).withMinuteOfHour(0);
      DateTime availEndPlus1End = end.withHourOfDay(availEndHour).plusHours(includes24Stop ? 1 : 0).withMinuteOfHour(0);
      // on24Start means the event starts before the window on its first day; on24End means it
      // starts at or after that day's window end. on24StartNext means it ends at or before the
      // window start on its last day; on24EndNext means it ends after the window end on its last
      // day.
      boolean on24Start = time24Start.compareTo(start) > 0;
      boolean on24End = time24End.compareTo(start) <= 0;
      boolean on24StartNext = availStartPlus1Start.compareTo(end) >= 0;
      boolean on24EndNext = availEndPlus1End.compareTo(end) < 0;
      if((!isSameDay || (!on24Start || !on24StartNext) && (!on24End || !on24EndNext)) && (!spansNextDay || !on24End || !on24StartNext)) {
         Duration tinyOffset = Duration.standardMinutes(5L);
         // An event shorter than five minutes is stretched to five and checked again. The
         // stretched range is exactly five minutes long, so the recursion goes only one level
         // deep.
         if(eventDayRange.getEnd().isBefore(eventDayRange.getStart().plus(tinyOffset))) {
            eventDayRange.setEnd(eventDayRange.getStart().plus(tinyOffset));
            return overlapsAvailability(eventDayRange, options);
         } else {
            if(on24Start) {
               eventDayRange.setStart(start.withHourOfDay(availStartHour).withMinuteOfHour(0));
            } else if(on24End) {
               // A start after the window has closed moves to the next day's window start.
               eventDayRange.setStart(start.plusDays(1).withHourOfDay(availStartHour).withMinuteOfHour(0));
            }
            
            if(on24StartNext) {
               // An end before the last day's window opens moves to the last millisecond of the
               // previous day.
               eventDayRange.setEnd(end.withTimeAtStartOfDay().minusMillis(1));
            } else if(on24EndNext) {
               eventDayRange.setEnd(end.withHourOfDay(availEndHour).plusHours(includes24Stop ? 1 : 0).withMinuteOfHour(0));
            }
            
            return true;
         }
      } else {
         return false;
      }
   }
   
   /**
    * Compares year and day of year as seen in each value's own zone, so both values must be in the
    * same zone.
    */
   private static boolean isSameDay(DateTime date1, DateTime date2)
   {
      if(date1.getYear() != date2.getYear()) {
         return false;
      } else {
         return date1.getDayOfYear() == date2.getDayOfYear();
      }
   }
   
   /**
    * Counts calendar days from start to end, inclusive. Both dates are rebuilt at midnight in the
    * JVM default zone from their year and day of year, and 1 is added to Days.daysBetween.
    * Example: 3 March 22:00 to 5 March 02:00 gives 2 + 1 = 3.
    */
   private int countDays(DateTime start, DateTime end)
   {
      return Days.daysBetween((new DateTime()).withYear(start.getYear()).withDayOfYear(start.getDayOfYear()).withMillisOfDay(0), (new DateTime()).withYear(end.getYear()).withDayOfYear(end.getDayOfYear()).withMillisOfDay(0)).getDays() + 1;
   }
   
   /**
    * Positions a one-day event inside the visible window. The start percent is its offset from the
    * window start and the length percent is its span, both as a percent of the window length
    * rounded to two decimals, with the length capped so the two sum to at most 100. Example with a
    * window of 08 to 18 (10 h): 10:00 to 12:00 gives 20 and 20, and 16:00 to 20:00 gives 80 and
    * 40, capped to 20. The values are set on event.clone(), not on event.
    */
   private ScheduleEvent applyPercentages(ScheduleEvent event, DayRange range, ScheduleOptions options)
   {
      DateTime start = range.getStart();
      DateTime end = range.getEnd();
      DateTime availStart = start.withHourOfDay(options.getStartHour()).withMinuteOfHour(0);
      DateTime availEnd = end.withHourOfDay(options.getEndHour()).plusHours(options.getEndMinute() > 0 ? 1 : 0).withMinuteOfHour(0);
      Duration availDuration = new Duration(availStart, availEnd);
      double maxPercent = this.percentOfDuration(start, availStart, availDuration);
      double lengthPercent = this.capPercent(maxPercent, this.reversePercentOfDuration(start, end, availDuration));
      ScheduleEvent adjustedEvent = event.clone();
      adjustedEvent.setStartPercent(maxPercent);
      adjustedEvent.setLengthPercent(lengthPercent);
      return adjustedEvent;
   }
   
   /**
    * Splits a multi-day event into one clone per day, keyed by ISO date. Days outside displayRange
    * are skipped, and so are days outside the options' weekday window when excludePlaceholders is
    * set. The first day runs from the event start to the window end, the last day from the window
    * start to the event end, and middle days fill 0 to 100. Example with a window of 08 to 18 and
    * an event from Mon 14:00 to Wed 11:00: Mon gets 60 and 40, Tue 0 and 100, Wed 0 and 30.
    */
   private Map<String, List<ScheduleEvent>> splitByDay(ScheduleEvent event, DayRange range, DayRange trPaddedRange, int numDays, DateRange<Calendar> displayRange, ScheduleOptions options, boolean excludePlaceholders)
   {
      TreeMap<String, List<ScheduleEvent>> groups = Maps.newTreeMap();
      DateTime start = range.getStart();
      DateTime end = range.getEnd();
      
      for(int i = 1; i <= numDays; ++i) {
         // Day i begins at midnight of the start date plus i - 1 days, in the start's zone.
         DateTime newStart = start.plusDays(i - 1).withMillisOfDay(0);
         if(!this.isInRange(newStart, displayRange)) {
            continue;
         }
         
         if(excludePlaceholders && !this.matchesWeekdays(newStart, options)) {
            continue;
         }
         
         String key = DATE_FORMATTER.print(newStart);
         DateTime availStart = newStart.withHourOfDay(options.getStartHour()).withMinuteOfHour(0);
         DateTime availEnd = newStart.withHourOfDay(options.getEndHour()).withMinuteOfHour(0);
         boolean includes24Stop = options.getEndMinute() > 0;
         availEnd = availEnd.plusHours(includes24Stop ? 1 : 0);
         Duration availDuration = new Duration(availStart, availEnd);
         double firstDayMaxPercent;
         double lastDayMaxPercent;
         if(1 == i) {
            firstDayMaxPercent = this.percentOfDuration(start, availStart, availDuration);
            lastDayMaxPercent = capPercent(firstDayMaxPercent, this.reversePercentOfDuration(start, availEnd, availDuration));
         } else if(numDays == i) {
            firstDayMaxPercent = 0.0D;
            lastDayMaxPercent = Math.min(100.0D, this.reversePercentOfDuration(availStart, end, availDuration));
         } else {
            firstDayMaxPercent = 0.0D;
            lastDayMaxPercent = 100.0D;
         }
         
         ScheduleEvent adjustedEvent = event.clone();
         // With padding, the percentages just computed describe the padding on this day, and the
         // event's own percentages are recomputed from trPaddedRange against this day's window. If
         // the padded range does not reach into the window, the padding is hidden and both event
         // percentages stay 0.
         if(trPaddedRange != null) {
            adjustedEvent.getPadding().setStartPercent(firstDayMaxPercent);
            adjustedEvent.getPadding().setLengthPercent(lastDayMaxPercent);
            firstDayMaxPercent = 0.0D;
            lastDayMaxPercent = 0.0D;
            DateTime padStart = trPaddedRange.getStart();
            DateTime padEnd = trPaddedRange.getEnd();
            // Open-ended overlap test: a range that only touches the window at an edge counts as
            // outside.
            if(!padStart.isAfter(availEnd) && !padStart.isEqual(availEnd) && !padEnd.isBefore(availStart) && !padEnd.isEqual(availStart)) {
               // Four cases follow: wholly inside the window, starting inside and running past its
               // end, starting before it and ending inside, or covering it fully (0 and 100).
               if(padStart.isAfter(availStart) && padEnd.isBefore(availEnd)) {
                  firstDayMaxPercent = this.percentOfDuration(padStart, availStart, availDuration);
                  lastDayMaxPercent = capPercent(firstDayMaxPercent, this.reversePercentOfDuration(padStart, padEnd, availDuration));
               } else if(padStart.isAfter(availStart)) {
                  firstDayMaxPercent = this.percentOfDuration(padStart, availStart, availDuration);
                  lastDayMaxPercent = capPercent(firstDayMaxPercent, this.reversePercentOfDuration(padStart, availEnd, availDuration));
               } else if(padEnd.isAfter(availStart)) {
                  if(padEnd.isBefore(availEnd)) {
                     firstDayMaxPercent = 0.0D;
                     lastDayMaxPercent = Math.min(100.0D, this.reversePercentOfDuration(availStart, padEnd, availDuration));
                  } else {
                     firstDayMaxPercent = 0.0D;
                     lastDayMaxPercent = 100.0D;
                  }
               }
            } else {
               adjustedEvent.setPaddingVisible(false);
            }
         }
         
         adjustedEvent.setStartPercent(firstDayMaxPercent);
         adjustedEvent.setLengthPercent(lastDayMaxPercent);
         addToGroup(groups, key, adjustedEvent);
      }
      
      return groups;
   }
   
   /**
    * Builds this day from 00:00 to 23:59 of newStart and tests it against displayRange with
    * DateRange.overlaps.
    */
   private boolean isInRange(DateTime newStart, DateRange<Calendar> displayRange)
   {
      DateRange<Calendar> eventRange = new DateRange((Calendar)newStart.withHourOfDay(0).withMinuteOfHour(0).toGregorianCalendar(), (Calendar)newStart.withHourOfDay(23).withMinuteOfHour(59).toGregorianCalendar());
      return eventRange.overlaps(displayRange);
   }
   
   /**
    * Joda numbers the days Monday 1 to Sunday 7; Sunday is mapped to 0, so days run from Sunday 0
    * to Saturday 6. A window that wraps past the end of the week is unrolled by adding 7. Example:
    * start 5 and end 1 make the end 8, so Sunday becomes 7 and matches, while Wednesday becomes 10
    * and does not.
    */
   private boolean matchesWeekdays(DateTime currentDate, ScheduleOptions options)
   {
      int bWeekdayStart = options.getWeekdayStart();
      int bWeekdayStop = options.getWeekdayEnd();
      int dayOfWeek = currentDate.getDayOfWeek() == 7 ? 0 : currentDate.getDayOfWeek();
      if(bWeekdayStop < bWeekdayStart) {
         bWeekdayStop += 7;
      }
      
      if(dayOfWeek < bWeekdayStart) {
         dayOfWeek += 7;
      }
      
      return dayOfWeek >= bWeekdayStart && dayOfWeek <= bWeekdayStop;
   }
   
   /**
    * Returns time1 minus time2 as a percent of duration, rounded half up to two decimals. A
    * zero-length duration gives an infinite or NaN quotient, and BigDecimal.valueOf then throws
    * NumberFormatException.
    */
   private double percentOfDuration(DateTime time1, DateTime time2, Duration duration)
   {
      return BigDecimal.valueOf(((double)time1.getMillis() - time2.getMillis()) / duration.getMillis() * 100.0D).setScale(2, RoundingMode.HALF_UP).doubleValue();
   }
   
   /**
    * Same as percentOfDuration with the operands swapped, giving time2 minus time1 as a percent.
    */
   private double reversePercentOfDuration(DateTime time1, DateTime time2, Duration duration)
   {
      return BigDecimal.valueOf(((double)time2.getMillis() - time1.getMillis()) / duration.getMillis() * 100.0D).setScale(2, RoundingMode.HALF_UP).doubleValue();
   }
   
   /**
    * Trims stopPercent so that startPercent plus stopPercent is at most 100. Example: 70 and 40
    * give 30, while 30 and 40 stay at 40; a start above 100 makes the result negative.
    */
   private double capPercent(double startPercent, double stopPercent)
   {
      double total = startPercent + stopPercent;
      if(total > 100.0D) {
         stopPercent -= total - 100.0D;
      }
      
      return stopPercent;
   }
   
   /**
    * Appends to the list stored for key, creating that list on first use.
    */
   private static void addToGroup(Map<String, List<ScheduleEvent>> groups, String key, ScheduleEvent event)
   {
      if(groups.containsKey(key)) {
         groups.get(key).add(event);
      } else {
         List<ScheduleEvent> group = Lists.newArrayList();
         groups.put(key, group);
         group.add(event);
      }
   }
   
   /**
    * Appends every list of groupsB to the matching list in groupsA. Lists that are missing are
    * created new in groupsA, so groupsB's lists are never shared.
    */
   private static void mergeGroups(Map<String, List<ScheduleEvent>> groupsA, Map<String, List<ScheduleEvent>> groupsB)
   {
      Iterator<Map.Entry<String, List<ScheduleEvent>>> entryIterator = groupsB.entrySet().iterator();
      
      while(entryIterator.hasNext()) {
         Map.Entry<String, List<ScheduleEvent>> entry = entryIterator.next();
         if(groupsA.containsKey(entry.getKey())) {
            groupsA.get(entry.getKey()).addAll(entry.getValue());
         } else {
            List<ScheduleEvent> group = Lists.newArrayList();
            groupsA.put(entry.getKey(), group);
            group.addAll(entry.getValue());
         }
      }
      
   }
   
   /**
    * Sweeps the start and end boundaries of the events to find runs where two or more overlap.
    * Each run becomes an overlap group numbered from 0, and every event in it is marked
    * overlapping and given the group number and the group's overall span. A running sum of
    * quantities is compared with the first event's capacity: inside a group, going over marks the
    * whole group over capacity; outside a group, it marks only that event conflicting and over
    * capacity.
    */
   public static Pair<Integer, Integer> assignOverlapIndices(List<ScheduleEvent> events)
   {
      if(CollectionUtils.isEmpty(events)) {
         return Pair.of(Integer.valueOf(0), Integer.valueOf(0));
      } else {
         List<SlotBoundary> slotBoundaries = new ArrayList();
         List<ScheduleEvent> normalized = normalizeEvents(events);
         Iterator<ScheduleEvent> eventIterator = normalized.iterator();
         
         while(eventIterator.hasNext()) {
            ScheduleEvent event = eventIterator.next();
            // A zero-length event gets one second added to its end so its start and end boundaries
            // differ; this changes the event itself.
            if(event.getStart().equals(event.getEnd())) {
               event.setEnd(new Timestamp(event.getEnd().getTime() + 1000L));
            }
            
            slotBoundaries.add(new SlotBoundary(event, BoundaryType.START));
            slotBoundaries.add(new SlotBoundary(event, BoundaryType.END));
         }
         
         int ongoingMins = 0;
         int slotIdx = 0;
         int placeholders = 0;
         boolean isWaitingForConfirmation = false;
         // At least one event with an end is needed here: if normalizeEvents drops them all,
         // get(0) throws IndexOutOfBoundsException.
         int indexOfFirstConfirmationSlot = normalized.get(0).getCapacity();
         Multimap<Integer, ScheduleEvent> groups = Multimaps.newListMultimap(new HashMap<>(), ArrayList::new);
         List<ScheduleEvent> currentConfirmations = new ArrayList();
         Set<Integer> overlaps = new HashSet();
         Iterator<SlotBoundary> boundaryIterator = SlotBoundary.ORDERING.immutableSortedCopy(slotBoundaries).iterator();
         
         // Example with boundaries visited in time order, capacity 2 and quantities of 1: A 9 to
         // 11, B 10 to 12, C 10:30 to 11:30. B's start opens group 0 holding A and B, C joins and
         // lifts the sum to 3, so group 0 is marked over capacity, and B's end at 12 closes the
         // group; the result is (3, 1).
         while(boundaryIterator.hasNext()) {
            SlotBoundary boundary = boundaryIterator.next();
            if(BoundaryType.START == boundary.getType()) {
               currentConfirmations.add(boundary.getEvent());
               // Entering an overlap, that is a second concurrent event while no group is open,
               // also files the event already running; later starts while the group is open are
               // filed too.
               if(currentConfirmations.size() > 1) {
                  if(currentConfirmations.size() == 2 && !isWaitingForConfirmation) {
                     ScheduleEvent event = currentConfirmations.get(0);
                     groups.put(Integer.valueOf(slotIdx), event);
                     ++placeholders;
                     isWaitingForConfirmation = true;
                  }
                  
                  groups.put(Integer.valueOf(slotIdx), boundary.getEvent());
                  ++placeholders;
               }
               
               ongoingMins += boundary.getEvent().getQuantity();
               if(ongoingMins > indexOfFirstConfirmationSlot) {
                  if(isWaitingForConfirmation) {
                     overlaps.add(Integer.valueOf(slotIdx));
                  } else {
                     boundary.getEvent().setOverCapacity(true);
                     boundary.getEvent().setConflicting(true);
                  }
               }
            } else {
               ongoingMins -= boundary.getEvent().getQuantity();
               currentConfirmations.remove(boundary.getEvent());
               // A group closes only when no event is running, so a chain where A overlaps B and B
               // overlaps C forms one group even if A and C never meet.
               if(currentConfirmations.isEmpty() && isWaitingForConfirmation) {
                  ++slotIdx;
                  isWaitingForConfirmation = false;
               }
            }
         }
         
         Iterator<Map.Entry<Integer, Collection<ScheduleEvent>>> groupIterator = groups.asMap().entrySet().iterator();
         
         while(groupIterator.hasNext()) {
            Map.Entry<Integer, Collection<ScheduleEvent>> groupEntry = groupIterator.next();
            Integer overlapIndex = groupEntry.getKey();
            Collection<ScheduleEvent> groupEvents = groupEntry.getValue();
            DateRange<Timestamp> dateRange = spanOf(groupEvents);
            Iterator<ScheduleEvent> groupEventIterator = groupEvents.iterator();
            
            while(groupEventIterator.hasNext()) {
               ScheduleEvent e = groupEventIterator.next();
               e.setOverlapping(true);
               e.setOverlapGroup(String.valueOf(overlapIndex));
               e.setOverlapRange(dateRange);
               if(overlaps.contains(overlapIndex)) {
                  e.setOverCapacity(true);
               }
            }
         }
         
         return Pair.of(placeholders, slotIdx);
      }
   }
   
   /**
    * Folds Clock.earliest over the starts and Clock.later over the ends, starting from null;
    * Optional.of throws NullPointerException if a result is still null, as it would be for an
    * empty collection.
    */
   private static DateRange<Timestamp> spanOf(Collection<ScheduleEvent> events)
   {
      Timestamp startTime = null;
      Timestamp endTime = null;
      
      ScheduleEvent e;
      for(Iterator<ScheduleEvent> iterator = events.iterator(); iterator.hasNext(); endTime = Clock.later(endTime, e.getEnd())) {
         e = iterator.next();
         startTime = Clock.earliest(startTime, e.getStart());
      }
      
      return DateRange.of(Optional.of(startTime), Optional.of(endTime));
   }
   
   /**
    * Assembles the schedule response object: the schedule-settings enabled flag, whether the user
    * has MODULE_EDITOR, whether change reasons exist, the displayable bookings, the change reasons
    * and the rows, each under a table key. Bookings that pass BookingDisplayFilter are
    * deduplicated and ordered by BookingEvent.COMPARATOR before conversion. Course pids are
    * fetched once for all booking ids, displayed or not, and handed to the row converter.
    */
   public JsonElement2 buildResponse(List<ScheduleRow> rows, Multimap<EventKey, ScheduleEvent> eventsMap, TitleAndIdFormat titleFormat)
   {
      SessionPreferences prefs = this.session.getPreferences();
      Locale sLocale = this.session.getLocale();
      // One getChangeReasons(true) call drives both the flag and the reason list, so an empty set
      // turns the flag off and sends an empty array.
      Set<String> changeReasons = prefs.getChangeReasons(true);
      boolean useChangeReason = !changeReasons.isEmpty();
      Iterable bookingEvents = Iterables.transform(FluentIterable.from(eventsMap.values()).filter(new BookingDisplayFilter(this)).filter(BookingEvent.class).toSortedSet(BookingEvent.COMPARATOR), new BookingJsonFunction(this, prefs, titleFormat, sLocale));
      ImmutableSet<String> bookingIds = FluentIterable.from(eventsMap.values()).filter(BookingEvent.class).transform(new BookingIdFunction(this)).toSet();
      Map pids = BookingDao.getCoursePids(this.connection, bookingIds);
      boolean scheduleDisplayCoursePid = this.context.getSettings().getCourseSettings().isDisplayCoursePid();
      FluentIterable scheduleReasons = FluentIterable.from(changeReasons).transform(new ChangeReasonJsonFunction(this, prefs, titleFormat));
      ScheduleSettings appScheduleSettings = this.context.getSettings().getScheduleSettings();
      FluentIterable scheduleDisplays = FluentIterable.from(rows).transform(new ScheduleRowJsonFunction(this, titleFormat, pids, appScheduleSettings, scheduleDisplayCoursePid, sLocale));
      return JsonElement2.object(ResponseEntries.DEFAULT, JsonEntry.of(decodeString(20299, -2412), JsonElement2.of(appScheduleSettings.isEnabled())), JsonEntry.of(decodeString(20303, -22000), JsonElement2.of(this.session.getPermissions().hasPermission(Permission.MODULE_EDITOR))), JsonEntry.of(decodeString(20301, 277), JsonElement2.of(useChangeReason)), JsonEntry.of(decodeString(20302, 32141), JsonElement2.array(bookingEvents)), JsonEntry.of(decodeString(20296, -14844), JsonElement2.array(scheduleReasons)), JsonEntry.of(decodeString(20289, -5028), JsonElement2.array(scheduleDisplays)));
   }
   
   /**
    * Smaller payload: the FULL or DEFAULT response entry, chosen by fullResponse, plus the rows
    * under one table key, wrapped in a lazy Iterables.transform view over
    * ScheduleRowPayloadFunction.
    */
   public JsonElement2 buildPayload(boolean fullResponse, List<ScheduleRow> rows)
   {
      return JsonElement2.object(new JsonEntry[]{fullResponse ? ResponseEntries.FULL : ResponseEntries.DEFAULT, JsonEntry.of(decodeString(20297, 17350), JsonElement2.array(Iterables.transform(rows, new ScheduleRowPayloadFunction(this))))});
   }
   
   /**
    * Builds one PersonNameImpl per loaded user, keyed by uid; ids that the directory does not
    * return are left out, and the result is an immutable copy.
    */
   protected ImmutableMap<String, UserName> getUserNames(UserDirectory directory, Collection<String> uids)
   {
      Map<String, UserName> map = new HashMap();
      Map<String, User> users = directory.loadUsers(this.connection, uids);
      if(uids != null) {
         Iterator<String> uidIterator = uids.iterator();
         
         while(uidIterator.hasNext()) {
            String uid = uidIterator.next();
            User user = users.get(uid);
            if(user != null) {
               map.put(uid, new PersonNameImpl(user.getFirstName(), user.getMiddleName(), user.getLastName(), user.getPid(), user.getUserId(), null, null));
            }
         }
      }
      
      return ImmutableMap.copyOf(map);
   }
   
   /**
    * Loads only the ids missing from facilityCache, adds them keyed by Facility.TO_ID, and returns
    * the cached entries for the requested ids. Ids that do not load are absent from the result and
    * are requested again on every call. uniqueIndex throws IllegalArgumentException if the loader
    * returns two facilities with the same id.
    */
   public ImmutableMap<String, Facility> getFacilities(Collection<String> facilityIds)
   {
      FacilityLoader facilityLoader = new FacilityLoader(this.connection);
      List<Facility> facilities = facilityLoader.load(Sets.difference(Sets.newHashSet(facilityIds), this.facilityCache.keySet()));
      this.facilityCache.putAll(Maps.uniqueIndex(facilities, Facility.TO_ID));
      return ImmutableMap.copyOf(Maps.filterKeys(this.facilityCache, Predicates.in(facilityIds)));
   }
   
   /**
    * Same caching as getFacilities, for training resources; ResourceDao returns an id-keyed map
    * directly.
    */
   public ImmutableMap<String, ResourceItem> getTrainingResources(Collection<String> resourceIds)
   {
      ResourceDao resourceDao = new ResourceDao(this.connection);
      Map<String, ResourceItem> resources = resourceDao.load(Sets.difference(Sets.newHashSet(resourceIds), this.resourceCache.keySet()));
      this.resourceCache.putAll(resources);
      return ImmutableMap.copyOf(Maps.filterKeys(this.resourceCache, Predicates.in(resourceIds)));
   }
   
   /**
    * Sets the display name and visibility on each key in place, loading records once per kind.
    * Facilities and resources are visible when their training center is among the permitted
    * TRAINING_CENTER ids, and instructors when they pass the VISIBLE_USER filter. Each facility
    * and resource key needs a loaded record, since a missing one causes NullPointerException.
    */
   protected void fillDisplayNames(UserDirectory userDirectory, NameFormat nameFmt, Collection<EventKey> keys, TitleAndIdFormat f) throws AssertionError
   {
      if(!keys.isEmpty()) {
         Multimap<ResourceKind, String> idsByKind = Multimaps.transformValues(Multimaps.index(keys, EventKey.TO_KIND), EventKey.TO_ID);
         Map<String, UserName> users = this.getUserNames(userDirectory, idsByKind.get(ResourceKind.INSTRUCTOR));
         Map<String, Facility> facilities = this.getFacilities(idsByKind.get(ResourceKind.FACILITY));
         Map<String, ResourceItem> resources = this.getTrainingResources(idsByKind.get(ResourceKind.TRAINING_RESOURCE));
         // The permitted-center lookup is skipped when no facility or resource record was loaded.
         Set<String> leafFacilityCenters = !facilities.isEmpty() || !resources.isEmpty() ? this.objectPool.getPermittedIds(ObjectType.TRAINING_CENTER) : Collections.emptySet();
         Set<String> visibleInstructors = users.isEmpty() ? Collections.emptySet() : this.objectPool.filterPermitted(users.keySet(), Functions.identity(), ObjectType.VISIBLE_USER, new HashSet());
         Iterator<EventKey> keyIterator = keys.iterator();
         
         while(keyIterator.hasNext()) {
            EventKey key = keyIterator.next();
            boolean visible;
            String displayName;
            Facility facility;
            String tcId;
            // SwitchMaps maps the kind's ordinal to a case number; a kind mapped to no case
            // reaches default and throws AssertionError.
            switch(SwitchMaps.resourceKindMap[key.getKind().ordinal()]) {
            case 1:
               facility = facilities.get(key.getId());
               displayName = facility.getName();
               tcId = facility.getTrainingCenterId();
               visible = leafFacilityCenters.contains(tcId);
               break;
            case 2:
               ResourceItem resource = resources.get(key.getId());
               // With a TitleAndIdFormat the title and its params are formatted together; without
               // one the raw title is used.
               if(f == null) {
                  displayName = resource.getTitle();
               } else {
                  displayName = f.format(new TitleAndId(resource.getTitle(), resource.getTitleParams()));
               }
               
               tcId = resource.getTrainingCenterId();
               visible = leafFacilityCenters.contains(tcId);
               break;
            case 3:
               // formatNameAndPid receives null for an instructor that getUserNames did not load.
               displayName = nameFmt.formatNameAndPid(users.get(key.getId()));
               visible = visibleInstructors.contains(key.getId());
               break;
            default:
               throw new AssertionError(decodeString(20288, -30309));
            }
            
            key.setVisible(visible);
            key.setDisplayName(displayName);
         }
         
      }
   }
   
   /**
    * True as soon as one row satisfies RowHasEventPredicate, and false for no rows.
    */
   public boolean hasAnyEvent(Iterable<ScheduleRow> rows)
   {
      return Iterables.any(rows, new RowHasEventPredicate(this));
   }
   
   /**
    * Adds an empty row, with no groups and zero conflicts, for each desired key not already
    * present. It appends to and returns the same list, which must be mutable. Duplicate desired
    * keys are each added, since existingKeys is a snapshot taken before the loop.
    */
   public List<ScheduleRow> addMissingRows(List<ScheduleRow> rows, Iterable<EventKey> desiredKeys)
   {
      Set<EventKey> existingKeys = FluentIterable.from(rows).transform(ScheduleRow.TO_KEY).toSet();
      Iterator<EventKey> keyIterator = Iterables.filter(desiredKeys, Predicates.not(Predicates.in(existingKeys))).iterator();
      
      while(keyIterator.hasNext()) {
         EventKey key = keyIterator.next();
         rows.add(new ScheduleRow(key, ImmutableList.of(), 0));
      }
      
      return rows;
   }
   
   /**
    * Returns a new list without the events that lack an end. Events that lack a start are given
    * one one second before their end, which changes the event objects themselves.
    */
   private static List<ScheduleEvent> normalizeEvents(Collection<ScheduleEvent> events)
   {
      List<ScheduleEvent> out = events.stream().filter(ScheduleBuilder::hasEnd).collect(Collectors.toList());
      out.stream().filter(ScheduleBuilder::hasNoStart).forEach(ScheduleBuilder::shiftStartBack);
      return out;
   }
   
   private static void shiftStartBack(ScheduleEvent e)
   {
      e.setStart(new Timestamp(e.getEnd().getTime() - 1000L));
   }
   
   private static boolean hasNoStart(ScheduleEvent e)
   {
      return e.getStart() == null;
   }
   
   private static boolean hasEnd(ScheduleEvent e)
   {
      return e.getEnd() != null;
   }
   
   /**
    * These static accessors give code in the same package read access to this builder's private
    * fields.
    */
   static UserSession getSession(ScheduleBuilder builder)
   {
      return builder.session;
   }
   
   static ContextManager getContext(ScheduleBuilder builder)
   {
      return builder.context;
   }
   
   static Connection getConnection(ScheduleBuilder builder)
   {
      return builder.connection;
   }
   
   static TimeZone getTimeZone(ScheduleBuilder builder)
   {
      return builder.timeZone;
   }
   
   // Decodes and caches an entry of the encoded string table.
   private static String decodeString(int index, int key)
   {
      // The slot is derived from index and must fall within the eleven table slots, or the array
      // access throws.
      int slot = (index ^ 0x4f49) & 0xffff;
      if(decodedStrings[slot] == null) {
         char[] chars = encodedStrings[slot].toCharArray();
         int shift;
         switch(chars[0] & 0xff) {
         case 0: shift = 2; break;
         case 1: shift = 135; break;
         case 2: shift = 103; break;
         case 3: shift = 148; break;
         case 4: shift = 165; break;
         case 5: shift = 68; break;
         case 6: shift = 6; break;
         case 7: shift = 21; break;
         case 8: shift = 7; break;
         case 9: shift = 116; break;
         case 10: shift = 128; break;
         case 11: shift = 71; break;
         case 12: shift = 31; break;
         case 13: shift = 107; break;
         case 14: shift = 44; break;
         case 15: shift = 184; break;
         case 16: shift = 178; break;
         case 17: shift = 117; break;
         case 18: shift = 76; break;
         case 19: shift = 233; break;
         case 20: shift = 38; break;
         case 21: shift = 201; break;
         case 22: shift = 80; break;
         case 23: shift = 198; break;
         case 24: shift = 115; break;
         case 25: shift = 75; break;
         case 26: shift = 167; break;
         case 27: shift = 204; break;
         case 28: shift = 169; break;
         case 29: shift = 158; break;
         case 30: shift = 111; break;
         case 31: shift = 63; break;
         case 32: shift = 16; break;
         case 33: shift = 254; break;
         case 34: shift = 43; break;
         case 35: shift = 56; break;
         case 36: shift = 144; break;
         case 37: shift = 65; break;
         case 38: shift = 8; break;
         case 39: shift = 145; break;
         case 40: shift = 199; break;
         case 41: shift = 26; break;
         case 42: shift = 141; break;
         case 43: shift = 73; break;
         case 44: shift = 187; break;
         case 45: shift = 78; break;
         case 46: shift = 138; break;
         case 47: shift = 32; break;
         case 48: shift = 152; break;
         case 49: shift = 215; break;
         case 50: shift = 232; break;
         case 51: shift = 10; break;
         case 52: shift = 88; break;
         case 53: shift = 17; break;
         case 54: shift = 53; break;
         case 55: shift = 124; break;
         case 56: shift = 189; break;
         case 57: shift = 0; break;
         case 58: shift = 30; break;
         case 59: shift = 143; break;
         case 60: shift = 50; break;
         case 61: shift = 59; break;
         case 62: shift = 206; break;
         case 63: shift = 60; break;
         case 64: shift = 57; break;
         case 65: shift = 14; break;
         case 66: shift = 238; break;
         case 67: shift = 77; break;
         case 68: shift = 106; break;
         case 69: shift = 220; break;
         case 70: shift = 52; break;
         case 71: shift = 183; break;
         case 72: shift = 146; break;
         case 73: shift = 156; break;
         case 74: shift = 102; break;
         case 75: shift = 180; break;
         case 76: shift = 24; break;
         case 77: shift = 104; break;
         case 78: shift = 172; break;
         case 79: shift = 112; break;
         case 80: shift = 170; break;
         case 81: shift = 23; break;
         case 82: shift = 234; break;
         case 83: shift = 35; break;
         case 84: shift = 101; break;
         case 85: shift = 147; break;
         case 86: shift = 221; break;
         case 87: shift = 120; break;
         case 88: shift = 47; break;
         case 89: shift = 4; break;
         case 90: shift = 227; break;
         case 91: shift = 3; break;
         case 92: shift = 126; break;
         case 93: shift = 226; break;
         case 94: shift = 203; break;
         case 95: shift = 162; break;
         case 96: shift = 159; break;
         case 97: shift = 127; break;
         case 98: shift = 5; break;
         case 99: shift = 197; break;
         case 100: shift = 45; break;
         case 101: shift = 85; break;
         case 102: shift = 210; break;
         case 103: shift = 123; break;
         case 104: shift = 160; break;
         case 105: shift = 49; break;
         case 106: shift = 36; break;
         case 107: shift = 122; break;
         case 108: shift = 185; break;
         case 109: shift = 137; break;
         case 110: shift = 42; break;
         case 111: shift = 95; break;
         case 112: shift = 216; break;
         case 113: shift = 87; break;
         case 114: shift = 54; break;
         case 115: shift = 214; break;
         case 116: shift = 250; break;
         case 117: shift = 69; break;
         case 118: shift = 171; break;
         case 119: shift = 207; break;
         case 120: shift = 217; break;
         case 121: shift = 188; break;
         case 122: shift = 166; break;
         case 123: shift = 247; break;
         case 124: shift = 94; break;
         case 125: shift = 208; break;
         case 126: shift = 27; break;
         case 127: shift = 86; break;
         case 128: shift = 195; break;
         case 129: shift = 46; break;
         case 130: shift = 179; break;
         case 131: shift = 240; break;
         case 132: shift = 9; break;
         case 133: shift = 236; break;
         case 134: shift = 29; break;
         case 135: shift = 225; break;
         case 136: shift = 173; break;
         case 137: shift = 96; break;
         case 138: shift = 176; break;
         case 139: shift = 242; break;
         case 140: shift = 119; break;
         case 141: shift = 18; break;
         case 142: shift = 99; break;
         case 143: shift = 175; break;
         case 144: shift = 222; break;
         case 145: shift = 121; break;
         case 146: shift = 153; break;
         case 147: shift = 213; break;
         case 148: shift = 28; break;
         case 149: shift = 248; break;
         case 150: shift = 132; break;
         case 151: shift = 64; break;
         case 152: shift = 125; break;
         case 153: shift = 72; break;
         case 154: shift = 231; break;
         case 155: shift = 81; break;
         case 156: shift = 251; break;
         case 157: shift = 92; break;
         case 158: shift = 249; break;
         case 159: shift = 48; break;
         case 160: shift = 118; break;
         case 161: shift = 70; break;
         case 162: shift = 131; break;
         case 163: shift = 245; break;
         case 164: shift = 181; break;
         case 165: shift = 97; break;
         case 166: shift = 194; break;
         case 167: shift = 186; break;
         case 168: shift = 140; break;
         case 169: shift = 244; break;
         case 170: shift = 142; break;
         case 171: shift = 1; break;
         case 172: shift = 193; break;
         case 173: shift = 192; break;
         case 174: shift = 157; break;
         case 175: shift = 224; break;
         case 176: shift = 223; break;
         case 177: shift = 98; break;
         case 178: shift = 108; break;
         case 179: shift = 129; break;
         case 180: shift = 33; break;
         case 181: shift = 133; break;
         case 182: shift = 39; break;
         case 183: shift = 139; break;
         case 184: shift = 34; break;
         case 185: shift = 62; break;
         case 186: shift = 15; break;
         case 187: shift = 205; break;
         case 188: shift = 196; break;
         case 189: shift = 177; break;
         case 190: shift = 41; break;
         case 191: shift = 200; break;
         case 192: shift = 230; break;
         case 193: shift = 211; break;
         case 194: shift = 113; break;
         case 195: shift = 155; break;
         case 196: shift = 20; break;
         case 197: shift = 253; break;
         case 198: shift = 149; break;
         case 199: shift = 151; break;
         case 200: shift = 202; break;
         case 201: shift = 89; break;
         case 202: shift = 243; break;
         case 203: shift = 58; break;
         case 204: shift = 228; break;
         case 205: shift = 114; break;
         case 206: shift = 67; break;
         case 207: shift = 12; break;
         case 208: shift = 246; break;
         case 209: shift = 218; break;
         case 210: shift = 51; break;
         case 211: shift = 25; break;
         case 212: shift = 61; break;
         case 213: shift = 136; break;
         case 214: shift = 110; break;
         case 215: shift = 11; break;
         case 216: shift = 164; break;
         case 217: shift = 37; break;
         case 218: shift = 82; break;
         case 219: shift = 93; break;
         case 220: shift = 229; break;
         case 221: shift = 154; break;
         case 222: shift = 241; break;
         case 223: shift = 22; break;
         case 224: shift = 209; break;
         case 225: shift = 109; break;
         case 226: shift = 74; break;
         case 227: shift = 163; break;
         case 228: shift = 252; break;
         case 229: shift = 79; break;
         case 230: shift = 40; break;
         case 231: shift = 105; break;
         case 232: shift = 168; break;
         case 233: shift = 84; break;
         case 234: shift = 191; break;
         case 235: shift = 174; break;
         case 236: shift = 212; break;
         case 237: shift = 100; break;
         case 238: shift = 130; break;
         case 239: shift = 255; break;
         case 240: shift = 55; break;
         case 241: shift = 91; break;
         case 242: shift = 235; break;
         case 243: shift = 83; break;
         case 244: shift = 134; break;
         case 245: shift = 13; break;
         case 246: shift = 237; break;
         case 247: shift = 219; break;
         case 248: shift = 19; break;
         case 249: shift = 239; break;
         case 250: shift = 190; break;
         case 251: shift = 182; break;
         case 252: shift = 161; break;
         case 253: shift = 150; break;
         case 254: shift = 66; break;
         default: shift = 90; break;
         }
         
         int evenKey = (key & 0xff) - shift;
         if(evenKey < 0) {
            evenKey += 256;
         }
         
         int oddKey = ((key & 0xffff) >>> 8) - shift;
         if(oddKey < 0) {
            oddKey += 256;
         }
         
         for(int k = 0; k < chars.length; k++) {
            if(k % 2 == 0) {
               chars[k] = (char)(chars[k] ^ evenKey);
               evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[k]) & 0xff;
            } else {
               chars[k] = (char)(chars[k] ^ oddKey);
               oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[k]) & 0xff;
            }
         }
         
         // Each slot is cached after its first read, so later calls for the same slot return the
         // same string whatever key they pass.
         decodedStrings[slot] = new String(chars).intern();
      }
      
      return decodedStrings[slot];
   }
}
