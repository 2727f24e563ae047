/*
 * Builds schedules for facilities, instructors and training resources as multimaps from
 * ScheduleKey to ScheduleEvent, then turns them into per-day bar rows and JSON report values.
 * Loading goes through loadScheduleInternal: holiday events come first, split between facilities
 * and resources, then bookings from EventSource, then withCatalogEntries swaps in bookings built
 * from the session's catalog entry caches, and applyModuleRules finally sets viewable and editable
 * flags. buildScheduleRows adds placeholder and availability events. buildDayRows then turns every
 * event into percentage bars per day label, clipping them to working hours, splitting multi-day
 * events and using layoutOverlaps to group overlaps and check capacity. The facility and resource
 * caches live as long as the builder, and many steps change the passed events, ranges and keys in
 * place rather than copying them.
 */
package com.lorlator.appl.af.scheduling;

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
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.ResponseFields;
import com.lorlator.appl.access.AccessModule;
import com.lorlator.appl.calendar.WorkingHours;
import com.lorlator.appl.catalog.access.BookingAccess;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.facility.Facility;
import com.lorlator.appl.facility.FacilityLoader;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.resource.model.TrainingResource;
import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.user.UserDirectory;
import com.lorlator.appl.user.UserLookup;
import com.lorlator.appl.user.UserRecord;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.appl.user.name.UserNameInfo;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.CourseIdMapper;
import com.lorlator.dao.resource.training.ResourceDao;
import com.lorlator.format.ContentFormatter;
import com.lorlator.json.JsonField;
import com.lorlator.json.JsonValue;
import com.lorlator.objects.ObjectType;
import com.lorlator.settings.module.scheduling.display.SchedulingSettings;
import com.lorlator.time.TimeUtil;
import com.lorlator.tx.calendar.CalendarType;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.EKPDate;
import com.lorlator.util.EntryCache;
import com.lorlator.util.Pair;
import com.lorlator.util.SessionData;
import com.lorlator.util.Span;
import com.lorlator.util.Validate;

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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class ScheduleBuilder {

    private final ContextManager context;
    private final Connection connection;
    private final UserSession session;
    private final PermittedObjectPool objectPool;
    private final TimeZone timeZone;

    /**
     * Filled only by lookupFacilities and never emptied, so within one builder a facility keeps
     * the state it had when first loaded, and each id is fetched at most once.
     */
    private final Map<String, Facility> facilityCache;
    /**
     * Resource counterpart of facilityCache, filled only by lookupResources; ids the DAO does not
     * return are never cached and are asked for again on the next lookup.
     */
    private final Map<String, TrainingResource> resourceCache;
    /**
     * Used by buildTrainingBookings to map a course's instructor ids to logins, so catalog
     * bookings can be keyed under the same instructor keys as loaded events.
     */
    private final UserLookup userNameResolver;

    /**
     * ISO calendar-date printer used for day labels; those labels are keys of TreeMaps in
     * buildDayRows, and their string order matches date order.
     */
    private static final DateTimeFormatter dateFormatter;
    /**
     * Encoded table of eleven entries filled by the static block; decrypt reads slots from it by
     * index.
     */
    private static final String[] encryptedStrings;
    /**
     * Lazily filled cache parallel to encryptedStrings: a slot stays null until decrypt first
     * decodes it.
     */
    private static final String[] decryptedStrings;

    // builds the encoded string table from its two blocks
    static {
        // One slot per table entry; each pass through the loop below fills the next slot in order.
        String[] strings = new String[11];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\r';
        int offset = -1;
        int key = 231;
        boolean lastBlock = false;
        while (true) {
            // Pre-incrementing skips the length character, so the substring read is the segment
            // that follows it.
            offset++;
            char[] chars = data.substring(offset, offset + partLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0: mask = 8; break;
                    case 1: mask = 239; break;
                    case 2: mask = 157; break;
                    case 3: mask = 207; break;
                    case 4: mask = 116; break;
                    case 5: mask = 149; break;
                    default: mask = 125; break;
                }
                // Each character is XORed with the block key combined with a mask that repeats
                // every seven positions.
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            strings[count++] = new String(chars).intern();
            offset += partLength;
            // The character right after a segment holds the next segment's length; reading it
            // continues the same block.
            if (offset < dataLength) {
                partLength = data.charAt(offset);
                continue;
            }
            // When a block runs out, the loop switches once to the second block with its own key
            // and first length; running out of the second block ends it.
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = '\f';
            offset = -1;
            key = 150;
            lastBlock = true;
        }
        encryptedStrings = strings;
        decryptedStrings = new String[11];
        // Set here next to the tables so that all static state is ready before any instance method
        // runs.
        dateFormatter = ISODateTimeFormat.date();
    }

    /**
     * Only stores its collaborators; the connection is used by every load here, but this class
     * never closes it. Both caches start empty for each new builder.
     */
    public ScheduleBuilder(ContextManager context, Connection connection, UserSession session, PermittedObjectPool objectPool, TimeZone timeZone) {
        this.context = context;
        this.connection = connection;
        this.session = session;
        this.objectPool = objectPool;
        this.timeZone = timeZone;

        this.facilityCache = new HashMap<>();
        this.resourceCache = new HashMap<>();
        this.userNameResolver = new UserLookup(context, connection);
    }


    /**
     * Public entry that applies access flags (bookingsOnly false); the deviation days widen only
     * the training-resource query, and they do so by moving the calendars inside dateRange itself.
     */
    public Multimap<ScheduleKey, ScheduleEvent> loadSchedule(List<String> facilities, List<String> instructors, List<String> trainingResources, Span<Calendar> dateRange, int startDeviation, int endDeviation) {
        return loadScheduleInternal(facilities, instructors, trainingResources, dateRange, false, startDeviation, endDeviation);
    }


    private Multimap<ScheduleKey, ScheduleEvent> loadScheduleInternal(List<String> facilities, List<String> instructors, List<String> trainingResources, Span<Calendar> dateRange, boolean bookingsOnly, int startDeviation, int endDeviation) {
        // Holidays are queried once for facilities and resources together; the Pair's first half
        // is keyed by facility ids and the second half by resource ids.
        Pair<Multimap<ScheduleKey, ScheduleEvent>, Multimap<ScheduleKey, ScheduleEvent>> holidaysByType = splitEventsByResource(facilities, trainingResources, dateRange);

        Multimap<ScheduleKey, ScheduleEvent> map = MultimapBuilder.hashKeys().arrayListValues().build();
        map.putAll(addFacilityEvents(facilities, holidaysByType.getFirst(), dateRange));
        // Facility and instructor events are loaded before the resource step, so they still see
        // the range as passed in; addTrainingResourceEvents then moves dateRange's calendars by
        // the deviations.
        map.putAll(loadInstructorEvents(instructors, dateRange));
        map.putAll(addTrainingResourceEvents(trainingResources, holidaysByType.getSecond(), dateRange, startDeviation, endDeviation));

        // Entries tied to catalog sessions are replaced by the bookings built from the session's
        // entry caches before any access flags are set.
        map = withCatalogEntries(map);
        // getFilteredEvents takes this exit, so its bookings never receive accessible or editable
        // flags.
        if(bookingsOnly) return map;

        return applyModuleRules(map);
    }


    private Multimap<ScheduleKey, ScheduleEvent> withCatalogEntries(Multimap<ScheduleKey, ScheduleEvent> map) {
        // Catalog entries come from the user session, so the bookings added depend on that user's
        // cached entries and not on the requested ids or date range.
        ImmutableMap<String, EntryCache> entryCache = session.getSessionData().getEntryCaches();

        Multimap<ScheduleKey, TrainingBooking> bookings = buildTrainingBookings(entryCache);
        // A lazy Guava view: CatalogTransformer runs on each booking whenever the view is read,
        // which happens once when mergeFilteredEntries copies it.
        Multimap<ScheduleKey, TrainingBooking> catalogBookings = Multimaps.transformValues(bookings, new CatalogTransformer(this, entryCache));

        Multimap<ScheduleKey, ScheduleEvent> modifiedMap = mergeFilteredEntries(map, catalogBookings, entryCache);
        return modifiedMap;
    }


    private Multimap<ScheduleKey, ScheduleEvent> mergeFilteredEntries(Multimap<ScheduleKey, ScheduleEvent> source, Multimap<ScheduleKey, TrainingBooking> bookings, Map<String, EntryCache> entryCache) {
        // Copies into a new mutable multimap so that the filter and transform views are not handed
        // on to callers, and later putAll calls do not write through a view.
        Multimap<ScheduleKey, ScheduleEvent> filteredMap = MultimapBuilder.hashKeys().arrayListValues().build();
        // Keeps only the source events that UnlinkedEntryPredicate accepts, and then adds every
        // catalog booking, whatever its key.
        filteredMap.putAll(Multimaps.filterValues(source, new UnlinkedEntryPredicate(this, entryCache)));

        filteredMap.putAll(bookings);
        return filteredMap;
    }


    /**
     * Holiday events are keyed by display name, so ids are first turned into names, queried by
     * name, and then mapped back to every id carrying that name.
     */
    private Pair<Multimap<ScheduleKey, ScheduleEvent>, Multimap<ScheduleKey, ScheduleEvent>> splitEventsByResource(Collection<String> facilities, Collection<String> trainingResources, Span<Calendar> dateRange) {

        Map<String, String> facilityNameById = lookupFacilityNames(facilities);
        Map<String, String> trainingResourceNameById = lookupResourceNames(trainingResources);

        // A set, so a name shared by a facility and a resource, or by two facilities, is queried
        // only once.
        Set<String> displayNames = Sets.newHashSet();
        displayNames.addAll(facilityNameById.values());
        displayNames.addAll(trainingResourceNameById.values());

        // With no names there is nothing to query, and both halves share one empty immutable
        // multimap.
        if(displayNames.isEmpty()) {
            ImmutableMultimap<ScheduleKey, ScheduleEvent> emptyMap = ImmutableMultimap.of();
            return Pair.of(emptyMap, emptyMap);
        }

        Map<String, List<ScheduleEvent>> holidays = EventSource.HOLIDAY_EVENT.load(context, connection, session, Lists.newArrayList(displayNames), dateRange, null);
        // Shifts the loaded holidays in place before they are keyed, so both halves of the Pair
        // see the same adjusted times.
        adjustTimeZones(holidays.values());

        return Pair.of(keyEventsByType(holidays, facilityNameById, ScheduleKeyType.FACILITY),
                keyEventsByType(holidays, trainingResourceNameById, ScheduleKeyType.TRAINING_RESOURCE));
    }


    /**
     * Does nothing when the builder's zone equals the JVM default zone; otherwise every
     * DatedEvent's start and end are converted to timeZone in place, and other event types are
     * left alone.
     */
    private void adjustTimeZones(Collection<List<ScheduleEvent>> eventLists) {
        if(!TimeZone.getDefault().equals(timeZone)) {
            for(DatedEvent ev : Iterables.filter(Iterables.concat(eventLists), DatedEvent.class)) {
                ev.setStart(TimeUtil.toTimeZone((Date) ev.getStart(), timeZone));
                ev.setEnd(TimeUtil.toTimeZone((Date) ev.getEnd(), timeZone));
            }
        }
    }


    /**
     * Example: displayNames {F1:"Main", F2:"Main"} with events {"Main":[h]} gives both (F1,kind)
     * and (F2,kind) the event h. Event names that match no id are dropped, and ids whose name has
     * no events get no entry.
     */
    public Multimap<ScheduleKey, ScheduleEvent> keyEventsByType(Map<String, List<ScheduleEvent>> events, Map<String, String> displayNames, ScheduleKeyType kind) {
        Multimap<String, String> idsByDisplayName = MultimapBuilder.hashKeys().arrayListValues().build();
        // Inverting into a list multimap keeps every id for a name, whereas a plain inverted map
        // would keep only one of them.
        Multimaps.invertFrom(Multimaps.forMap(displayNames), idsByDisplayName);

        Multimap<ScheduleKey, ScheduleEvent> map = MultimapBuilder.hashKeys().arrayListValues().build();

        for(Map.Entry<String, List<ScheduleEvent>> entries : events.entrySet()) {
            for(String name : idsByDisplayName.get(entries.getKey())) {
                map.putAll(new ScheduleKey(name, kind), entries.getValue());
            }
        }

        return map;
    }


    // teaching schedule, enrollment and personal events, plus catalog session bookings
    public Multimap<ScheduleKey, ScheduleEvent> getInstructorSchedules(List<String> instructors, Span<Calendar> dateRange) {
        // Unlike loadSchedule, this path skips holidays and facility and resource events, but it
        // still merges catalog bookings and applies access rules.
        Multimap<ScheduleKey, ScheduleEvent> bookingResources = loadInstructorEvents(instructors, dateRange);
        return applyModuleRules(withCatalogEntries(bookingResources));
    }

    /**
     * Returns an empty immutable map when there are no instructors, without touching the database;
     * callers only read it or putAll it into their own maps.
     */
    private Multimap<ScheduleKey, ScheduleEvent> loadInstructorEvents(List<String> instructors, Span<Calendar> dateRange) {
        if(instructors.isEmpty()) return ImmutableMultimap.of();

        Multimap<ScheduleKey, ScheduleEvent> map = MultimapBuilder.hashKeys().arrayListValues().build();
        // The login-to-id mapping is loaded once and shared by all three event sources below.
        Multimap<String, String> idsByLogin = UserRecord.loadLoginIds(connection, instructors);
        // All three sources file under INSTRUCTOR keys; the multimap collects events from every
        // source under the same key instead of replacing them.
        putAllForType(map, ScheduleKeyType.INSTRUCTOR, EventSource.TEACHING_SCHEDULE.load(context, connection, session, instructors, dateRange, idsByLogin));
        putAllForType(map, ScheduleKeyType.INSTRUCTOR, EventSource.ENROLLMENT.load(context, connection, session, instructors, dateRange, idsByLogin));
        putAllForType(map, ScheduleKeyType.INSTRUCTOR, EventSource.PERSONAL_EVENT.load(context, connection, session, instructors, dateRange, idsByLogin));
        return map;
    }

    /**
     * Facility-only path: passing an empty resource list means only facility names are looked up
     * for holidays.
     */
    public Multimap<ScheduleKey, ScheduleEvent> getFilteredSchedule(List<String> facilities, Span<Calendar> dateRange) {
        Multimap<ScheduleKey, ScheduleEvent> facilityEvents = splitEventsByResource(facilities, Collections.<String>emptyList(), dateRange).getFirst();
        return applyModuleRules(withCatalogEntries(addFacilityEvents(facilities, facilityEvents, dateRange)));
    }


    /**
     * Returns an empty immutable map when there are no facility ids, skipping both booking
     * queries; holidays are ignored in that case too.
     */
    private Multimap<ScheduleKey, ScheduleEvent> addFacilityEvents(Collection<String> facilityIds, Multimap<ScheduleKey, ScheduleEvent> holidays, Span<Calendar> dateRange) {
        if(facilityIds.isEmpty()) return ImmutableMultimap.of();

        // EventSource.load takes a List, so the collection is copied once and then reused by both
        // booking sources.
        List<String> facilities = ImmutableList.copyOf(facilityIds);

        Multimap<ScheduleKey, ScheduleEvent> map = MultimapBuilder.hashKeys().arrayListValues().build();
        putAllForType(map, ScheduleKeyType.FACILITY, EventSource.FACILITY_AD_HOC_BOOKING_EVENT.load(context, connection, session, facilities, dateRange, null));
        putAllForType(map, ScheduleKeyType.FACILITY, EventSource.FACILITY_BOOKING_EVENT.load(context, connection, session, facilities, dateRange, null));
        // The holidays are already keyed by facility id, so they are added as they are rather than
        // through putAllForType.
        map.putAll(holidays);
        return map;
    }

    /**
     * The deviation days widen the resource query by moving the calendars inside
     * trainingResourceIds' dateRange in place, so the caller's span is wider after this call.
     */
    public Multimap<ScheduleKey, ScheduleEvent> getTrainingResourceSchedule(List<String> trainingResourceIds, Span<Calendar> dateRange, int startDeviationDays, int endDeviationDays) {
        Multimap<ScheduleKey, ScheduleEvent> trainingHolidays = splitEventsByResource(Collections.<String>emptyList(), trainingResourceIds, dateRange).getSecond();
        return applyModuleRules(withCatalogEntries(addTrainingResourceEvents(trainingResourceIds, trainingHolidays, dateRange, startDeviationDays, endDeviationDays)));
    }


    private Multimap<ScheduleKey, ScheduleEvent> applyModuleRules(Multimap<ScheduleKey, ScheduleEvent> source) {
        // A lazy filtered view over source.values(): it is iterated again for the editable pass,
        // and both passes change the same booking objects stored in source.
        Iterable<TrainingBooking> trainingBookings = Iterables.filter(source.values(), TrainingBooking.class);
        ToInstructorFunction toInstructor = new ToInstructorFunction(this);
        // ToInstructorFunction is passed so that BookingAccess can base viewing rights on a
        // booking's instructors.
        Iterable<TrainingBooking> modifiedBookings = BookingAccess.filterViewable(session.getAccessRights(), session.getSessionData(), objectPool, trainingBookings, toInstructor);

        for(TrainingBooking booking : modifiedBookings) {
            if(Strings.isNullOrEmpty(booking.getCourseId())) {
            }
            // A booking may be stored under several keys (facility, instructors), so the flag set
            // here shows under every one of them.
            booking.setAccessible(true);
        }

        // The editable pass runs only for users with the session editor module, and only over
        // bookings that ActiveCourseEntryPredicate accepts; the other bookings keep their editable
        // state.
        if(session.getAccessRights().hasAccess(AccessModule.MODULE_SESSION_EDITOR)) {
            Predicate<TrainingBooking> filter = new ActiveCourseEntryPredicate(this);
            Iterable<TrainingBooking> filteredEntries = Iterables.filter(trainingBookings, filter);

            Iterable<TrainingBooking> addedEntries = BookingAccess.filterEditable(session.getAccessRights(), session.getSessionData(), objectPool, filteredEntries, toInstructor);
            for(TrainingBooking booking : addedEntries) {
                booking.setEditable(true);
            }
        }

        // Returns the same map it was given, whose bookings now carry the flags; no copy is made.
        return source;
    }

    /**
     * Returns an empty immutable map for no ids, before the range is touched, so an empty list
     * leaves dateRange unchanged.
     */
    private Multimap<ScheduleKey, ScheduleEvent> addTrainingResourceEvents(List<String> trainingResourceIds, Multimap<ScheduleKey, ScheduleEvent> holidays, Span<Calendar> dateRange, int startDeviationDays, int endDeviationDays) {
        if(trainingResourceIds.isEmpty()) return ImmutableMultimap.of();

        // Moves the span's own calendars, for example a range from the 10th to the 20th with
        // deviations 2 and 3 becomes the 8th to the 23rd, and every later user of this span sees
        // the wider range.
        dateRange.start.get().add(Calendar.DAY_OF_YEAR, -startDeviationDays);
        dateRange.end.get().add(Calendar.DAY_OF_YEAR, endDeviationDays);

        Multimap<ScheduleKey, ScheduleEvent> map = MultimapBuilder.hashKeys().arrayListValues().build();
        map.putAll(holidays);
        // This source includes ad hoc bookings, unlike the facility path, where ad hoc and regular
        // bookings come from two separate sources.
        putAllForType(map, ScheduleKeyType.TRAINING_RESOURCE, EventSource.TRAINING_RESOURCE_EVENT_INCLUDE_ADHOC.load(context, connection, session, trainingResourceIds, dateRange, null));
        return map;
    }

    private Map<String, String> lookupFacilityNames(Collection<String> facilityIds) {
        // Maps.transformValues returns a live view, so ResourceNameFunction runs again each time a
        // value is read rather than once.
        return Maps.transformValues(lookupFacilities(facilityIds), new ResourceNameFunction(this));
    }

    private Map<String, String> lookupResourceNames(Collection<String> trainingResourceIds) {
        // Resources are named through EntryTitleFunction, while facilities use
        // ResourceNameFunction; both views are read by splitEventsByResource.
        return Maps.transformValues(lookupResources(trainingResourceIds), new EntryTitleFunction(this));
    }


    /**
     * Only composite enrollments count, and cancelled sessions are skipped. Each course gives one
     * TrainingBooking filed under its facility and each of its instructors, plus one separate
     * ResourceBooking per resource it uses. Resource capacity and deviation are applied at the
     * end, once all resource ids are known, using a single lookup.
     */
    Multimap<ScheduleKey, TrainingBooking> buildTrainingBookings(ImmutableMap<String, EntryCache> catalogEntries) {

        Multimap<ScheduleKey, TrainingBooking> bookings = MultimapBuilder.hashKeys().arrayListValues().build();

        Set<String> trainingResourceIds = new HashSet<String>();
        for(EntryCache cache : catalogEntries.values()) {
            Enrollment enrollment = cache.getEntry();
            if(enrollment instanceof CompositeEnrollment == false) continue;

            for(CourseSession courseSession : ((CompositeEnrollment)enrollment).getSessions()) {
                String sessionId = courseSession.getId();
                if(EnrollmentStatus.CANCELLED.equals(courseSession.getStatus())) continue;

                for(Course course : cache.getCourses(sessionId)) {
                    // Maps resource id to the quantity the course books; each entry becomes a
                    // ResourceBooking whose quantity is the value and whose capacity starts at 0
                    // until the pass below fills it in.
                    Map<String, Integer> resources = course.getResourceQuantities();

                    TrainingBooking booking = new TrainingBooking(EntrySource.TRAINING_RESOURCE_BOOKING, enrollment.getId(), sessionId, course.getId(), enrollment.getTitle(), courseSession.getTitle(), course.getTitle(), resolveDisplayNames(course.getInstructorIds()),
                            TimeUtil.toTimeZone((Date) course.getStartDate(), courseSession.getTimeZone()), TimeUtil.toTimeZone((Date) course.getEndDate(), courseSession.getTimeZone()), indexByDisplayKey(resources), courseSession.getStatus());

                    trainingResourceIds.addAll(resources.keySet());
                    for(Map.Entry<String, Integer> entry : resources.entrySet()) {
                        String id = entry.getKey();
                        // A separate object per resource, so the per-resource deviation shift
                        // below can move its times without moving the shared facility or
                        // instructor booking.
                        ResourceBooking resourceBooking = new ResourceBooking(booking.getSource(), booking.getEntryId(), booking.getSessionId(), booking.getCourseId(), booking.getEntryTitle(), booking.getSessionTitle(), booking.getCourseTitle(), booking.getInstructorNames(), booking.getResources(), entry.getValue(), 0, booking.getStart(), booking.getEnd(), booking.getStatus(), 0, 0);
                        bookings.put(new ScheduleKey(id, ScheduleKeyType.TRAINING_RESOURCE), resourceBooking);
                    }

                    // Courses with no facility, or with one of Facility's reserved ids, are not
                    // filed under a facility key.
                    if(!Strings.isNullOrEmpty(course.getFacilityId()) && !Arrays.asList(Facility.getReservedIds()).contains(course.getFacilityId())) {
                        bookings.put(new ScheduleKey(course.getFacilityId(), ScheduleKeyType.FACILITY), booking);
                    }

                    // Several instructor keys may map to the same login; the HashSet files the
                    // booking only once under each distinct login.
                    Multimap<String, String> keyedByLogin = userNameResolver.mapKeysToLogins(Lists.newArrayList(course.getInstructorIds()), true);
                    for(String login : new HashSet<String>(keyedByLogin.values())) {
                        bookings.put(new ScheduleKey(login, ScheduleKeyType.INSTRUCTOR), booking);
                    }
                }
            }
        }

        // A single batched lookup for every resource seen; resources it does not return keep
        // capacity 0 and no deviation shift.
        Map<String, TrainingResource> resources = lookupResources(trainingResourceIds);
        for(TrainingResource resource : resources.values()) {
            // Only ResourceBookings are filed under TRAINING_RESOURCE keys in this method, which
            // is why the cast below holds.
            for(TrainingBooking booking : bookings.get(new ScheduleKey(resource.getId(), ScheduleKeyType.TRAINING_RESOURCE))) {
                booking.setCapacity(resource.getCapacity());

                // Example: a 09:00–17:00 booking on the 5th with start deviation 1 and end
                // deviation 2 becomes 09:00 on the 4th to 17:00 on the 7th; SlotBounds receives
                // the deviations together with the shifted times.
                booking.setStart(TimeUtil.plusDays(booking.getStart(), -resource.getStartDeviation()));
                booking.setEnd(TimeUtil.plusDays(booking.getEnd(), resource.getEndDeviation()));
                ((ResourceBooking) booking).setDeviationBounds(new SlotBounds(resource.getStartDeviation(), resource.getEndDeviation(), booking.getStart(), booking.getEnd()));
            }
        }

        return bookings;
    }


    /**
     * Re-keys a course's resource quantities from resource id to a ChoiceItem of name and code,
     * for display; the lookup goes through resourceCache, so repeated courses cost no further
     * queries.
     */
    private Map<ChoiceItem, Integer> indexByDisplayKey(Map<String, Integer> resources) {
        Map<String, TrainingResource> uniqueResources = lookupResources(resources.keySet());
        Map<ChoiceItem, Integer> transformedResources = new HashMap<ChoiceItem, Integer>();

        for(Map.Entry<String, Integer> entry : resources.entrySet()) {
            TrainingResource resource = uniqueResources.get(entry.getKey());
            transformedResources.put(new ChoiceItem(resource.getName(), resource.getCode()), entry.getValue());
        }

        return transformedResources;
    }


    /**
     * Names keep the order of the given logins. Functions.forMap throws IllegalArgumentException
     * for any login that resolveUserNames could not resolve, so every login must have a user
     * record.
     */
    public ImmutableList<String> resolveDisplayNames(Set<String> logins) {
        ImmutableMap<String, UserName> displayNameById = resolveUserNames(context.getUserDirectory(), logins);
        List<String> displayNames = FluentIterable.from(logins).transform(Functions.forMap(displayNameById)).transform(new UserNameFormatFunction(this)).toList();
        return ImmutableList.copyOf(displayNames);
    }

    /**
     * Wraps each string key of a loader result in a ScheduleKey of the given type and appends the
     * event lists; nothing already in the map is replaced.
     */
    private <K> void putAllForType(Multimap<ScheduleKey, ScheduleEvent> map, ScheduleKeyType type, Map<String, List<ScheduleEvent>> events) {
        for(Map.Entry<String, List<ScheduleEvent>> entry : events.entrySet()) {
            map.putAll(new ScheduleKey(entry.getKey(), type), entry.getValue());
        }
    }


    public List<DaySchedule> buildScheduleRows(@Deprecated Locale locale, List<String> filteredFacilities, List<String> filteredInstructors, List<String> filteredTrainingResources, Map<String,Integer> requestedPlacementQuantities, Map<String,Integer> resourceStartDeviations, Map<String,Integer> resourceEndDeviations, Span<Calendar> dateRange, boolean displayAvailability, boolean displayAvailabilityRecurring, CalendarType displayAvailabilityFrequency, List<Integer> displayAvailabilityWeekDays, int displayAvailabilityMonthDay, String calendarId, WorkingHours workingHours, ContentFormatter formatter) {
        // Availability display works on whole days, so the range is widened to the start and end
        // of its days in the builder's zone; otherwise the given range is used as is.
        Span<Calendar> dayDateRange = dateRange;
        if(displayAvailability) {
            dayDateRange = toDayBounds(dateRange);
        }

        // One query range serves every resource, so the largest deviation is used; for example,
        // start deviations {R1:2, R2:5} widen the range by 5 days. An empty or null map means no
        // widening.
        int startDeviation = 0;
        if(!MapUtils.isEmpty(resourceStartDeviations)) {
            startDeviation = Collections.max(resourceStartDeviations.values());
        }

        int endDeviation = 0;
        if(!MapUtils.isEmpty(resourceEndDeviations)) {
            endDeviation = Collections.max(resourceEndDeviations.values());
        }

        // A null or empty range gives no rows at all, and no loading is done.
        if(dateRange == null || dateRange.isEmpty()) return Collections.emptyList();

        // Loaded without access flags and already filtered to the requested keys, the range and
        // confirmed entries; see getFilteredEvents.
        Multimap<ScheduleKey, ScheduleEvent> eventMap = getFilteredEvents(filteredFacilities, filteredInstructors, filteredTrainingResources, calendarId, dayDateRange, startDeviation, endDeviation);

        // The display events kept here are the ones whose calendar ids buildDayRows counts as
        // matching, so they are kept apart from the loaded events.
        Multimap<ScheduleKey, ScheduleEvent> displaySchedules = MultimapBuilder.hashKeys().arrayListValues().build();
        addFacilityBookings(displaySchedules, filteredFacilities, dayDateRange);
        addInstructorBookings(displaySchedules, filteredInstructors, dayDateRange, displayAvailability, displayAvailabilityRecurring, displayAvailabilityFrequency, displayAvailabilityWeekDays, displayAvailabilityMonthDay);
        // requestedPlacementQuantities needs a value for every resource found, because it is
        // passed on as an int quantity.
        addTrainingBookings(displaySchedules, filteredTrainingResources, dayDateRange, requestedPlacementQuantities);

        List<DaySchedule> dayScheduleList;
        // If there are no events and no resources, every display key gets an empty DaySchedule
        // with zero bars instead of being laid out.
        if(!eventMap.isEmpty() || !filteredTrainingResources.isEmpty()) {
            // Copies the filtered view into a mutable map before the display events are added, so
            // the filter views are not written through.
            Multimap<ScheduleKey, ScheduleEvent> allEvents = MultimapBuilder.hashKeys().arrayListValues().build(eventMap);
            allEvents.putAll(displaySchedules);

            // Passing display events turns off working-hours clipping and limits bar counting to
            // events with their calendar ids.
            dayScheduleList = buildDayRows(locale, allEvents, dateRange, displaySchedules, workingHours, false);
        }
        else {
            dayScheduleList = new ArrayList<>();
            for(ScheduleKey key : displaySchedules.keySet()) {
                dayScheduleList.add(new DaySchedule(key, ImmutableList.<ScheduleRow>of(), 0));
            }
        }

        // Display names and permission flags are set on the keys of the finished rows, and only
        // these keys are resolved.
        fillDisplayNames(context.getUserDirectory(), context.getNameFormat(), Collections2.transform(dayScheduleList, DaySchedule.TO_KEY), formatter);
        return dayScheduleList;
    }


    /**
     * The filters below are chained live Guava views over the loaded map, each applied in turn
     * when it is read. The deviation days have already widened dayDateRange by the time
     * applyCompositeFilter uses it.
     */
    public Multimap<ScheduleKey, ScheduleEvent> getFilteredEvents(List<String> filteredFacilities, List<String> filteredInstructors, List<String> filteredTrainingResources, String calendarId, Span<Calendar> dayDateRange, int startDeviation, int endDeviation) {
        Multimap<ScheduleKey, ScheduleEvent> eventMap = loadScheduleInternal(filteredFacilities, filteredInstructors, filteredTrainingResources, dayDateRange, true, startDeviation, endDeviation);

        if (calendarId != null) {
            // Drops every event whose calendar id equals calendarId; a null calendarId keeps all
            // events.
            eventMap = Multimaps.filterValues(eventMap, Predicates.compose(Predicates.not(Predicates.equalTo(calendarId)), ScheduleEvent.TO_CALENDAR_ID));
        }

        eventMap = applyCompositeFilter(eventMap, filteredFacilities, filteredInstructors, filteredTrainingResources, dayDateRange);
        eventMap = dropUnknownValues(eventMap);
        return eventMap;
    }

    /**
     * Keeps only entries whose key was asked for and that InDateRangePredicate accepts for the
     * range. Reserved facility ids are left out of the key set, so their events are dropped.
     */
    private Multimap<ScheduleKey, ScheduleEvent> applyCompositeFilter(Multimap<ScheduleKey, ScheduleEvent> eventMap, List<String> filteredFacilities, List<String> filteredInstructors, List<String> filteredTrainingResources, Span<Calendar> dayDateRange) {
        Set<ScheduleKey> keys = new HashSet<ScheduleKey>();
        FluentIterable.from(filteredFacilities).filter(Predicates.not(Predicates.in(Arrays.asList(Facility.getReservedIds())))).transform(ScheduleKey.forType(ScheduleKeyType.FACILITY)).copyInto(keys);
        FluentIterable.from(filteredInstructors).transform(ScheduleKey.forType(ScheduleKeyType.INSTRUCTOR)).copyInto(keys);
        FluentIterable.from(filteredTrainingResources).transform(ScheduleKey.forType(ScheduleKeyType.TRAINING_RESOURCE)).copyInto(keys);
        return Multimaps.filterEntries(eventMap, new InDateRangePredicate(this, keys, dayDateRange));
    }

    private Multimap<ScheduleKey, ScheduleEvent> dropUnknownValues(Multimap<ScheduleKey, ScheduleEvent> eventMap) {
        // A live view keeping only the values ConfirmedEntryPredicate accepts.
        return Multimaps.filterValues(eventMap, new ConfirmedEntryPredicate(this));
    }

    /**
     * One placeholder per facility covering the whole range, so each requested facility gets a row
     * even with no bookings.
     */
    private void addFacilityBookings(Multimap<ScheduleKey, ScheduleEvent> displaySchedules, List<String> filteredFacilities, Span<Calendar> dateRange) {
        if(CollectionUtils.isNotEmpty(filteredFacilities)) {
            for(String facilityId : filteredFacilities) {
                displaySchedules.put(new ScheduleKey(facilityId, ScheduleKeyType.FACILITY), placeholderFor(dateRange));
            }
        }
    }

    /**
     * Each instructor gets its own freshly built list of availability events, numbered from 1.
     */
    private void addInstructorBookings(Multimap<ScheduleKey, ScheduleEvent> displaySchedules, List<String> filteredInstructors, Span<Calendar> dateRange, boolean displayAvailability, boolean displayAvailabilityRecurring, CalendarType displayAvailabilityFrequency, List<Integer> displayAvailabilityWeekDays, int displayAvailabilityMonthDay) {
        if(CollectionUtils.isNotEmpty(filteredInstructors)) {
            for(String userId : filteredInstructors) {
                displaySchedules.putAll(new ScheduleKey(userId, ScheduleKeyType.INSTRUCTOR), createRecurringEvents(dateRange, displayAvailability, displayAvailabilityRecurring, displayAvailabilityFrequency, displayAvailabilityWeekDays, displayAvailabilityMonthDay));
            }
        }
    }

    /**
     * Resources the lookup does not find are skipped without a row; the others get one
     * ResourceBooking carrying their capacity, the requested quantity and their deviations.
     */
    private void addTrainingBookings(Multimap<ScheduleKey, ScheduleEvent> displaySchedules, List<String> filteredTrainingResources, Span<Calendar> dateRange, Map<String, Integer> requestedPlacementQuantities) {
        if(CollectionUtils.isNotEmpty(filteredTrainingResources)) {
            Map<String, TrainingResource> resourceLookup = lookupResources(filteredTrainingResources);
            for(String trainingResource : filteredTrainingResources) {
                TrainingResource res = resourceLookup.get(trainingResource);
                if(res != null) {
                    displaySchedules.put(new ScheduleKey(trainingResource, ScheduleKeyType.TRAINING_RESOURCE), createResourceEvent(dateRange, res.getCapacity(), requestedPlacementQuantities.get(trainingResource), res.getStartDeviation(), res.getEndDeviation()));
                }
            }
        }
    }

    /**
     * Without recurrence, or with no frequency, this returns a single event over the whole range.
     * Otherwise each generated event starts at the range start's time of day and ends at the range
     * end's hour and minute, repeated daily, on the chosen weekdays, or on a day of the month.
     * Events copy the calendar millis, so advancing the calendars afterwards leaves earlier events
     * unchanged.
     */
    private List<ScheduleEvent> createRecurringEvents(Span<Calendar> dateRange, boolean displayAvailability, boolean displayAvailabilityRecurring, CalendarType displayAvailabilityFrequency, List<Integer> displayAvailabilityWeekDays, int displayAvailabilityMonthDay) {
        Integer sequenceNumber = 0;

        List<ScheduleEvent> events = new ArrayList<>();
        Calendar cur = dateRange.start.get();

        Calendar end = dateRange.end.get();

        if (!displayAvailabilityRecurring || displayAvailabilityFrequency == null) {
            events.add(createEvent(++sequenceNumber, displayAvailability, cur, end));
        }
        else {
            // Clones are used so that advancing them in the loops does not move the calendars held
            // by dateRange.
            Calendar dayStart = (Calendar)cur.clone();
            Calendar dayEnd = (Calendar)dayStart.clone();
            dayEnd.set(Calendar.HOUR_OF_DAY, end.get(Calendar.HOUR_OF_DAY));
            dayEnd.set(Calendar.MINUTE, end.get(Calendar.MINUTE));

            switch(displayAvailabilityFrequency) {
                case DAILY :
                    // Example: a range from Monday 00:00 to Wednesday 23:59 gives dayEnd Monday
                    // 23:59 and three daily events, for Monday, Tuesday and Wednesday; the loop
                    // stops once dayEnd passes the range end.
                    while (dayEnd.getTimeInMillis() <= end.getTimeInMillis()) {
                        sequenceNumber++;
                        events.add(createEvent(sequenceNumber, displayAvailability, dayStart, dayEnd));
                        advanceByDay(dayStart, dayEnd);
                    }
                    break;
                case WEEKLY :
                    while (dayEnd.getTimeInMillis() <= end.getTimeInMillis()) {
                        // Weekdays are compared as java.util.Calendar DAY_OF_WEEK values, where
                        // Sunday is 1 and Saturday is 7.
                        if(displayAvailabilityWeekDays.contains(dayStart.get(Calendar.DAY_OF_WEEK))) {
                            sequenceNumber++;
                            events.add(createEvent(sequenceNumber, displayAvailability, dayStart, dayEnd));
                        }
                        advanceByDay(dayStart, dayEnd);
                    }
                    break;
                case MONTHLY :
                    // The first pass runs before the bound check. Example with month day 15: a
                    // start on the 10th is first set to the 15th of the same month and then
                    // emitted; a start on the 20th moves to the next month's 15th; a start on the
                    // 15th is emitted at once and then moves one month ahead.
                    do {
                        int dayDateYesterday = dayStart.get(Calendar.DAY_OF_MONTH);
                        if (displayAvailabilityMonthDay == dayDateYesterday) {
                            sequenceNumber++;
                            events.add(createEvent(sequenceNumber, displayAvailability, dayStart, dayEnd));
                            advanceByMonth(dayStart, dayEnd);
                        }
                        else if (displayAvailabilityMonthDay < dayDateYesterday) {
                            advanceByMonth(dayStart, dayEnd);
                            setDayOfMonth(dayStart, dayEnd, displayAvailabilityMonthDay);
                        }
                        else {
                            setDayOfMonth(dayStart, dayEnd, displayAvailabilityMonthDay);
                        }
                    } while (dayEnd.getTimeInMillis() <= end.getTimeInMillis());
            }
        }
        return events;
    }

    /**
     * Returns a new span in the builder's zone running from the start of the first day to the end
     * of the last day; the original calendars are not changed. A null range gives null.
     */
    private Span<Calendar> toDayBounds(Span<Calendar> dateRange) {
        if(null == dateRange) {
            return null;
        }

        Calendar startOfDate = dateRange.start.get();
        // The instant is copied into a calendar in timeZone, so start and end of day are worked
        // out in the builder's zone rather than the zone of the calendars passed in.
        Calendar start = Calendar.getInstance(timeZone);
        start.setTimeInMillis(startOfDate.getTimeInMillis());
        EKPDate.setToStartOfDay(start);
        Calendar endOfDate = dateRange.end.get();

        Calendar end = Calendar.getInstance(timeZone);
        end.setTimeInMillis(endOfDate.getTimeInMillis());
        EKPDate.setToEndOfDay(end);

        return new Span<>(start,end);
    }

    /**
     * Builds an availability entry over the given times; the first two text values take the
     * sequence number as a suffix, so entries in one generated list differ. The numbering starts
     * again for each instructor.
     */
    private ScheduleEvent createEvent(int sequenceNumber, boolean displayAvailability, Calendar cur, Calendar end) {
        ScheduleEntry entry = new ScheduleEntry(decrypt(-16376, 28768) + sequenceNumber, decrypt(-16369, -18281) + sequenceNumber, decrypt(-16371, 19362),
            false, displayAvailability, new Timestamp(cur.getTimeInMillis()), new Timestamp(end.getTimeInMillis()), true);

        return entry;
    }

    private ScheduleEvent placeholderFor(Span<Calendar> dateRange) {
        // Covers the whole display range and is used only so that a facility row exists.
        ScheduleEvent event = new PlaceholderEvent("", "", "", "", "", "", "",
            new Timestamp(dateRange.start.get().getTimeInMillis()),
            new Timestamp(dateRange.end.get().getTimeInMillis()), false);

        return event;
    }

    /**
     * Built with a null status and no resources; buildDayRows and layoutOverlaps read its capacity
     * and requested quantity.
     */
    private ScheduleEvent createResourceEvent(Span<Calendar> dateRange, int capacity, int quantity, int startDeviationDays, int endDeviationDays) {
        ScheduleEvent event = new ResourceBooking(EntrySource.TRAINING_RESOURCE_BOOKING, "", "",
                "", "", "", "",
                Collections.<String>emptyList(), Collections.<ChoiceItem, Integer>emptyMap(), quantity,
                capacity, new Timestamp(dateRange.start.get().getTimeInMillis()),
                new Timestamp(dateRange.end.get().getTimeInMillis()), null, startDeviationDays, endDeviationDays);

        return event;
    }

    /**
     * Both calendars move together, so the pair keeps its time-of-day span from one occurrence to
     * the next.
     */
    private void advanceByDay(Calendar dayStart, Calendar dayEnd) {
        dayStart.add(Calendar.DAY_OF_MONTH, 1);
        dayEnd.add(Calendar.DAY_OF_MONTH, 1);
    }

    /**
     * Moves the pair by a calendar month while keeping their time-of-day span.
     */
    private void advanceByMonth(Calendar dayStart, Calendar dayEnd) {
        dayStart.add(Calendar.MONTH, 1);
        dayEnd.add(Calendar.MONTH, 1);
    }

    /**
     * Sets the same day of the month on both calendars, so start and end stay on one date.
     */
    private void setDayOfMonth(Calendar dayStart, Calendar dayEnd, int newDayOfMonth) {
        dayStart.set(Calendar.DAY_OF_MONTH, newDayOfMonth);
        dayEnd.set(Calendar.DAY_OF_MONTH, newDayOfMonth);
    }

    /**
     * Each key gets one DaySchedule whose rows are the ISO day labels, sorted by TreeMap, each
     * holding that day's bars laid out by layoutOverlaps. Without display events, events outside
     * working hours are dropped and the rest are clipped; with display events no clipping is done,
     * and only events whose calendar ids appear among the display events are counted.
     */
    public List<DaySchedule> buildDayRows(Locale l, Multimap<ScheduleKey, ScheduleEvent> eventMap, Span<Calendar> dateRange, Multimap<ScheduleKey, ScheduleEvent> displaySchedules, WorkingHours workingHours, boolean buildChart) {
        List<DaySchedule> rows = Lists.newArrayList();

        if(eventMap.isEmpty()) return rows;

        Predicate<ScheduleEvent> matchBooking;
        boolean clipToWorkingHours;
        if(displaySchedules == null || displaySchedules.isEmpty()) {
            clipToWorkingHours = true;
            matchBooking = Predicates.alwaysTrue();
        }
        else {
            clipToWorkingHours = false;
            Set<String> calendarIds = FluentIterable.from(displaySchedules.values()).transform(ScheduleEvent.TO_CALENDAR_ID).toSet();
            matchBooking = Predicates.compose(Predicates.in(calendarIds), ScheduleEvent.TO_CALENDAR_ID);
        }

        for(Map.Entry<ScheduleKey, Collection<ScheduleEvent>> e : eventMap.asMap().entrySet()) {
            Collection<ScheduleEvent> values = e.getValue();
            Map<String, List<ScheduleEvent>> trainingLabels = Maps.newTreeMap();

            for (ScheduleEvent event : values) {
                DateTimeZone tz;
                // DateTimeZone.forTimeZone throws IllegalArgumentException for zones Joda does not
                // know; the fallback then uses a fixed offset taken at the event's start.
                try {
                    tz = DateTimeZone.forTimeZone(timeZone);
                } catch (IllegalArgumentException iae) {
                    tz = DateTimeZone.forOffsetMillis(timeZone.getOffset(event.getStart().getTime()));
                }

                TimeRange slotRange = new TimeRange(new DateTime(event.getStart()).withZone(tz), new DateTime(event.getEnd()).withZone(tz));

                TimeRange availabilityRange = null;
                if(event.hasAvailability()) {
                    availabilityRange = new TimeRange(new DateTime(event.getAvailability().getStart()).withZone(tz), new DateTime(event.getAvailability().getEnd()).withZone(tz));
                }

                // overlapsWorkingHours clamps slotRange in place, so the day count and percentages
                // below use the clamped times; an event that does not overlap the working hours is
                // skipped.
                if(clipToWorkingHours) {
                    if(!overlapsWorkingHours(slotRange, workingHours)) {
                        continue;
                    }

                    if(availabilityRange != null) {
                        // The return value is ignored; the call is made only so that the
                        // availability range is clamped in place in the same way.
                        overlapsWorkingHours(availabilityRange, workingHours);
                    }
                }

                // An inclusive day count: an event on a single day gives 1, and Monday to
                // Wednesday gives 3.
                int samples = daysBetween(slotRange.getStart(), slotRange.getEnd());
                // if slot spans more than one day
                if(samples > 1) {
                    Map<String, List<ScheduleEvent>> trainingBars = splitEventAcrossDays(event, slotRange, availabilityRange, samples, dateRange, workingHours, buildChart);
                    mergeGroups(trainingLabels, trainingBars);
                }
                else {
                    String label = dateFormatter.print(slotRange.getStart());
                    // The single-day bar is a clone with percentages set, so the stored event
                    // itself is not changed.
                    ScheduleEvent bar = clipEventToHours(event, slotRange, workingHours);
                    addToGroup(trainingLabels, label, bar);
                }

            }

            List<ScheduleRow> scheduleRows = Lists.newArrayList();

            int maxOverlappingBars = 0;
            int maxEffectiveBars = 0;
            boolean usePlaceHolderEntry = false;
            for(Map.Entry<String, List<ScheduleEvent>> entry : trainingLabels.entrySet()) {
                String dailyLabel = entry.getKey();
                List<ScheduleEvent> dailyEvents = entry.getValue();

                if(Validate.isBlank(dailyLabel) || CollectionUtils.isEmpty(dailyEvents)) continue;

                // Sorting by start puts the first event's capacity first, and layoutOverlaps uses
                // that capacity as the limit for the whole day.
                Collections.sort(dailyEvents, Ordering.<Date>natural().onResultOf(ScheduleEvent.TO_START));

                Pair<Integer, Integer> metrics = layoutOverlaps(dailyEvents);
                int overlappingBars = metrics.getFirst();
                int effectiveBars = metrics.getSecond();

                scheduleRows.add(new ScheduleRow(dailyLabel, dailyEvents, overlappingBars, effectiveBars));

                // maxOverlappingBars is a running total of shown, matching events over all days of
                // this key. maxEffectiveBars takes the capacity of the last shown matching
                // placeholder met.
                for(ScheduleEvent evt : dailyEvents) {
                    if(evt.isShown() && matchBooking.apply(evt)) {
                        maxOverlappingBars++;
                        if(evt.isPlaceholder()) {
                            usePlaceHolderEntry = true;
                            maxEffectiveBars = evt.getCapacity();
                        }
                    }
                }
            }

            DaySchedule daySchedule = new DaySchedule(e.getKey(), ImmutableList.copyOf(scheduleRows), maxOverlappingBars);
            daySchedule.setHasPlaceholder(usePlaceHolderEntry);
            daySchedule.setCapacity(maxEffectiveBars);
            rows.add(daySchedule);
        }

        return rows;
    }

    /**
     * Static accessor that returns a builder's private context to code holding a reference to that
     * builder.
     */
    static ContextManager getContext(ScheduleBuilder builder) {
        return builder.context;
    }

    /**
     * Checks whether a range touches the working window and clamps it in place. An end minute
     * above 0 rounds the window end up an hour, so 08:00 to 17:30 gives 08:00 to 18:00. Ranges
     * shorter than five minutes grow to five minutes and are checked again. With a window of 8 to
     * 17, 07:00–10:00 becomes 08:00–10:00, and Monday 15:00 to Tuesday 06:00 ends at Monday
     * 23:59:59.999.
     */
    static boolean overlapsWorkingHours(TimeRange range, WorkingHours workingHours) {
        final int startTime = workingHours.getStartHour();
        final int endTime = workingHours.getEndHour();

        final int adjust = workingHours.getEndMinute() > 0 ? 1 : 0;

        DateTime start = range.getStart();
        DateTime stop = range.getEnd();

        // Days are compared in the zone of each DateTime; the window limits below are built on the
        // start's date and on the end's date.
        boolean sameDay = sameDay(start, stop);
        boolean endsNextDay = sameDay(start.plusDays(1), stop);


        DateTime workStart = start.withHourOfDay(startTime).withMinuteOfHour(0);
        DateTime workEnd = start.withHourOfDay(endTime).plusHours(adjust).withMinuteOfHour(0);
        DateTime endWorkStart = stop.withHourOfDay(startTime).withMinuteOfHour(0);
        DateTime endWorkEnd = stop.withHourOfDay(endTime).plusHours(adjust).withMinuteOfHour(0);

        boolean startsTooEarly = workStart.compareTo(start) > 0;
        boolean startsTooLate = workEnd.compareTo(start) <= 0;
        boolean endsTooEarly = endWorkStart.compareTo(stop) >= 0;
        boolean endsTooLate = endWorkEnd.compareTo(stop) < 0;

        // false means the range lies wholly before or wholly after the window on one day, or runs
        // from after one day's window to before the next day's window.
        if((sameDay && ((startsTooEarly && endsTooEarly) || (startsTooLate && endsTooLate))) ||
                (endsNextDay && startsTooLate && endsTooEarly)) {

            return false;
        }
        else {
            Duration duration = Duration.standardMinutes(5);

            // Very short events are widened so that they overlap the window and render with a
            // visible width; the recursive call then clamps the widened range.
            if(range.getEnd().isBefore(range.getStart().plus(duration))) {
                range.setEnd(range.getStart().plus(duration));
                return overlapsWorkingHours(range, workingHours);
            }
            else {
                if(startsTooEarly) {
                    start = start.withHourOfDay(startTime).withMinuteOfHour(0);
                    range.setStart(start);
                }
                else if(startsTooLate){
                    // A start after the window moves to the next day's window start, so a range
                    // that spills past midnight begins when the work day resumes.
                    start = start.plusDays(1).withHourOfDay(startTime).withMinuteOfHour(0);
                    range.setStart(start);
                }

                if(endsTooEarly) {
                    // An end before the window's start moves to one millisecond before that day's
                    // midnight, which places it on the previous day.
                    stop = stop.withTimeAtStartOfDay().minusMillis(1);
                    range.setEnd(stop);
                }
                else if(endsTooLate) {
                    stop = stop.withHourOfDay(endTime).plusHours(adjust).withMinuteOfHour(0);
                    range.setEnd(stop);
                }
            }

            return true;
        }
    }

    /**
     * Compares calendar year and day of year as they read in each DateTime's own zone.
     */
    private static boolean sameDay(DateTime d1, DateTime d2) {
        if(d1.getYear() != d2.getYear()) {
            return false;
        }

        if(d1.getDayOfYear() != d2.getDayOfYear()) {
            return false;
        }

        return true;
    }

    /**
     * Both dates are rebuilt as midnight in the JVM default zone from their year and day of year,
     * so only the calendar dates count; adding one makes the count inclusive.
     */
    private int daysBetween(DateTime a, DateTime b) {
        DateTime yearStart1 = new DateTime().withYear(a.getYear()).withDayOfYear(a.getDayOfYear()).withMillisOfDay(0);
        DateTime yearStart2 = new DateTime().withYear(b.getYear()).withDayOfYear(b.getDayOfYear()).withMillisOfDay(0);

        return Days.daysBetween(yearStart1, yearStart2).getDays() + 1;
    }

    /**
     * Example: with a window of 08:00–18:00 (10 h), an event from 10:00 to 12:30 gets left 20.0
     * and width 25.0. The window start is built on the start's date and the window end on the
     * end's date, and the right value is the event's length as a share of the window.
     */
    private ScheduleEvent clipEventToHours(ScheduleEvent event, TimeRange slotRange, WorkingHours workingHours) {
        DateTime day1 = slotRange.getStart();
        DateTime day1start = slotRange.getStart();
        DateTime day1end = slotRange.getEnd();

        DateTime adjustedStart = day1start.withHourOfDay(workingHours.getStartHour()).withMinuteOfHour(0);
        DateTime adjustedEnd = day1end.withHourOfDay(workingHours.getEndHour()).plusHours(
                workingHours.getEndMinute() > 0 ? 1 : 0).withMinuteOfHour(0);

        Duration duration = new Duration(adjustedStart, adjustedEnd);

        double startPercent = percentElapsed(day1, adjustedStart, duration);
        double endPercent = percentRemaining(day1, day1end, duration);
        // Keeps left plus width at 100 or less, so the bar never extends past the window end.
        endPercent = capPercent(startPercent, endPercent);

        ScheduleEvent bar = event.clone();
        bar.setLeftPercent(startPercent);
        bar.setRightPercent(endPercent);

        return bar;
    }

    /**
     * Example with a window of 08:00–18:00 and an event from Monday 13:00 to Wednesday 10:00:
     * Monday gives left 50 and width 50, Tuesday 0 and 100, and Wednesday 0 and 20. Days outside
     * dateRange are skipped, and so are non-working days when building a chart.
     */
    private Map<String, List<ScheduleEvent>> splitEventAcrossDays(ScheduleEvent event, TimeRange slotRange, TimeRange availabilityRange, int samples, Span<Calendar> dateRange, WorkingHours workingHours, boolean buildChart) {

        Map<String, List<ScheduleEvent>> map = Maps.newTreeMap();

        final DateTime start = slotRange.getStart();
        final DateTime stop = slotRange.getEnd();

        for(int i=1;i<=samples;i++) {

            // Midnight of day i in the start's zone; i starts at 1, so the first day is the
            // start's own date.
            DateTime day = start.plusDays(i - 1).withMillisOfDay(0);
            if(!isWithinRange(day, dateRange)) {
                continue;
            }
            if(buildChart && !isOnWorkingDay(day, workingHours)) {
                continue;
            }

            String label = dateFormatter.print(day);

            DateTime dailyStart;
            DateTime dailyEnd;

            dailyStart = day.withHourOfDay(workingHours.getStartHour()).withMinuteOfHour(0);
            dailyEnd = day.withHourOfDay(workingHours.getEndHour()).withMinuteOfHour(0).plusHours(workingHours.getEndMinute() > 0 ? 1 : 0);

            Duration dailyDuration = new Duration(dailyStart, dailyEnd);

            double leftPercent;
            double rightPercent;
            if(1 == i) {
                leftPercent = percentElapsed(start, dailyStart, dailyDuration);
                rightPercent = percentRemaining(start, dailyEnd, dailyDuration);
                rightPercent = capPercent(leftPercent, rightPercent);

            }
            else if(samples == i){
                leftPercent = 0;
                // Math.min stops the last day's bar at 100 when the event ends after the window.
                rightPercent = Math.min(100, percentRemaining(dailyStart, stop, dailyDuration));
            }
            else {
                leftPercent = 0;
                rightPercent = 100;
            }

            ScheduleEvent bar = event.clone();
            // With availability, the slot's percentages move onto the availability object, and the
            // bar's own percentages show the part of the window that the availability covers.
            if(availabilityRange != null) {
                bar.getAvailability().setLeftPercent(leftPercent);
                bar.getAvailability().setRightPercent(rightPercent);

                leftPercent = rightPercent = 0.0;
                DateTime availabilityStart = availabilityRange.getStart();
                DateTime availabilityEnd = availabilityRange.getEnd();

                // An availability that touches the window only at an edge, or misses it, counts as
                // no overlap and marks the bar unavailable, with 0 and 0.
                if(availabilityStart.isAfter(dailyEnd) || availabilityStart.isEqual(dailyEnd) || availabilityEnd.isBefore(dailyStart) || availabilityEnd.isEqual(dailyStart)) {
                    bar.setAvailable(false);
                }
                else if(availabilityStart.isAfter(dailyStart) && availabilityEnd.isBefore(dailyEnd)) {
                    leftPercent = percentElapsed(availabilityStart, dailyStart, dailyDuration);
                    rightPercent = percentRemaining(availabilityStart, availabilityEnd, dailyDuration);
                    rightPercent = capPercent(leftPercent, rightPercent);
                }
                else if(availabilityStart.isAfter(dailyStart)) {
                    leftPercent = percentElapsed(availabilityStart, dailyStart, dailyDuration);
                    rightPercent = percentRemaining(availabilityStart, dailyEnd, dailyDuration);
                    rightPercent = capPercent(leftPercent, rightPercent);
                }
                else if(availabilityEnd.isAfter(dailyStart) && availabilityEnd.isBefore(dailyEnd)) {
                    leftPercent = 0;
                    rightPercent = Math.min(100, percentRemaining(dailyStart, availabilityEnd, dailyDuration));
                }
                else {
                    leftPercent = 0;
                    rightPercent = 100;
                }
            }

            bar.setLeftPercent(leftPercent);
            bar.setRightPercent(rightPercent);

            addToGroup(map, label, bar);
        }

        return map;
    }

    /**
     * The day runs from 00:00 to 23:59 in the day's zone; Span.overlaps with the requested range
     * decides whether it is kept.
     */
    private boolean isWithinRange(DateTime day, Span<Calendar> calendarRange) {
        Calendar start = day.withHourOfDay(0).withMinuteOfHour(0).toGregorianCalendar();
        Calendar end = day.withHourOfDay(23).withMinuteOfHour(59).toGregorianCalendar();

        Span<Calendar> range = new Span<>(start, end);
        return range.overlaps(calendarRange);
    }

    /**
     * Joda numbers days with Monday as 1 and Sunday as 7; mapping Sunday to 0 gives 0–6. For a
     * week that wraps, for example Friday (5) to Monday (1), the end becomes 8, Sunday counts as 7
     * and is a working day, and Wednesday counts as 10 and is not.
     */
    private boolean isOnWorkingDay(DateTime day, WorkingHours workingHours) {
        int begin = workingHours.getFirstWorkDay();
        int end = workingHours.getLastWorkDay();

        // Sunday counts as day 0
        int dayOfWeek = day.getDayOfWeek() == DateTimeConstants.SUNDAY ? 0 : day.getDayOfWeek();

        if(end < begin) {
            end += DateTimeConstants.DAYS_PER_WEEK;
        }

        if(dayOfWeek < begin) {
            dayOfWeek += DateTimeConstants.DAYS_PER_WEEK;
        }

        return dayOfWeek >= begin && dayOfWeek <= end;
    }


    /**
     * Offset of stamp1 from stamp2 as a percentage of the duration, rounded half up to two
     * decimals; for example 2 h into a 10 h window gives 20.00. A zero-length window makes the
     * ratio infinite or NaN, and BigDecimal rejects that with NumberFormatException.
     */
    private double percentElapsed(DateTime stamp1, DateTime stamp2, Duration duration) {
        double timeElapsed = ((double) stamp1.getMillis() - stamp2.getMillis())/duration.getMillis() * 100;
        return new BigDecimal(timeElapsed).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }


    /**
     * Length from stamp1 to stamp2 as a percentage of the duration, rounded the same way as
     * percentElapsed and with the same zero-duration rule.
     */
    private double percentRemaining(DateTime stamp1, DateTime stamp2, Duration duration) {
        double timeRemaining = ((double) stamp2.getMillis() - stamp1.getMillis())/duration.getMillis() * 100;
        return new BigDecimal(timeRemaining).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }


    /**
     * Cuts the width so that left plus width is at most 100; for example, left 80 and width 30
     * gives width 20, and widths that already fit are returned unchanged.
     */
    private double capPercent(double leftPercent, double rightPercent) {
        if(leftPercent + rightPercent > 100) {
            rightPercent -= leftPercent + rightPercent - 100;
        }

        return rightPercent;
    }

    /**
     * Appends the bar to the label's list, creating the list on first use, so bars keep the order
     * in which they are added.
     */
    private static void addToGroup(Map<String, List<ScheduleEvent>> map, String label, ScheduleEvent bar) {
        if(map.containsKey(label)) {
            map.get(label).add(bar);
        }
        else {
            List<ScheduleEvent> trainingBars = Lists.newArrayList();
            map.put(label, trainingBars);
            trainingBars.add(bar);
        }
    }

    /**
     * Copies the bars into lists owned by labels, so no list object from trainingBars is shared
     * with labels.
     */
    private static void mergeGroups(Map<String, List<ScheduleEvent>> labels, Map<String, List<ScheduleEvent>> trainingBars) {
        for(Map.Entry<String, List<ScheduleEvent>> entry : trainingBars.entrySet()) {
            if(labels.containsKey(entry.getKey())) {
                List<ScheduleEvent> bars = labels.get(entry.getKey());
                bars.addAll(entry.getValue());
            }
            else {
                List<ScheduleEvent> bars = Lists.newArrayList();
                labels.put(entry.getKey(), bars);
                bars.addAll(entry.getValue());
            }
        }
    }

    // puts overlapping events into numbered groups and flags where the summed quantity exceeds the first event's capacity;
    // returns the number of grouped events and the number of groups
    public static Pair<Integer,Integer> layoutOverlaps(List<ScheduleEvent> events) {

        // A null or empty list gives (0, 0) and leaves no event changed.
        if(CollectionUtils.isEmpty(events)) return Pair.of(0,0);

        List<BookingSortKey> delimiters = new ArrayList<>();
        for(ScheduleEvent evt : events) {
            // A zero-length event is stretched by one second, so its END boundary comes after its
            // START in the sweep and it is counted.
            if(evt.getStart().equals(evt.getEnd())) {
                evt.setEnd(new Timestamp(evt.getEnd().getTime() + 1000L));
            }
            delimiters.add(new BookingSortKey(evt, BoundaryType.START));
            delimiters.add(new BookingSortKey(evt, BoundaryType.END));
        }

        // The first event's capacity is the limit for the whole list; buildDayRows sorts by start
        // first, so this is the earliest event's capacity.
        int capacity = events.get(0).getCapacity();
        int totalQuantity = 0;
        int overlapCount = 0;
        int overlapGroup = 0;
        boolean isOnOverlap = false;

        Multimap<Integer, ScheduleEvent> lanes = MultimapBuilder.hashKeys().arrayListValues().build();
        List<ScheduleEvent> overlappedEvents = new ArrayList<>();
        Set<Integer> overCapacityGroups = new HashSet<>();
        // A sweep over START and END boundaries in BookingSortKey order: overlappedEvents holds
        // the events active at that point.
        for(BookingSortKey s : BookingSortKey.ORDERING.immutableSortedCopy(delimiters)) {
            if(BoundaryType.START == s.getBoundary()) {
                overlappedEvents.add(s.getEvent());

                if(overlappedEvents.size() > 1) {
                    // When the second active event appears and no group is open, the event already
                    // active joins the group first; later arrivals in the same group are added
                    // only by themselves.
                    if(overlappedEvents.size() == 2 && !isOnOverlap) {
                        lanes.put(overlapGroup, overlappedEvents.get(0));
                        overlapCount++;
                        isOnOverlap = true;
                    }
                    lanes.put(overlapGroup, s.getEvent());
                    overlapCount++;
                }

                totalQuantity += s.getEvent().getQuantity();

                // Example with capacity 5: two overlapping events of quantity 3 reach 6, so their
                // whole group is flagged over capacity further down. A single event of quantity 6
                // is flagged and highlighted by itself.
                if(totalQuantity > capacity) {
                    if(isOnOverlap) {
                        overCapacityGroups.add(overlapGroup);
                    }
                    else {
                        s.getEvent().setOverCapacity(true);
                        s.getEvent().setHighlighted(true);
                    }
                }
            }
            else {
                totalQuantity -= s.getEvent().getQuantity();
                overlappedEvents.remove(s.getEvent());

                // A group closes only when no event is active, so a chain of overlaps such as A
                // with B and B with C forms one group.
                if(overlappedEvents.isEmpty() && isOnOverlap) {
                    overlapGroup++;
                    isOnOverlap = false;
                }
            }
        }

        // Every grouped event is marked as overlapping and gets its group index as the lane and
        // the group's earliest-start to latest-end as the span. Example: A 9–11, B 10–12 and C
        // 13–14 put A and B in lane 0 and return (2, 1).
        for(Map.Entry<Integer, Collection<ScheduleEvent>> entry : lanes.asMap().entrySet()) {
            int groupIndex = entry.getKey();
            Collection<ScheduleEvent> eventBlocks = entry.getValue();
            Span<Timestamp> timeSpan = spanOf(eventBlocks);

            for(ScheduleEvent booking : eventBlocks) {
                booking.setOverlapping(true);
                booking.setLane(String.valueOf(groupIndex));
                booking.setLaneSpan(timeSpan);

                if(overCapacityGroups.contains(groupIndex)) {
                    booking.setOverCapacity(true);
                }
            }
        }

        return Pair.of(overlapCount, overlapGroup);
    }


    /**
     * Called only with lane groups, and each of these holds at least two events; it folds them to
     * the earliest start and the latest end.
     */
    private static Span<Timestamp> spanOf(Collection<ScheduleEvent> events) {
        Timestamp startPoint = null, stopPoint = null;
        for(ScheduleEvent ev : events) {
            startPoint = TimeUtil.earliest(startPoint, ev.getStart());
            stopPoint = TimeUtil.latest(stopPoint, ev.getEnd());
        }

        return Span.of(Optional.of(startPoint), Optional.of(stopPoint));
    }

    public JsonValue buildReport(List<DaySchedule> scheduleRows, Multimap<ScheduleKey, ScheduleEvent> scheduleMap, ContentFormatter contentFormatter) {
        SessionData sessionData = this.session.getSessionData();
        Locale locale = this.session.getLocale();
        Set<TrainingResource> trainingResources = sessionData.getTrainingResources(true);
        boolean hasResources = !trainingResources.isEmpty();

        // Only displayable training bookings are used. A sorted set under DISPLAY_ORDER removes
        // bookings that compare equal, and the transform is a lazy view that runs each time it is
        // iterated.
        Iterable<?> reportRows = Iterables.transform(FluentIterable.from(scheduleMap.values()).filter(new DisplayableFilter(this)).filter(TrainingBooking.class).toSortedSet(TrainingBooking.DISPLAY_ORDER), new ReportRowTransform(this, sessionData, contentFormatter, locale));

        // A set, so each distinct key is queried only once; the course ids loaded go to the
        // day-row translator.
        Set<String> bookingKeys = FluentIterable.from(scheduleMap.values()).filter(TrainingBooking.class).transform(new KeyTransform(this)).toSet();
        Map<String, List<String>> courseIdsByKey = CourseIdMapper.loadByKeys(connection, bookingKeys);
        boolean useDefaultProfiles = context.getSystemConfig().getProfileConfig().isDefaultProfile();

        // One row for every training resource of the session, not just the ones in scheduleMap.
        Iterable<?> resourceRows = FluentIterable.from(trainingResources).transform(new ResourceTransform(this, sessionData, contentFormatter));

        SchedulingSettings defaults = context.getSystemConfig().getSchedulingSettings();
        Iterable<?> dayRows = FluentIterable.from(scheduleRows).transform(new ScheduleReportTranslator(this, contentFormatter, courseIdsByKey, defaults, useDefaultProfiles, locale));

        // Six fields whose names come from the string table: the scheduling enabled flag, module
        // editor access, whether any resources exist, and the booking, resource and day row
        // arrays.
        return JsonValue.object(ResponseFields.DEFAULT,
                JsonField.of(decrypt(-16373, 1109), JsonValue.of(defaults.isEnabled())),
                JsonField.of(decrypt(-16375, 25215), JsonValue.of(this.session.getAccessRights().hasAccess(AccessModule.MODULE_EDITOR))),
                JsonField.of(decrypt(-16378, -12766), JsonValue.of(hasResources)),
                JsonField.of(decrypt(-16370, 31292), JsonValue.array(reportRows)),
                JsonField.of(decrypt(-16380, -17726), JsonValue.array(resourceRows)),
                JsonField.of(decrypt(-16372, 10842), JsonValue.array(dayRows)));
    }

    /**
     * The first field is a fixed ResponseFields marker chosen by displayDays, and the second is
     * the rows mapped through ScheduleToResultFunction.
     */
    public JsonValue buildReportSummary(boolean displayDays, List<DaySchedule> scheduleRows) {
        JsonField[] fields = new JsonField[2];
        fields[0] = displayDays ? ResponseFields.DAY_VIEW : ResponseFields.DEFAULT;
        fields[1] = JsonField.of(decrypt(-16374, -27261), JsonValue.array(Iterables.transform(scheduleRows, new ScheduleToResultFunction(this))));
        return JsonValue.object(fields);
    }

    /**
     * Returns names only for ids that have a user record; the others are left out, and their
     * entries are simply absent from the immutable result.
     */
    protected ImmutableMap<String, UserName> resolveUserNames(UserDirectory users, Collection<String> ids) {

        Map<String, UserName> userNames = new HashMap<>();
        Map<String, UserRecord> usersById = users.findUsers(connection, ids);
        if(ids != null) {
            for(String id : ids) {
                UserRecord user = usersById.get(id);
                if(user != null) {
                    // Only the name parts and the two ids are filled in; the last two values stay
                    // null.
                    UserNameInfo name = new UserNameInfo(user.getFirstName(), user.getLastName(), user.getMiddleName(), user.getUserId(), user.getPersonId(), null, null);
                    userNames.put(id, name);
                }
            }
        }

        return ImmutableMap.copyOf(userNames);
    }

    /**
     * Only ids that are not cached yet are loaded; for example, with F1 cached, a request for F1
     * and F2 loads F2 alone. Maps.uniqueIndex throws IllegalArgumentException if the loader
     * returns two facilities with the same id. Ids that are not found are missing from the result.
     */
    public ImmutableMap<String, Facility> lookupFacilities(Collection<String> facilityIds) {
        List<Facility> facilities = new FacilityLoader(connection).load(Sets.difference(Sets.newHashSet(facilityIds), facilityCache.keySet()));
        facilityCache.putAll(Maps.uniqueIndex(facilities, Facility.TO_ID));
        return ImmutableMap.copyOf(Maps.filterKeys(facilityCache, Predicates.in(facilityIds)));
    }

    /**
     * Same pattern as lookupFacilities: only uncached ids go to the DAO, and the result is limited
     * to the requested ids that are now cached.
     */
    public ImmutableMap<String, TrainingResource> lookupResources(Collection<String> resourceIds) {

        ResourceDao resourceDao = new ResourceDao(connection);
        Map<String, TrainingResource> resources = resourceDao.load(Sets.difference(Sets.newHashSet(resourceIds), resourceCache.keySet()));
        resourceCache.putAll(resources);
        return ImmutableMap.copyOf(Maps.filterKeys(resourceCache, Predicates.in(resourceIds)));
    }

    protected void fillDisplayNames(UserDirectory users, NameFormat nameFormat, Collection<ScheduleKey> keys, ContentFormatter contentFormatter) throws AssertionError {

        if(keys.isEmpty()) return;

        // Groups the keys by type, so each type's ids are resolved with a single lookup.
        Multimap<ScheduleKeyType, String> keysByType = Multimaps.transformValues(Multimaps.index(keys, ScheduleKey.TO_TYPE), ScheduleKey.TO_ID);

        Map<String, UserName> instructorNames = resolveUserNames(users, keysByType.get(ScheduleKeyType.INSTRUCTOR));
        Map<String, Facility> facilities = lookupFacilities(keysByType.get(ScheduleKeyType.FACILITY));
        Map<String, TrainingResource> resources = lookupResources(keysByType.get(ScheduleKeyType.TRAINING_RESOURCE));

        Set<String> keyIds;
        // Permitted training center ids are fetched only when there is a facility or a resource to
        // check.
        if(facilities.isEmpty() && resources.isEmpty()) {
            keyIds = Collections.emptySet();
        }
        else {
            keyIds = objectPool.getPermittedIds(ObjectType.TRAINING_CENTER);
        }

        Set<String> userIds;
        if(instructorNames.isEmpty()) {
            userIds = Collections.emptySet();
        }
        else {
            userIds = objectPool.filterPermitted(instructorNames.keySet(), Functions.<String>identity(), ObjectType.VISIBLE_USER, new HashSet<String>());
        }

        // Each key is updated in place with its display name and permission, so anything holding
        // these key objects sees the new values.
        for(ScheduleKey key : keys) {

            String displayName;
            boolean represents;
            switch(key.getType()) {
                case INSTRUCTOR : {
                    displayName = nameFormat.formatNameAndPid(instructorNames.get(key.getId()));
                    represents = userIds.contains(key.getId());
                    break;
                }
                case FACILITY : {
                    Facility facility = facilities.get(key.getId());
                    displayName = facility.getName();
                    // Facilities and resources count as permitted when their training center is
                    // among the user's permitted centers; instructors count when filterPermitted
                    // keeps their id.
                    represents = keyIds.contains(facility.getTrainingCenterId());
                    break;
                }
                case TRAINING_RESOURCE : {
                    TrainingResource resource = resources.get(key.getId());
                    if(contentFormatter != null) {
                        // With a formatter the resource shows as its formatted name and code;
                        // without one only the name is used.
                        displayName = contentFormatter.format(new ChoiceItem(resource.getName(), resource.getCode()));
                    }
                    else {
                        displayName = resource.getName();
                    }

                    represents = keyIds.contains(resource.getTrainingCenterId());
                    break;
                }
                default : throw new AssertionError(decrypt(-16377, 4646));
            }

            key.setPermitted(represents);
            key.setDisplayName(displayName);
        }
    }

    public boolean hasAnyRows(Iterable<DaySchedule> schedules) {
        // false for an empty iterable; true as soon as one schedule passes HasEntriesPredicate.
        return Iterables.any(schedules, new HasEntriesPredicate(this));
    }

    /**
     * Changes and returns the given list. present is computed once before the loop, so a missing
     * key given twice in keys is added twice.
     */
    public List<DaySchedule> addMissingRows(List<DaySchedule> rows, Iterable<ScheduleKey> keys) {
        ImmutableSet<ScheduleKey> present = FluentIterable.from(rows).transform(DaySchedule.TO_KEY).toSet();
        for(ScheduleKey key : Iterables.filter(keys, Predicates.not(Predicates.in(present)))) {
            rows.add(new DaySchedule(key, ImmutableList.<ScheduleRow>of(), 0));
        }

        return rows;
    }

    // decodes and caches the string table entry selected by id
    private static String decrypt(int id, int key) {
        // The id is masked to select a table slot; the caller's key does not affect which slot is
        // chosen.
        int index = (id ^ 0xffffc00e) & 0xffff;
        // Decoding is done only on a slot's first use; later calls return the interned string
        // already stored.
        if (decryptedStrings[index] == null) {
            char[] chars = encryptedStrings[index].toCharArray();
            int seed;
            // The low byte of the entry's first character picks a seed from a fixed table, and
            // that seed offsets both running keys.
            switch (chars[0] & 0xff) {
                case 0: seed = 109; break;
                case 1: seed = 87; break;
                case 2: seed = 49; break;
                case 3: seed = 92; break;
                case 4: seed = 36; break;
                case 5: seed = 93; break;
                case 6: seed = 51; break;
                case 7: seed = 134; break;
                case 8: seed = 125; break;
                case 9: seed = 86; break;
                case 10: seed = 96; break;
                case 11: seed = 94; break;
                case 12: seed = 25; break;
                case 13: seed = 15; break;
                case 14: seed = 56; break;
                case 15: seed = 1; break;
                case 16: seed = 53; break;
                case 17: seed = 34; break;
                case 18: seed = 101; break;
                case 19: seed = 59; break;
                case 20: seed = 240; break;
                case 21: seed = 149; break;
                case 22: seed = 193; break;
                case 23: seed = 40; break;
                case 24: seed = 27; break;
                case 25: seed = 5; break;
                case 26: seed = 245; break;
                case 27: seed = 33; break;
                case 28: seed = 82; break;
                case 29: seed = 9; break;
                case 30: seed = 100; break;
                case 31: seed = 250; break;
                case 32: seed = 98; break;
                case 33: seed = 116; break;
                case 34: seed = 71; break;
                case 35: seed = 198; break;
                case 36: seed = 102; break;
                case 37: seed = 219; break;
                case 38: seed = 75; break;
                case 39: seed = 164; break;
                case 40: seed = 13; break;
                case 41: seed = 103; break;
                case 42: seed = 192; break;
                case 43: seed = 16; break;
                case 44: seed = 111; break;
                case 45: seed = 84; break;
                case 46: seed = 236; break;
                case 47: seed = 181; break;
                case 48: seed = 224; break;
                case 49: seed = 151; break;
                case 50: seed = 115; break;
                case 51: seed = 41; break;
                case 52: seed = 246; break;
                case 53: seed = 180; break;
                case 54: seed = 57; break;
                case 55: seed = 106; break;
                case 56: seed = 228; break;
                case 57: seed = 110; break;
                case 58: seed = 241; break;
                case 59: seed = 119; break;
                case 60: seed = 150; break;
                case 61: seed = 78; break;
                case 62: seed = 171; break;
                case 63: seed = 73; break;
                case 64: seed = 107; break;
                case 65: seed = 206; break;
                case 66: seed = 38; break;
                case 67: seed = 176; break;
                case 68: seed = 6; break;
                case 69: seed = 20; break;
                case 70: seed = 55; break;
                case 71: seed = 183; break;
                case 72: seed = 26; break;
                case 73: seed = 74; break;
                case 74: seed = 213; break;
                case 75: seed = 227; break;
                case 76: seed = 121; break;
                case 77: seed = 18; break;
                case 78: seed = 68; break;
                case 79: seed = 7; break;
                case 80: seed = 233; break;
                case 81: seed = 244; break;
                case 82: seed = 54; break;
                case 83: seed = 45; break;
                case 84: seed = 44; break;
                case 85: seed = 160; break;
                case 86: seed = 112; break;
                case 87: seed = 2; break;
                case 88: seed = 169; break;
                case 89: seed = 70; break;
                case 90: seed = 132; break;
                case 91: seed = 89; break;
                case 92: seed = 184; break;
                case 93: seed = 28; break;
                case 94: seed = 145; break;
                case 95: seed = 50; break;
                case 96: seed = 147; break;
                case 97: seed = 138; break;
                case 98: seed = 210; break;
                case 99: seed = 118; break;
                case 100: seed = 154; break;
                case 101: seed = 108; break;
                case 102: seed = 11; break;
                case 103: seed = 35; break;
                case 104: seed = 63; break;
                case 105: seed = 253; break;
                case 106: seed = 247; break;
                case 107: seed = 128; break;
                case 108: seed = 179; break;
                case 109: seed = 10; break;
                case 110: seed = 212; break;
                case 111: seed = 209; break;
                case 112: seed = 251; break;
                case 113: seed = 187; break;
                case 114: seed = 62; break;
                case 115: seed = 60; break;
                case 116: seed = 114; break;
                case 117: seed = 254; break;
                case 118: seed = 90; break;
                case 119: seed = 143; break;
                case 120: seed = 242; break;
                case 121: seed = 120; break;
                case 122: seed = 152; break;
                case 123: seed = 190; break;
                case 124: seed = 144; break;
                case 125: seed = 153; break;
                case 126: seed = 208; break;
                case 127: seed = 216; break;
                case 128: seed = 47; break;
                case 129: seed = 65; break;
                case 130: seed = 188; break;
                case 131: seed = 22; break;
                case 132: seed = 95; break;
                case 133: seed = 229; break;
                case 134: seed = 166; break;
                case 135: seed = 46; break;
                case 136: seed = 146; break;
                case 137: seed = 39; break;
                case 138: seed = 174; break;
                case 139: seed = 122; break;
                case 140: seed = 214; break;
                case 141: seed = 249; break;
                case 142: seed = 185; break;
                case 143: seed = 196; break;
                case 144: seed = 202; break;
                case 145: seed = 79; break;
                case 146: seed = 161; break;
                case 147: seed = 225; break;
                case 148: seed = 197; break;
                case 149: seed = 252; break;
                case 150: seed = 186; break;
                case 151: seed = 243; break;
                case 152: seed = 37; break;
                case 153: seed = 58; break;
                case 154: seed = 194; break;
                case 155: seed = 29; break;
                case 156: seed = 175; break;
                case 157: seed = 178; break;
                case 158: seed = 230; break;
                case 159: seed = 69; break;
                case 160: seed = 131; break;
                case 161: seed = 231; break;
                case 162: seed = 81; break;
                case 163: seed = 142; break;
                case 164: seed = 123; break;
                case 165: seed = 124; break;
                case 166: seed = 182; break;
                case 167: seed = 148; break;
                case 168: seed = 104; break;
                case 169: seed = 17; break;
                case 170: seed = 158; break;
                case 171: seed = 156; break;
                case 172: seed = 83; break;
                case 173: seed = 255; break;
                case 174: seed = 201; break;
                case 175: seed = 205; break;
                case 176: seed = 72; break;
                case 177: seed = 8; break;
                case 178: seed = 97; break;
                case 179: seed = 222; break;
                case 180: seed = 207; break;
                case 181: seed = 200; break;
                case 182: seed = 99; break;
                case 183: seed = 24; break;
                case 184: seed = 220; break;
                case 185: seed = 43; break;
                case 186: seed = 173; break;
                case 187: seed = 211; break;
                case 188: seed = 215; break;
                case 189: seed = 157; break;
                case 190: seed = 67; break;
                case 191: seed = 189; break;
                case 192: seed = 117; break;
                case 193: seed = 167; break;
                case 194: seed = 4; break;
                case 195: seed = 195; break;
                case 196: seed = 139; break;
                case 197: seed = 23; break;
                case 198: seed = 165; break;
                case 199: seed = 66; break;
                case 200: seed = 135; break;
                case 201: seed = 80; break;
                case 202: seed = 105; break;
                case 203: seed = 113; break;
                case 204: seed = 238; break;
                case 205: seed = 223; break;
                case 206: seed = 127; break;
                case 207: seed = 203; break;
                case 208: seed = 163; break;
                case 209: seed = 199; break;
                case 210: seed = 14; break;
                case 211: seed = 77; break;
                case 212: seed = 3; break;
                case 213: seed = 137; break;
                case 214: seed = 177; break;
                case 215: seed = 0; break;
                case 216: seed = 88; break;
                case 217: seed = 52; break;
                case 218: seed = 32; break;
                case 219: seed = 226; break;
                case 220: seed = 237; break;
                case 221: seed = 19; break;
                case 222: seed = 248; break;
                case 223: seed = 218; break;
                case 224: seed = 30; break;
                case 225: seed = 12; break;
                case 226: seed = 232; break;
                case 227: seed = 64; break;
                case 228: seed = 85; break;
                case 229: seed = 126; break;
                case 230: seed = 159; break;
                case 231: seed = 91; break;
                case 232: seed = 221; break;
                case 233: seed = 133; break;
                case 234: seed = 168; break;
                case 235: seed = 170; break;
                case 236: seed = 129; break;
                case 237: seed = 140; break;
                case 238: seed = 42; break;
                case 239: seed = 217; break;
                case 240: seed = 141; break;
                case 241: seed = 155; break;
                case 242: seed = 130; break;
                case 243: seed = 61; break;
                case 244: seed = 76; break;
                case 245: seed = 136; break;
                case 246: seed = 31; break;
                case 247: seed = 162; break;
                case 248: seed = 239; break;
                case 249: seed = 48; break;
                case 250: seed = 204; break;
                case 251: seed = 21; break;
                case 252: seed = 172; break;
                case 253: seed = 234; break;
                case 254: seed = 191; break;
                default: seed = 235; break;
            }
            // Two running keys, both kept in 0–255: even positions start from the key's low byte
            // and odd positions from its second byte, each minus the seed and wrapped into range.
            int evenKey = (key & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((key & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int pos = 0; pos < chars.length; pos++) {
                char c = chars[pos];
                if (pos % 2 == 0) {
                    chars[pos] = (char) (c ^ evenKey);
                    // After each character, its running key is rotated right by three bits within
                    // eight bits and mixed with the decoded character, so each output depends on
                    // the characters before it at the same parity.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos] = (char) (c ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
                }
            }
            decryptedStrings[index] = new String(chars).intern();
        }
        return decryptedStrings[index];
    }
}
