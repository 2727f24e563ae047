/*
 * Builds per-resource schedules for facilities, instructors and training resources and turns them
 * into day-by-day layout rows and report elements. Events come from several EventSource loaders,
 * from shared holiday keys and from the bookings of the courses in the session state, and are all
 * keyed by ResourceKey. finalizeEvents then sets viewable and editable flags on bookings.
 * buildScheduleRows and layoutOverlaps place each event as a percent offset and width within
 * working hours and flag overlaps and over-capacity conflicts. buildReportHeaders fills in labels
 * and permissions on the keys. Facility and training-resource records are cached per instance in
 * two maps that every loader call reads and grows.
 */
package com.lorlator.appl.display;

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
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.lorlator.appl.ConfigUtil;
import com.lorlator.appl.LearningItem;
import com.lorlator.appl.calendar.WorkingHours;
import com.lorlator.appl.catalog.access.AccessRules;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.display.resource.ResourceAssignment;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.enrollment.ResourceBooking;
import com.lorlator.appl.enrollment.SessionStatus;
import com.lorlator.appl.facility.FilterRecord;
import com.lorlator.appl.facility.FilterSource;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.UserAccessResolver;
import com.lorlator.appl.user.UserDirectory;
import com.lorlator.appl.user.UserProfile;
import com.lorlator.appl.user.name.BasicUserName;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.config.calendar.view.options.DisplayOptions;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.ApplicationDao;
import com.lorlator.dao.resource.training.AssignmentDao;
import com.lorlator.element.Element;
import com.lorlator.element.ElementField;
import com.lorlator.format.TitleFormat;
import com.lorlator.objects.ObjectType;
import com.lorlator.hierarchy.Clock;
import com.lorlator.tx.calendar.Recurrence;
import com.lorlator.util.AttributeValue;
import com.lorlator.util.CourseEntry;
import com.lorlator.util.DateRange;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Pair;
import com.lorlator.util.SessionState;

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
import java.util.Map.Entry;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class ScheduleBuilder {

	/**
	 * Supplies the user directory, name format and settings used for names, report headers and
	 * report flags.
	 */
	private final ContextManager session;
	/**
	 * Passed to every loader and DAO call in this class, so one builder works against a single
	 * connection.
	 */
	private final Connection connection;
	/**
	 * Source of the session state (courses, disciplines), the user's permissions and the locale.
	 */
	private final UserSession context;
	/**
	 * Answers which training centers and users the current user may see or edit, for access
	 * filtering and header permissions.
	 */
	private final PermittedObjectPool objectPool;
	/**
	 * Display zone: event times are moved into it and day boundaries and DayRange spans are
	 * computed in it.
	 */
	private final TimeZone timeZone;

	/**
	 * Facility records by id, filled only by loadFacilities; nothing here removes entries, so
	 * records stay for the builder's lifetime.
	 */
	private final Map<String, FilterRecord> facilityCache;
	/**
	 * Training-resource assignments by id, filled only by loadTrainingResources and never cleared
	 * here, so a resource is fetched at most once per builder.
	 */
	private final Map<String, ResourceAssignment> resourceCache;
	/**
	 * Resolves booking instructor ids in buildTrainingBookings so that bookings can be keyed under
	 * each instructor.
	 */
	private final UserAccessResolver instructorLookup;

	/**
	 * ISO yyyy-MM-dd day keys; with four-digit years their text order is their date order, which
	 * the TreeMaps of day groups rely on.
	 */
	private static final DateTimeFormatter DATE_FORMAT = ISODateTimeFormat.date();

	public ScheduleBuilder(ContextManager session, Connection connection, UserSession context,
	                       PermittedObjectPool objectPool, TimeZone timeZone) {
		this.session = session;
		this.connection = connection;
		this.context = context;
		this.objectPool = objectPool;
		this.timeZone = timeZone;

		facilityCache = new HashMap<>();
		resourceCache = new HashMap<>();
		instructorLookup = new UserAccessResolver(session, connection);
	}

	/**
	 * Public entry for the combined event map; it passes skipFiltering false, so bookings get
	 * their viewable and editable flags.
	 */
	public Multimap<ResourceKey, ScheduleEvent> buildEvents(List<String> facilities,
	                                                        List<String> instructors,
	                                                        List<String> resources,
	                                                        DateRange<Calendar> range,
	                                                        int daysBefore,
	                                                        int daysAfter) {
		return collectEvents(facilities, instructors, resources, range, false, daysBefore, daysAfter);
	}

	/**
	 * Holiday events are fetched first because one lookup serves both the facility path and the
	 * training-resource path. After the three kinds of fetch are merged, withCourseBookings puts
	 * in the course-derived bookings. When skipFiltering is true the access flags are not set,
	 * which buildFilteredEvents uses before doing its own filtering.
	 */
	private Multimap<ResourceKey, ScheduleEvent> collectEvents(List<String> facilities,
	                                                           List<String> instructors,
	                                                           List<String> resources,
	                                                           DateRange<Calendar> range,
	                                                           boolean skipFiltering,
	                                                           int daysBefore,
	                                                           int daysAfter) {
		// The first map holds holiday events keyed by facility and the second holds those keyed by
		// training resource.
		Pair<Multimap<ResourceKey, ScheduleEvent>, Multimap<ResourceKey, ScheduleEvent>> resourceEvents =
				fetchResourceEvents(facilities, resources, range);

		Multimap<ResourceKey, ScheduleEvent> merged = MultimapBuilder.hashKeys().arrayListValues().build();
		merged.putAll(fetchFacilityEvents(facilities, resourceEvents.getFirst(), range));
		merged.putAll(fetchInstructorEvents(instructors, range));
		merged.putAll(fetchTrainingResourceEvents(resources, resourceEvents.getSecond(), range, daysBefore, daysAfter));
		merged = withCourseBookings(merged);

		if (skipFiltering) {
			return merged;
		}
		return finalizeEvents(merged);
	}

	/**
	 * Bookings from buildTrainingBookings pass lazily through CourseBookingTransformer, and the
	 * source events are screened by CourseEventFilter in mergeEvents, both against the same course
	 * map.
	 */
	private Multimap<ResourceKey, ScheduleEvent> withCourseBookings(Multimap<ResourceKey, ScheduleEvent> source) {
		ImmutableMap<String, CourseEntry> courses = context.getState().getCourses();
		return mergeEvents(source, Multimaps.transformValues(buildTrainingBookings(courses),
				new CourseBookingTransformer(this, courses)), courses);
	}

	/**
	 * Both inputs are lazy views (a filter on one, a transform on the other). Copying them into a
	 * new multimap runs the filter and the transform once, here, instead of on every later read.
	 */
	private Multimap<ResourceKey, ScheduleEvent> mergeEvents(Multimap<ResourceKey, ScheduleEvent> source,
	                                                         Multimap<ResourceKey, TrainingBooking> courseBookings,
	                                                         Map<String, CourseEntry> courses) {
		Multimap<ResourceKey, ScheduleEvent> merged = MultimapBuilder.hashKeys().arrayListValues().build();
		merged.putAll(Multimaps.filterValues(source, new CourseEventFilter(this, courses)));
		merged.putAll(courseBookings);
		return merged;
	}

	/**
	 * Each facility and resource id is mapped to a holiday key. The union of the keys is loaded
	 * with one HOLIDAY_EVENT call, and keyByResource then fans each key's events back out to every
	 * id that maps to it. With no keys, one empty immutable multimap is returned for both sides
	 * and nothing is loaded.
	 */
	private Pair<Multimap<ResourceKey, ScheduleEvent>, Multimap<ResourceKey, ScheduleEvent>> fetchResourceEvents(
			Collection<String> facilityIds,
			Collection<String> resourceIds,
			DateRange<Calendar> range) {
		Map<String, String> facilities = facilityNames(facilityIds);
		Map<String, String> resources = trainingResourceNames(resourceIds);

		Set<String> ids = Sets.newHashSet();
		ids.addAll(facilities.values());
		ids.addAll(resources.values());

		if (ids.isEmpty()) {
			Multimap<ResourceKey, ScheduleEvent> empty = ImmutableMultimap.of();
			return Pair.of(empty, empty);
		}

		Map<String, List<ScheduleEvent>> found = EventSource.HOLIDAY_EVENT.load(session, connection, context,
				Lists.newArrayList(ids), range, null);
		// Conversion happens before keying, so facility and resource entries built from the same
		// lists see the converted times.
		adjustTimeZones(found.values());

		Multimap<ResourceKey, ScheduleEvent> facilityEvents = keyByResource(found, facilities, ResourceType.FACILITY);
		Multimap<ResourceKey, ScheduleEvent> resourceEvents = keyByResource(found, resources, ResourceType.TRAINING_RESOURCE);

		return Pair.of(facilityEvents, resourceEvents);
	}

	/**
	 * Nothing changes when the JVM default zone already equals the display zone. Otherwise each
	 * TimeZoneAdjustable event has its start and end rewritten in place through Clock.toTimeZone,
	 * and other event types are left as they are.
	 */
	private void adjustTimeZones(Collection<List<ScheduleEvent>> events) {
		if (TimeZone.getDefault().equals(timeZone)) return;
		for (TimeZoneAdjustable event : Iterables.filter(Iterables.concat(events), TimeZoneAdjustable.class)) {
			event.setStart(Clock.toTimeZone((Date) event.getStart(), timeZone));
			event.setEnd(Clock.toTimeZone((Date) event.getEnd(), timeZone));
		}
	}

	/**
	 * keyToId (resource id to holiday key) is inverted into key-to-ids. If facilities A and B both
	 * map to key H, H's event list is put under ResourceKey(A) and ResourceKey(B), and both
	 * entries share the same event objects. Source keys that no resource maps to are dropped.
	 */
	public Multimap<ResourceKey, ScheduleEvent> keyByResource(Map<String, List<ScheduleEvent>> source,
	                                                          Map<String, String> keyToId,
	                                                          ResourceType type) {
		Multimap<String, String> idToKey = MultimapBuilder.hashKeys().arrayListValues().build();
		Multimaps.invertFrom(Multimaps.forMap(keyToId), idToKey);

		Multimap<ResourceKey, ScheduleEvent> result = MultimapBuilder.hashKeys().arrayListValues().build();
		for (Entry<String, List<ScheduleEvent>> entry : source.entrySet()) {
			for (String id : idToKey.get(entry.getKey())) {
				result.putAll(new ResourceKey(id, type), entry.getValue());
			}
		}
		return result;
	}

	/**
	 * Instructor-only view, with the same course-booking merge and access flags as the combined
	 * path.
	 */
	public Multimap<ResourceKey, ScheduleEvent> getInstructorSchedule(List<String> instructorIds,
	                                                                  DateRange<Calendar> range) {
		return finalizeEvents(withCourseBookings(fetchInstructorEvents(instructorIds, range)));
	}

	/**
	 * An empty id list returns an immutable empty multimap. Otherwise the teaching-schedule,
	 * enrollment and personal-event sources each load for all ids, and each gets the profile map
	 * from UserProfile.lookup. Their results pile up under the same instructor keys.
	 */
	private Multimap<ResourceKey, ScheduleEvent> fetchInstructorEvents(List<String> instructorIds,
	                                                                   DateRange<Calendar> range) {
		if (instructorIds.isEmpty()) return ImmutableMultimap.of();
		ListMultimap<ResourceKey, ScheduleEvent> result = MultimapBuilder.hashKeys().arrayListValues().build();
		Multimap instructorMap = UserProfile.lookup(connection, instructorIds);
		for (EventSource source : new EventSource[]{
				EventSource.TEACHING_SCHEDULE,
				EventSource.ENROLLMENT,
				EventSource.PERSONAL_EVENT}) {
			putEvents(result, ResourceType.INSTRUCTOR,
					source.load(session, connection, context, instructorIds, range, instructorMap));
		}
		return result;
	}

	/**
	 * Passes an empty resource list, so only facility-keyed holiday events are preloaded.
	 */
	public Multimap<ResourceKey, ScheduleEvent> getFacilityEvents(List<String> facilityIds,
	                                                              DateRange<Calendar> range) {
		Multimap<ResourceKey, ScheduleEvent> facilityEvents =
				fetchResourceEvents(facilityIds, Collections.emptyList(), range).getFirst();
		return finalizeEvents(withCourseBookings(fetchFacilityEvents(facilityIds, facilityEvents, range)));
	}

	/**
	 * Ad hoc and regular facility bookings are loaded for the ids, and then the preloaded holiday
	 * events are added. An empty id list returns an empty map even when holiday events were passed
	 * in.
	 */
	private Multimap<ResourceKey, ScheduleEvent> fetchFacilityEvents(Collection<String> facilityIds,
	                                                                 Multimap<ResourceKey, ScheduleEvent> events,
	                                                                 DateRange<Calendar> range) {
		if (facilityIds.isEmpty()) return ImmutableMultimap.of();
		ImmutableList<String> ids = ImmutableList.copyOf(facilityIds);
		Multimap<ResourceKey, ScheduleEvent> result = MultimapBuilder.hashKeys().arrayListValues().build();
		for (EventSource source : new EventSource[]{EventSource.FACILITY_AD_HOC_BOOKING_EVENT,
				EventSource.FACILITY_BOOKING_EVENT}) {
			putEvents(result, ResourceType.FACILITY,
					source.load(session, connection, context, ids, range, null));
		}
		result.putAll(events);
		return result;
	}

	/**
	 * Passes an empty facility list so that only resource-keyed holiday events are fetched before
	 * the booking load.
	 */
	public Multimap<ResourceKey, ScheduleEvent> getTrainingResourceEvents(List<String> resourceIds,
	                                                                      DateRange<Calendar> range,
	                                                                      int daysBefore,
	                                                                      int daysAfter) {
		Multimap<ResourceKey, ScheduleEvent> resourceEvents =
				fetchResourceEvents(Collections.emptyList(), resourceIds, range).getSecond();
		return finalizeEvents(withCourseBookings(
				fetchTrainingResourceEvents(resourceIds, resourceEvents, range, daysBefore, daysAfter)));
	}

	/**
	 * Only TrainingBooking values are considered. bookings is a lazy filtered view, so it is
	 * walked once for viewability and again for editability. The editable pass runs only for users
	 * with MODULE_SESSION_EDITOR, and only for bookings that pass both EditableBookingFilter and
	 * AccessRules.filterEditable. Flags are set on the event objects in place, and the same
	 * multimap is returned.
	 */
	private Multimap<ResourceKey, ScheduleEvent> finalizeEvents(Multimap<ResourceKey, ScheduleEvent> events) {
		Iterable<TrainingBooking> bookings = Iterables.filter(events.values(), TrainingBooking.class);
		BookingAccessKey accessKey = new BookingAccessKey(this);
		Iterable<TrainingBooking> viewable = AccessRules.filterViewable(
				context.getPermissions(), context.getState(), objectPool, bookings, accessKey);

		for (TrainingBooking booking : viewable) {
			if (Strings.isNullOrEmpty(booking.getBookingId())) {
			}
			booking.setViewable(true);
		}
		if (context.getPermissions().hasPermission(MenuPermission.MODULE_SESSION_EDITOR)) {
			EditableBookingFilter editableFilter = new EditableBookingFilter(this);
			for (TrainingBooking booking : AccessRules.filterEditable(
					context.getPermissions(), context.getState(), objectPool,
					Iterables.filter(bookings, editableFilter), accessKey)) {
				booking.setEditable(true);
			}
		}
		return events;
	}

	/**
	 * The load window is widened by daysBefore and daysAfter days. For example, a range from day
	 * 10 to day 12 with daysBefore 2 and daysAfter 1 loads day 8 to day 13. The preloaded holiday
	 * events are put into the result before the booking events.
	 */
	private Multimap<ResourceKey, ScheduleEvent> fetchTrainingResourceEvents(List<String> resourceIds,
	                                                                         Multimap<ResourceKey, ScheduleEvent> events,
	                                                                         DateRange<Calendar> range,
	                                                                         int daysBefore,
	                                                                         int daysAfter) {
		if (resourceIds.isEmpty()) return ImmutableMultimap.of();
		range.start.get().add(Calendar.DAY_OF_YEAR, -daysBefore);
		range.end.get().add(Calendar.DAY_OF_YEAR, daysAfter);

		Multimap<ResourceKey, ScheduleEvent> result = MultimapBuilder.hashKeys().arrayListValues().build();
		result.putAll(events);
		putEvents(result, ResourceType.TRAINING_RESOURCE,
				EventSource.TRAINING_RESOURCE_EVENT_INCLUDE_ADHOC.load(
						session, connection, context, resourceIds, range, null));
		return result;
	}

	/**
	 * Returns a lazy view that maps each loaded facility id to the holiday key FacilityHolidayKey
	 * derives from its record; ids with no record are absent.
	 */
	private Map<String, String> facilityNames(Collection<String> ids) {
		ImmutableMap<String, FilterRecord> facilities = loadFacilities(ids);
		return Maps.transformValues(facilities, new FacilityHolidayKey(this));
	}

	/**
	 * Same as facilityNames, for training resources through ResourceHolidayKey.
	 */
	private Map<String, String> trainingResourceNames(Collection<String> ids) {
		ImmutableMap<String, ResourceAssignment> resources = loadTrainingResources(ids);
		return Maps.transformValues(resources, new ResourceHolidayKey(this));
	}

	/**
	 * Only Course items count, and cancelled sessions are skipped. Each booking becomes one
	 * TrainingBooking with its times moved from the session's zone, keyed under its facility and
	 * under each resolved instructor. Each booked resource gets its own TrainingBookingSlot
	 * carrying that resource's quantity. A second pass, after one batch load of every resource
	 * seen, adds capacity and buffers to the slots.
	 */
	Multimap<ResourceKey, TrainingBooking> buildTrainingBookings(ImmutableMap<String, CourseEntry> courses) {
		Multimap<ResourceKey, TrainingBooking> result = MultimapBuilder.hashKeys().arrayListValues().build();
		Set<String> resourceIds = new HashSet<>();

		for (CourseEntry course : courses.values()) {
			LearningItem courseData = course.getItem();
			if (!(courseData instanceof Course)) continue;
			for (AssessmentItem item : ((Course) courseData).getSessions()) {
				String sessionId = item.getId();
				if (SessionStatus.CANCELLED.equals(item.getStatus())) continue;
				for (ResourceBooking booking : course.getBookings(sessionId)) {
					Map<String, Integer> resources = booking.getResourceQuantities();
					TrainingBooking trainingBooking = new TrainingBooking(
							EventKind.TRAINING_RESOURCE_BOOKING,
							courseData.getId(), sessionId, booking.getId(), courseData.getTitle(),
							item.getTitle(), booking.getTitle(), resolveNames(booking.getInstructorIds()),
							Clock.toTimeZone((Date) booking.getStart(), item.getTimeZone()),
							Clock.toTimeZone((Date) booking.getEnd(), item.getTimeZone()),
							toResourceLabels(resources), item.getStatus());
					// Ids are collected for the single loadTrainingResources call after the loop,
					// rather than one load per booking.
					resourceIds.addAll(resources.keySet());
					for (Entry<String, Integer> rc : resources.entrySet()) {
						String resourceId = rc.getKey();
						// The slot copies every field of the booking but takes the booked quantity
						// for this resource. Capacity and buffers start at 0 and are set in the
						// second pass.
						TrainingBookingSlot slot = new TrainingBookingSlot(
								trainingBooking.getKind(),
								trainingBooking.getModuleId(), trainingBooking.getSessionId(),
								trainingBooking.getBookingId(), trainingBooking.getModuleTitle(),
								trainingBooking.getSessionTitle(), trainingBooking.getBookingTitle(),
								trainingBooking.getInstructorNames(), trainingBooking.getResources(),
								rc.getValue(), 0,
								trainingBooking.getStart(), trainingBooking.getEnd(),
								trainingBooking.getStatus(), 0, 0);
						result.put(new ResourceKey(resourceId, ResourceType.TRAINING_RESOURCE), slot);
					}
					// A facility booking is keyed only when the facility id is non-empty and is
					// not one of FilterRecord's reserved ids.
					if (!Strings.isNullOrEmpty(booking.getFacilityId())
							&& !Arrays.asList(FilterRecord.getReservedIds()).contains(booking.getFacilityId())) {
						result.put(new ResourceKey(booking.getFacilityId(), ResourceType.FACILITY), trainingBooking);
					}
					Multimap<String, String> instructor = instructorLookup.resolve(
							Lists.newArrayList(booking.getInstructorIds()), true);
					// The HashSet removes duplicate user ids, so an instructor resolved from two
					// booking ids still gets the booking only once.
					for (String instructorId : new HashSet<>(instructor.values())) {
						result.put(new ResourceKey(instructorId, ResourceType.INSTRUCTOR), trainingBooking);
					}
				}
			}
		}

		// Slots of each found resource get its capacity. Their start is moved back by bufferBefore
		// and their end forward by bufferAfter through Clock.shift, and a BufferSpan records both
		// buffers and the shifted times. Slots of resources that the load does not return keep
		// capacity 0 and unshifted times. The cast holds because only TrainingBookingSlot values
		// are put under TRAINING_RESOURCE keys above.
		for (ResourceAssignment resource : loadTrainingResources(resourceIds).values()) {
			Collection<TrainingBooking> slots = result.get(
					new ResourceKey(resource.getId(), ResourceType.TRAINING_RESOURCE));
			for (TrainingBooking slot : slots) {
				slot.setCapacity(resource.getCapacity());
				slot.setStart(Clock.shift(slot.getStart(), -resource.getBufferBefore()));
				slot.setEnd(Clock.shift(slot.getEnd(), resource.getBufferAfter()));
				((TrainingBookingSlot) slot).setBufferSpan(new BufferSpan(
						resource.getBufferBefore(), resource.getBufferAfter(), slot.getStart(), slot.getEnd()));
			}
		}
		return result;
	}

	/**
	 * Re-keys quantities by AttributeValue(name, labelKey). Every id must be found by
	 * loadTrainingResources, since the record is used without a null check. Two resources with
	 * equal name and label key would collapse into one entry.
	 */
	private Map<AttributeValue, Integer> toResourceLabels(Map<String, Integer> resourceQuantities) {
		ImmutableMap<String, ResourceAssignment> resources = loadTrainingResources(resourceQuantities.keySet());
		Map<AttributeValue, Integer> result = new HashMap<>();
		for (Entry<String, Integer> entry : resourceQuantities.entrySet()) {
			ResourceAssignment resource = resources.get(entry.getKey());
			result.put(new AttributeValue(resource.getName(), resource.getLabelKey()), entry.getValue());
		}
		return result;
	}

	/**
	 * Names come out in the iteration order of pids. Functions.forMap throws
	 * IllegalArgumentException for a pid with no loaded profile, so every pid must resolve. toList
	 * evaluates the whole chain at once.
	 */
	public ImmutableList<String> resolveNames(Set<String> pids) {
		UserDirectory directory = session.getUserDirectory();
		ImmutableMap<String, UserName> names = loadUserNames(directory, pids);
		return FluentIterable
				.from(pids)
				.transform(Functions.forMap(names))
				.transform(new UserNameFormatter(this))
				.toList();
	}

	/**
	 * Each map key is taken as a resource id and paired with the given type; lists for the same
	 * key are appended, not replaced.
	 */
	private <K> void putEvents(Multimap<ResourceKey, ScheduleEvent> target,
	                           ResourceType type,
	                           Map<String, List<ScheduleEvent>> events) {
		for (Entry<String, List<ScheduleEvent>> entry : events.entrySet()) {
			target.putAll(new ResourceKey(entry.getKey(), type), entry.getValue());
		}
	}

	/**
	 * The stored events, filtered, go into source. The request being checked goes into merged: one
	 * blank event per facility, occurrences per instructor, and a slot with the requested quantity
	 * per training resource. With no stored events and no resources, the result is empty rows for
	 * the requested keys only. Otherwise both sets are laid out together, and conflicts are
	 * counted only against the requested events.
	 */
	public List<ScheduleRow> buildSchedule(@Deprecated Locale unusedLocale,
	                                       List<String> facilities,
	                                       List<String> instructors,
	                                       List<String> resources,
	                                       Map<String, Integer> quantities,
	                                       Map<String, Integer> daysBefore,
	                                       Map<String, Integer> daysAfter,
	                                       DateRange<Calendar> range,
	                                       boolean wholeDays,
	                                       boolean recurring,
	                                       Recurrence recurrence,
	                                       List<Integer> weekdays,
	                                       int dayOfMonth,
	                                       String excludedEventId,
	                                       WorkingHours availability,
	                                       TitleFormat patterns) {
		// wholeDays widens the range to full days in the display zone; toDayBounds passes null
		// through, and the null check follows.
		DateRange<Calendar> adjusted = wholeDays ? toDayBounds(range) : range;
		// One window serves every resource, taken from the largest per-resource value; for
		// example, daysBefore {r1: 2, r2: 5} gives 5 for all resources.
		int maxDaysBefore = MapUtils.isEmpty(daysBefore) ? 0 : Collections.max(daysBefore.values());
		int maxDaysAfter = MapUtils.isEmpty(daysAfter) ? 0 : Collections.max(daysAfter.values());

		if (range == null || range.isEmpty()) {
			return Collections.emptyList();
		}

		Multimap<ResourceKey, ScheduleEvent> source = buildFilteredEvents(facilities, instructors,
				resources, excludedEventId, adjusted, maxDaysBefore, maxDaysAfter);
		Multimap<ResourceKey, ScheduleEvent> merged = MultimapBuilder.hashKeys().arrayListValues().build();

		putFacilityEvents(merged, facilities, adjusted);
		putInstructorEvents(merged, instructors, adjusted, wholeDays, recurring, recurrence, weekdays, dayOfMonth);
		putTrainingEvents(merged, resources, adjusted, quantities);

		List<ScheduleRow> rows;
		// The early path lists the requested facilities and instructors with no groups and no
		// conflicts, after headers are filled in.
		if (source.isEmpty() && resources.isEmpty()) {
			rows = new ArrayList<>();
			for (ResourceKey key : merged.keySet()) {
				rows.add(new ScheduleRow(key, ImmutableList.of(), 0));
			}
			buildReportHeaders(session.getUserDirectory(), session.getNameFormat(),
					Collections2.transform(rows, ScheduleRow.TO_KEY), patterns);
			return rows;
		}

		// Copies source before adding merged, so the filtered view is read once and the request
		// events join its lists.
		Multimap<ResourceKey, ScheduleEvent> list = MultimapBuilder.hashKeys().arrayListValues().build(source);
		list.putAll(merged);
		// Passing merged as the exception set makes buildScheduleRows count only conflicts on
		// request events. It also skips working-hour trimming, and checkWeekdays false keeps every
		// day. The original range, not the whole-day one, bounds the days shown.
		rows = buildScheduleRows(list, range, merged, availability, false);

		buildReportHeaders(session.getUserDirectory(), session.getNameFormat(),
				Collections2.transform(rows, ScheduleRow.TO_KEY), patterns);
		return rows;
	}

	/**
	 * Collects without access flags, removes every event whose id equals excludedEventId, keeps
	 * only selected keys within the range, and then applies VisibleEventFilter. Each step wraps a
	 * lazy view, so the filters run whenever the result is read.
	 */
	public Multimap<ResourceKey, ScheduleEvent> buildFilteredEvents(List<String> facilityIds, List<String> instructorIds,
	                                                                List<String> resourceIds, String excludedEventId,
	                                                                DateRange<Calendar> dateRange, int daysBefore, int daysAfter) {
		Multimap<ResourceKey, ScheduleEvent> events = collectEvents(facilityIds, instructorIds, resourceIds, dateRange, true, daysBefore, daysAfter);

		if (excludedEventId != null) {
			events = Multimaps.filterValues(events, Predicates.compose(
					Predicates.not(Predicates.equalTo(excludedEventId)),
					ScheduleEvent.TO_ID));
		}

		events = restrictToSelections(events, facilityIds, instructorIds, resourceIds, dateRange);
		events = filterVisible(events);

		return events;
	}

	/**
	 * Reserved facility ids are left out of the key set, so entries under them are dropped.
	 * SelectedEntryFilter then checks each entry against these keys and the range.
	 */
	private Multimap<ResourceKey, ScheduleEvent> restrictToSelections(Multimap<ResourceKey, ScheduleEvent> input,
	                                                                  List<String> facilityIds, List<String> instructorIds,
	                                                                  List<String> resourceIds, DateRange<Calendar> range) {
		final Set<ResourceKey> keys = new HashSet<>();

		FluentIterable.from(facilityIds).filter(Predicates.not(Predicates.in(Arrays.asList(FilterRecord.getReservedIds()))))
				.transform(ResourceKey.forType(ResourceType.FACILITY)).copyInto(keys);
		FluentIterable.from(instructorIds).transform(ResourceKey.forType(ResourceType.INSTRUCTOR)).copyInto(keys);
		FluentIterable.from(resourceIds).transform(ResourceKey.forType(ResourceType.TRAINING_RESOURCE)).copyInto(keys);

		return Multimaps.filterEntries(input, new SelectedEntryFilter(this, keys, range));
	}

	private Multimap<ResourceKey, ScheduleEvent> filterVisible(Multimap<ResourceKey, ScheduleEvent> source) {
		return Multimaps.filterValues(source, new VisibleEventFilter(this));
	}

	/**
	 * Each facility gets one blank event spanning the whole range.
	 */
	private void putFacilityEvents(Multimap<ResourceKey, ScheduleEvent> target, List<String> facilities, DateRange<Calendar> range) {
		if (CollectionUtils.isNotEmpty(facilities)) {
			for (String id : facilities) {
				target.put(new ResourceKey(id, ResourceType.FACILITY), createBlankEvent(range));
			}
		}
	}

	/**
	 * createOccurrences is called once per instructor, so no two instructors share occurrence
	 * objects.
	 */
	private void putInstructorEvents(Multimap<ResourceKey, ScheduleEvent> target, List<String> instructors,
	                                 DateRange<Calendar> range, boolean wholeDays, boolean recurring,
	                                 Recurrence recurrence, List<Integer> weekdays, int dayOfMonth) {
		if (CollectionUtils.isNotEmpty(instructors)) {
			for (String id : instructors) {
				List<ScheduleEvent> events = createOccurrences(range, wholeDays, recurring, recurrence, weekdays, dayOfMonth);
				target.putAll(new ResourceKey(id, ResourceType.INSTRUCTOR), events);
			}
		}
	}

	/**
	 * Ids with no assignment are skipped. For each found id, quantities must hold an entry,
	 * because the Integer is unboxed into createTrainingEvent.
	 */
	private void putTrainingEvents(Multimap<ResourceKey, ScheduleEvent> target, List<String> trainingResourceIds,
	                               DateRange<Calendar> range, Map<String, Integer> slotMap) {
		if (CollectionUtils.isNotEmpty(trainingResourceIds)) {
			Map<String, ResourceAssignment> assignments = loadTrainingResources(trainingResourceIds);
			for (String id : trainingResourceIds) {
				ResourceAssignment assignment = assignments.get(id);
				if (assignment != null) {
					target.put(new ResourceKey(id, ResourceType.TRAINING_RESOURCE),
							createTrainingEvent(range, assignment.getCapacity(), slotMap.get(id),
									assignment.getBufferBefore(), assignment.getBufferAfter()));
				}
			}
		}
	}

	/**
	 * Without recurrence, one event covers the whole range. With recurrence, every occurrence
	 * starts at the range start's time of day and ends at the range end's hour and minute on the
	 * same date. For example, a daily range from day 1 09:00 to day 3 17:00 gives three events of
	 * 09:00 to 17:00. Occurrences are numbered from 1 in the order they are created.
	 */
	private List<ScheduleEvent> createOccurrences(DateRange<Calendar> range, boolean wholeDays, boolean recurring,
	                                              Recurrence recurrence, List<Integer> weekdays, int dayOfMonth) {

		List<ScheduleEvent> occurrences = new ArrayList<>();
		Calendar cursor = range.start.get();
		Calendar end = range.end.get();

		if (recurring && recurrence != null) {
			Calendar current = (Calendar) cursor.clone();
			Calendar occurEnd = (Calendar) cursor.clone();
			// Only hour and minute are copied from end; seconds and milliseconds stay those of the
			// start.
			occurEnd.set(Calendar.HOUR_OF_DAY, end.get(Calendar.HOUR_OF_DAY));
			occurEnd.set(Calendar.MINUTE, end.get(Calendar.MINUTE));
			int counter = 0;

			switch (recurrence) {
				// The loop ends as soon as the next occurrence's end would pass the range end.
				case DAILY:
					do {
						if (occurEnd.getTimeInMillis() > end.getTimeInMillis()) break;

						counter++;
						occurrences.add(createEvent(counter, wholeDays, current, occurEnd));
						advanceByDay(current, occurEnd);
					} while (true);
					break;
				// weekdays holds Calendar.DAY_OF_WEEK values, where Sunday is 1; non-matching days
				// are stepped over.
				case WEEKLY:
					while (occurEnd.getTimeInMillis() <= end.getTimeInMillis()) {
						if (weekdays.contains(current.get(Calendar.DAY_OF_WEEK))) {
							counter++;
							occurrences.add(createEvent(counter, wholeDays, current, occurEnd));
						}
						advanceByDay(current, occurEnd);
					}
					break;
				// Each turn either records a match and moves a month ahead, jumps to dayOfMonth in
				// the next month when the day is already past, or sets dayOfMonth in the current
				// month. For example, with dayOfMonth 15 a start on day 20 moves to the 15th of
				// the next month, while a start on day 10 moves to the 15th of the same month.
				case MONTHLY:
					do {
						int day = current.get(Calendar.DAY_OF_MONTH);
						if (dayOfMonth == day) {
							counter++;
							occurrences.add(createEvent(counter, wholeDays, current, occurEnd));
							advanceByMonth(current, occurEnd);
						} else if (dayOfMonth < day) {
							advanceByMonth(current, occurEnd);
							setDayOfMonth(current, occurEnd, dayOfMonth);
						} else {
							setDayOfMonth(current, occurEnd, dayOfMonth);
						}
					} while (occurEnd.getTimeInMillis() <= end.getTimeInMillis());
					break;
				// Any other recurrence value gives an empty list.
				default:
					break;
			}
			return occurrences;
		}
		occurrences.add(createEvent(1, wholeDays, cursor, end));

		return occurrences;
	}

	/**
	 * Builds new Calendars in the display zone from the input instants, so the input is not
	 * changed. EKPDate then moves them to the start and end of their days.
	 */
	private DateRange<Calendar> toDayBounds(DateRange<Calendar> input) {
		if (null == input) return null;

		Calendar inputStart = input.start.get();
		Calendar start = Calendar.getInstance(timeZone);
		start.setTimeInMillis(inputStart.getTimeInMillis());
		EKPDate.setToStartOfDay(start);

		Calendar inputEnd = input.end.get();
		Calendar end = Calendar.getInstance(timeZone);
		end.setTimeInMillis(inputEnd.getTimeInMillis());
		EKPDate.setToEndOfDay(end);

		return new DateRange<>(start, end);
	}

	/**
	 * Id and title are table strings with the occurrence number appended, so each occurrence gets
	 * a distinct id. The Timestamps copy the cursors' current millis, so later advancing does not
	 * move them.
	 */
	private ScheduleEvent createEvent(int counter, boolean wholeDays, Calendar current, Calendar occurEnd) {
		return new ScheduledEvent(
				decodeString(3092, 16774) + counter,
				decodeString(3088, 4031) + counter,
				decodeString(3091, 18230), false, wholeDays,
				new Timestamp(current.getTimeInMillis()),
				new Timestamp(occurEnd.getTimeInMillis()), true);
	}

	/**
	 * All text fields are empty; only the span, the whole requested range, matters for layout.
	 */
	private ScheduleEvent createBlankEvent(DateRange<Calendar> range) {
		return new BlankEvent("", "", "", "", "", "", "",
				new Timestamp(range.start.get().getTimeInMillis()),
				new Timestamp(range.end.get().getTimeInMillis()), false);
	}

	/**
	 * The slot carries the requested quantity, the resource's capacity and its buffers, so
	 * layoutOverlaps can compare it with existing slots. Its status is null.
	 */
	private ScheduleEvent createTrainingEvent(DateRange<Calendar> range, int capacity, int quantity,
	                                          int bufferBefore, int bufferAfter) {
		return new TrainingBookingSlot(EventKind.TRAINING_RESOURCE_BOOKING, "", "", "", "", "",
				"", Collections.emptyList(), Collections.emptyMap(), quantity, capacity,
				new Timestamp(range.start.get().getTimeInMillis()),
				new Timestamp(range.end.get().getTimeInMillis()),
				null, bufferBefore, bufferAfter);
	}

	/**
	 * Moves both cursors together so the occurrence keeps its length.
	 */
	private void advanceByDay(Calendar t, Calendar occurEnd) {
		t.add(Calendar.DATE, 1);
		occurEnd.add(Calendar.DATE, 1);
	}

	/**
	 * Calendar.MONTH arithmetic clamps the day, so the 31st plus one month can land on a shorter
	 * month's last day.
	 */
	private void advanceByMonth(Calendar t, Calendar occurEnd) {
		t.add(Calendar.MONTH, 1);
		occurEnd.add(Calendar.MONTH, 1);
	}

	/**
	 * With a lenient Calendar, a day past the month's end rolls over into the next month.
	 */
	private void setDayOfMonth(Calendar t, Calendar occurEnd, int day) {
		t.set(Calendar.DAY_OF_MONTH, day);
		occurEnd.set(Calendar.DAY_OF_MONTH, day);
	}

	/**
	 * Each key's events are sanitized and then grouped by day in the display zone. Events longer
	 * than one calendar day are split by splitByDay; shorter ones are placed by applyHourBounds.
	 * Each day is sorted and passed to layoutOverlaps. The row's conflict count covers only events
	 * that match the exceptions. Its capacity is that of the last over-capacity event met in day
	 * order.
	 */
	public List<ScheduleRow> buildScheduleRows(Multimap<ResourceKey, ScheduleEvent> source,
	                                           DateRange<Calendar> range,
	                                           Multimap<ResourceKey, ScheduleEvent> userExceptions,
	                                           WorkingHours availability, boolean checkWeekdays) {
		List<ScheduleRow> rows = Lists.newArrayList();
		if (source.isEmpty()) return rows;

		Multimap<ResourceKey, ScheduleEvent> data =
				Multimaps.newListMultimap(new HashMap<>(), ArrayList::new);

		for (ResourceKey key : source.keySet()) {
			data.putAll(key, sanitizeEvents(source.get(key)));
		}

		// Without exceptions every event counts and is trimmed to working hours.
		boolean includeAll = userExceptions == null || userExceptions.isEmpty();
		// With exceptions, an event matches when its id is among the ids of the exception events.
		Predicate<ScheduleEvent> matchesException = includeAll ?
				Predicates.alwaysTrue() :
				Predicates.compose(Predicates.in(FluentIterable.from(userExceptions.values()).transform(ScheduleEvent.TO_ID).toSet()),
						ScheduleEvent.TO_ID);

		for (Entry<ResourceKey, Collection<ScheduleEvent>> scheduleEntry : data.asMap().entrySet()) {
			Collection<ScheduleEvent> events = scheduleEntry.getValue();
			// Keyed by ISO date text, so groups come out in date order.
			Map<String, List<ScheduleEvent>> groupedByDay = Maps.newTreeMap();

			for (ScheduleEvent e : events) {
				DateTimeZone timeZoneForEvent;
				// DateTimeZone.forTimeZone throws IllegalArgumentException for zones Joda cannot
				// map; the fallback uses a fixed offset, taken at this event's start.
				try {
					timeZoneForEvent = DateTimeZone.forTimeZone(timeZone);
				} catch (IllegalArgumentException ex) {
					timeZoneForEvent = DateTimeZone.forOffsetMillis(timeZone.getOffset(e.getStart().getTime()));
				}
				DayRange eventSpan = new DayRange(
						new DateTime(e.getStart()).withZone(timeZoneForEvent),
						new DateTime(e.getEnd()).withZone(timeZoneForEvent));

				DayRange bufferSpan = e.hasBufferSpan() ?
						new DayRange(new DateTime(e.getBufferSpan().getStart()).withZone(timeZoneForEvent),
								new DateTime(e.getBufferSpan().getEnd()).withZone(timeZoneForEvent)) : null;

				if (includeAll) {
					// In the trimming mode, an event lying fully outside working hours is dropped.
					// isWithinHours also trims eventSpan in place, and the following layout uses
					// those trimmed times.
					if (!isWithinHours(eventSpan, availability)) {
						continue;
					}
					if (bufferSpan != null) {
						// Called only for its in-place trimming of the buffer span; the result is
						// ignored, so a buffer outside working hours never drops the event.
						isWithinHours(bufferSpan, availability);
					}
				}

				// Counts calendar days inclusively, so an event from 23:00 to 01:00 the next day
				// counts as 2 and is split.
				int duration = countDays(eventSpan.getStart(), eventSpan.getEnd());
				if (duration > 1) {
					mergeInto(groupedByDay, splitByDay(e, eventSpan, bufferSpan, duration, range, availability, checkWeekdays));
				} else {
					addToList(groupedByDay, DATE_FORMAT.print(eventSpan.getStart()), applyHourBounds(e, eventSpan, availability));
				}
			}

			List<ScheduleGroup> groups = Lists.newArrayList();
			int conflictCount = 0;
			int capacity = 0;
			boolean overCapacity = false;

			for (Entry<String, List<ScheduleEvent>> dayEntry : groupedByDay.entrySet()) {
				String dayStr = dayEntry.getKey();
				List<ScheduleEvent> dayEvents = dayEntry.getValue();
				// Days with a blank key or no events produce no group.
				if (StringUtils.isNotBlank(dayStr) && CollectionUtils.isNotEmpty(dayEvents)) {
					Collections.sort(dayEvents, Ordering.natural().onResultOf(ScheduleEvent.TO_SORT_KEY));
					Pair<Integer, Integer> layoutMetrics = layoutOverlaps(dayEvents);
					int overlapping = layoutMetrics.getFirst();
					int groupCount = layoutMetrics.getSecond();
					groups.add(new ScheduleGroup(dayStr, dayEvents, overlapping, groupCount));

					for (ScheduleEvent event : dayEvents) {
						// Each day holds its own clone of a split event, so a multi-day
						// conflicting event counts once per day it appears on.
						if (event.isConflict() && matchesException.apply(event)) {
							conflictCount++;
							if (event.isOverCapacity()) {
								overCapacity = true;
								capacity = event.getCapacity();
							}
						}
					}
				}
			}

			ScheduleRow row = new ScheduleRow(scheduleEntry.getKey(), ImmutableList.copyOf(groups), conflictCount);
			row.setOverCapacity(overCapacity);
			row.setCapacity(capacity);
			rows.add(row);
		}

		return rows;
	}

	/**
	 * The working day runs from fromHour:00 to toHour:00, or to the next full hour when the end
	 * minute is above 0; 8:00 to 17:30 gives 8:00 to 18:00. The method returns false when the span
	 * lies wholly before opening or wholly after closing on one day, or runs from after closing
	 * until before the next day's opening. Otherwise it trims r in place and returns true.
	 */
	static boolean isWithinHours(DayRange r, WorkingHours f) {
		int fromHour = f.getStartHour();
		int toHour = f.getEndHour();
		boolean addHalf = f.getEndMinute() > 0;

		DateTime start = r.getStart();
		DateTime end = r.getEnd();
		boolean sameDay = isSameDay(start, end);
		boolean nextDay = isSameDay(start.plusDays(1), end);
		DateTime startDayStart = start.withHourOfDay(fromHour).withMinuteOfHour(0);
		DateTime startDayEnd = start.withHourOfDay(toHour).plusHours(addHalf?1:0).withMinuteOfHour(0);
		DateTime endDayStart = end.withHourOfDay(fromHour).withMinuteOfHour(0);
		DateTime endDayEnd = end.withHourOfDay(toHour).plusHours(addHalf?1:0).withMinuteOfHour(0);

		// Boundaries are computed on both the start's day and the end's day, so a span crossing
		// midnight is judged against each day's hours.
		boolean startBeforeHourStart = startDayStart.compareTo(start) > 0;
		boolean startAfterOrAtHourEnd = startDayEnd.compareTo(start) <= 0;
		boolean buffersOverStart = endDayStart.compareTo(end)  >= 0;
		boolean buffersBeforeEnd = endDayEnd.compareTo(end)  < 0 ;

		// Example with hours 8 to 17: a span of 06:00 to 07:00 on one day is before opening at
		// both ends, so false is returned; a span of 18:00 to 07:00 the next day is also rejected.
		if ((sameDay && ((startBeforeHourStart && buffersOverStart) || (startAfterOrAtHourEnd && buffersBeforeEnd))) ||
				(nextDay && startAfterOrAtHourEnd && buffersOverStart)) return false;

		// Spans shorter than five minutes are stretched to five minutes and checked again. The
		// second call sees at least five minutes, so it recurses no further.
		Duration fiveMinutes = Duration.standardMinutes(5);
		if (r.getEnd().isBefore(r.getStart().plus(fiveMinutes))) {
			DateTime modifiedEnd = r.getStart().plus(fiveMinutes);
			r.setEnd(modifiedEnd);
			return isWithinHours(r, f);
		}

		// A start before opening moves to opening. A start at or after closing moves to the next
		// day's opening.
		if (startBeforeHourStart) {
			r.setStart(start.withHourOfDay(fromHour).withMinuteOfHour(0));
		} else if (startAfterOrAtHourEnd) {
			r.setStart(start.plusDays(1).withHourOfDay(fromHour).withMinuteOfHour(0));
		}

		// An end at or before opening is pulled back to the last millisecond of the previous day;
		// an end after closing is cut to closing. For example, with hours 8 to 17, a span of 07:00
		// to 19:00 becomes 08:00 to 17:00.
		if (buffersOverStart) {
			r.setEnd(end.withTimeAtStartOfDay().minusMillis(1));
		} else if (buffersBeforeEnd) {
			r.setEnd(end.withHourOfDay(toHour).plusHours(addHalf?1:0).withMinuteOfHour(0));
		}

		return true;
	}

	/**
	 * Compares year and day of year, each in that DateTime's own zone.
	 */
	private static boolean isSameDay(DateTime a, DateTime b) {
		if (a.getYear() != b.getYear()) return false;
		if (a.getDayOfYear() != b.getDayOfYear()) return false;
		return true;
	}

	/**
	 * Both dates are rebuilt at midnight in the JVM default zone from year and day of year. For
	 * example, day 10 23:00 to day 12 01:00 gives 2 days between, plus 1, which is 3.
	 */
	private int countDays(DateTime aTime, DateTime bTime) {
		DateTime startDay = new DateTime()
				.withYear(aTime.getYear())
				.withDayOfYear(aTime.getDayOfYear())
				.withMillisOfDay(0);

		DateTime endDay = new DateTime()
				.withYear(bTime.getYear())
				.withDayOfYear(bTime.getDayOfYear())
				.withMillisOfDay(0);

		return Days.daysBetween(startDay, endDay).getDays() + 1;
	}

	/**
	 * Offset is the percent of the working day from opening to the event start. Width is the
	 * event's length as a percent, cut so offset plus width stays at most 100. With hours 8 to 18,
	 * an event from 10:00 to 12:00 gets offset 20 and width 20; one from 16:00 to 20:00 gets
	 * offset 80 and a width of 40 cut to 20. The input event is left unchanged and a clone is
	 * returned.
	 */
	private ScheduleEvent applyHourBounds(ScheduleEvent event, DayRange range, WorkingHours availability) {
		DateTime startTime = range.getStart();
		DateTime endTime = range.getEnd();

		DateTime dayHoursStart = startTime.withHourOfDay(availability.getStartHour())
				.withMinuteOfHour(0);
		DateTime dayHoursEnd = endTime.withHourOfDay(availability.getEndHour())
				.plusHours(availability.getEndMinute() > 0 ? 1 : 0)
				.withMinuteOfHour(0);

		Duration dayDuration = new Duration(dayHoursStart, dayHoursEnd);
		double startPct = computeStartPercent(startTime, dayHoursStart, dayDuration);
		double width = clampPercent(startPct, computeEndPercent(startTime, endTime, dayDuration));

		ScheduleEvent clone = event.clone();
		clone.setOffset(startPct);
		clone.setWidth(width);
		return clone;
	}

	/**
	 * Makes one clone per calendar day that overlaps the visible range and, when checkWeekday is
	 * set, falls in the working week. With hours 8 to 18, an event from day 1 13:00 to day 3 10:00
	 * gives offset 50 and width 50 on day 1, offset 0 and width 100 on day 2, and offset 0 and
	 * width 20 on day 3.
	 */
	private Map<String, List<ScheduleEvent>> splitByDay(ScheduleEvent event, DayRange range,
	                                                    DayRange bufferSpan, int rangeLength,
	                                                    DateRange<Calendar> visibleRange, WorkingHours availability,
	                                                    boolean checkWeekday) {
		Map<String, List<ScheduleEvent>> perDay = Maps.newTreeMap();

		DateTime originalDayStart = range.getStart();
		DateTime originalDayEnd = range.getEnd();

		for (int day = 1; day <= rangeLength; day++) {
			// Each day starts at midnight in the zone of the event's DayRange.
			DateTime currentDay = originalDayStart.plusDays(day - 1).withMillisOfDay(0);

			if (isInRange(currentDay, visibleRange) &&
					(!checkWeekday || matchesWeekday(currentDay, availability))) {

				String dateKey = DATE_FORMAT.print(currentDay);
				DateTime slotStart = currentDay.withHourOfDay(availability.getStartHour()).withMinuteOfHour(0);
				DateTime slotEnd = currentDay.withHourOfDay(availability.getEndHour()).withMinuteOfHour(0);
				if (availability.getEndMinute() > 0) slotEnd = slotEnd.plusHours(1);

				Duration slotDuration = new Duration(slotStart, slotEnd);

				double leftPct, widthPct;
				// The first day runs from the event start to closing, the last day from opening to
				// the event end capped at 100, and middle days cover the full width.
				if (1 == day) {
					leftPct = computeStartPercent(originalDayStart, slotStart, slotDuration);
					widthPct = clampPercent(leftPct,
							computeEndPercent(originalDayStart, slotEnd, slotDuration));
				} else if (rangeLength == day) {
					leftPct = 0.0;
					widthPct = Math.min(100.0,
							computeEndPercent(slotStart, originalDayEnd, slotDuration));
				} else {
					leftPct = 0.0;
					widthPct = 100.0;
				}

				ScheduleEvent slot = event.clone();
				// For buffered events, the percentages computed from the event range go onto the
				// clone's BufferSpan. The clone's own offset and width are then recomputed from
				// bufferSpan against this day's hours.
				if (bufferSpan != null) {
					slot.getBufferSpan().setOffset(leftPct);
					slot.getBufferSpan().setWidth(widthPct);
					leftPct = 0.0;
					widthPct = 0.0;

					DateTime exStart = bufferSpan.getStart();
					DateTime exEnd = bufferSpan.getEnd();

					// A buffer span touching the day window only at an edge or lying outside it
					// hides the buffer and leaves offset and width at 0. The other branches cover
					// a span inside the window, one starting inside and one ending inside, and
					// otherwise a span covering the whole window.
					if (exStart.isAfter(slotEnd) || exStart.isEqual(slotEnd) ||
							(exEnd.isBefore(slotStart) || exEnd.isEqual(slotStart))) {
						slot.setBufferVisible(false);
					} else if (exStart.isAfter(slotStart) && exEnd.isBefore(slotEnd)) {
						leftPct = computeStartPercent(exStart, slotStart, slotDuration);
						widthPct = clampPercent(leftPct,
								computeEndPercent(exStart, exEnd, slotDuration));
					} else if (exStart.isAfter(slotStart)) {
						leftPct = computeStartPercent(exStart, slotStart, slotDuration);
						widthPct = clampPercent(leftPct,
								computeEndPercent(exStart, slotEnd, slotDuration));
					} else if (exEnd.isAfter(slotStart) && exEnd.isBefore(slotEnd)) {
						leftPct = 0.0;
						widthPct = Math.min(100.0,
								computeEndPercent(slotStart, exEnd, slotDuration));
					} else {
						widthPct = 100.0;
						leftPct = 0.0;
					}
				}

				slot.setOffset(leftPct);
				slot.setWidth(widthPct);
				addToList(perDay, dateKey, slot);
			}
		}
		return perDay;
	}

	/**
	 * The day is taken as 00:00 to 23:59 and tested against the visible range with
	 * DateRange.overlaps.
	 */
	private boolean isInRange(DateTime curr, DateRange<Calendar> visibleRange) {
		DateRange<Calendar> rangeNew = new DateRange<>(
				curr.withHourOfDay(0).withMinuteOfHour(0).toGregorianCalendar(),
				curr.withHourOfDay(23).withMinuteOfHour(59).toGregorianCalendar());
		return rangeNew.overlaps(visibleRange);
	}

	/**
	 * Joda numbers Monday as 1 and Sunday as 7, so Sunday is brought to 0 to match the
	 * availability bounds. A week that wraps is unrolled: for Friday (5) to Monday (1), the end
	 * becomes 8 and Sunday (0) becomes 7, which matches, while Wednesday (3) becomes 10, which
	 * does not.
	 */
	private boolean matchesWeekday(DateTime ts, WorkingHours availability) {
		int fromDay = availability.getFirstDayOfWeek();
		int toDay = availability.getLastDayOfWeek();

		// Sunday counts as day 0.
		int tsDay = ts.getDayOfWeek() == DateTimeConstants.SUNDAY ?
				0 :
				ts.getDayOfWeek();

		if (toDay < fromDay) toDay += DateTimeConstants.DAYS_PER_WEEK;
		if (tsDay < fromDay) tsDay += DateTimeConstants.DAYS_PER_WEEK;

		return tsDay >= fromDay && tsDay <= toDay;
	}

	/**
	 * Gives the distance from boundaryStart to start as a percent of d, rounded half up to two
	 * decimals; one hour into a ten-hour day gives 10.00. d must be longer than zero, since NaN or
	 * infinity makes BigDecimal.valueOf throw NumberFormatException.
	 */
	private double computeStartPercent(DateTime start, DateTime boundaryStart, Duration d) {
		return BigDecimal.valueOf((((double) start.getMillis() - boundaryStart.getMillis())
				/ d.getMillis()) * 100).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * Gives the length from start to end as a percent of d, rounded the same way as
	 * computeStartPercent.
	 */
	private double computeEndPercent(DateTime start, DateTime end, Duration d) {
		return BigDecimal.valueOf((((double) end.getMillis() - start.getMillis())
				/ d.getMillis()) * 100).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * Cuts width so left plus width does not pass 100: left 80 with width 40 gives 20, and left 10
	 * with width 30 stays 30.
	 */
	private double clampPercent(double left, double width) {
		return (left + width) > 100 ? (width - ((left + width) - 100)) : width;
	}

	/**
	 * The list for a key is created on its first item.
	 */
	private static void addToList(Map<String, List<ScheduleEvent>> to, String key, ScheduleEvent item) {
		if (to.containsKey(key)) {
			to.get(key).add(item);
		} else {
			List<ScheduleEvent> list = Lists.newArrayList();
			to.put(key, list);
			list.add(item);
		}
	}

	/**
	 * Lists from addition are appended to base, never replacing base's lists; new keys get fresh
	 * lists, so later appends do not reach addition.
	 */
	private static void mergeInto(Map<String, List<ScheduleEvent>> base, Map<String, List<ScheduleEvent>> addition) {
		for (Entry<String, List<ScheduleEvent>> entry : addition.entrySet()) {
			if (base.containsKey(entry.getKey())) {
				base.get(entry.getKey()).addAll(entry.getValue());
			} else {
				List<ScheduleEvent> list = Lists.newArrayList();
				base.put(entry.getKey(), list);
				list.addAll(entry.getValue());
			}
		}
	}

	/**
	 * Marks overlapping events and returns the number of overlapping events and of overlap groups.
	 */
	public static Pair<Integer, Integer> layoutOverlaps(List<ScheduleEvent> rawEvents) {
		// Walks start and end markers in TimeMarker.ORDER, keeping the open events and the sum of
		// their quantities. When a second event opens outside a group, both open events enter the
		// current block, and later concurrent starts join it. A block closes when no event is
		// open. For example, with capacity 1, A from 9 to 11 and B from 10 to 12 form block 0; the
		// quantity sum of 2 marks that block as exceeded, and (2, 1) is returned.
		if (CollectionUtils.isEmpty(rawEvents)) return Pair.of(0, 0);
		List<TimeMarker> markers = new ArrayList<>();
		// The sanitized list holds the same event objects, so the changes below reach the caller's
		// events.
		List<ScheduleEvent> events = sanitizeEvents(rawEvents);

		for (ScheduleEvent event : events) {
			// A zero-length event is stretched by one second so its end marker sorts after its
			// start.
			if (event.getStart().equals(event.getEnd())) {
				event.setEnd(new Timestamp(event.getEnd().getTime() + 1000));
			}
			markers.add(new TimeMarker(event, ConfigFlags.START));
			markers.add(new TimeMarker(event, ConfigFlags.END));
		}

		// The first event's capacity applies to the whole day, and at least one event must have an
		// end, or get(0) fails.
		int capacity = events.get(0).getCapacity();
		int currentOverlap = 0;
		int blocks = 0;
		int total = 0;

		boolean inGroup = false;
		Multimap<Integer, ScheduleEvent> rows =
				Multimaps.newListMultimap(new HashMap<>(), ArrayList::new);
		List<ScheduleEvent> rendered = new ArrayList<>();
		Set<Integer> exceeded = new HashSet<>();

		for (TimeMarker marker : TimeMarker.ORDER.immutableSortedCopy(markers)) {
			if (ConfigFlags.START == marker.getBoundary()) {
				rendered.add(marker.getEvent());
				if (rendered.size() > 1) {
					if (rendered.size() == 2 && !inGroup) {
						rows.put(blocks, rendered.get(0));
						total++;
						inGroup = true;
					}
					rows.put(blocks, marker.getEvent());
					total++;
				}
				currentOverlap += marker.getEvent().getQuantity();
				// Inside a group, exceeding capacity only marks the block, and all its events
				// become conflicts later. An event that exceeds capacity on its own is flagged as
				// conflict and over-capacity right away.
				if (currentOverlap > capacity) {
					if (inGroup) {
						exceeded.add(blocks);
					} else {
						marker.getEvent().setConflict(true);
						marker.getEvent().setOverCapacity(true);
					}
				}
			} else {
				currentOverlap -= marker.getEvent().getQuantity();
				rendered.remove(marker.getEvent());
				if (rendered.isEmpty() && inGroup) {
					blocks++;
					inGroup = false;
				}
			}
		}

		// Events of one block share the block index as group id and a span from the earliest start
		// to the latest end.
		for (Entry<Integer, Collection<ScheduleEvent>> block : rows.asMap().entrySet()) {
			int segment = block.getKey();
			DateRange<Timestamp> span = spanOf(block.getValue());

			for (ScheduleEvent event : block.getValue()) {
				event.setGrouped(true);
				event.setGroupId(String.valueOf(segment));
				event.setGroupSpan(span);
				if (exceeded.contains(segment)) {
					event.setConflict(true);
				}
			}
		}

		return Pair.of(total, blocks);
	}

	/**
	 * Folds through Clock.earliest and Clock.latest starting from null; blocks are never empty, so
	 * both ends are set.
	 */
	private static DateRange<Timestamp> spanOf(Collection<ScheduleEvent> events) {
		Timestamp minimum = null;
		Timestamp maximum = null;
		for (ScheduleEvent event : events) {
			minimum = Clock.earliest(minimum, event.getStart());
			maximum = Clock.latest(maximum, event.getEnd());
		}
		return DateRange.of(Optional.of(minimum), Optional.of(maximum));
	}

	/**
	 * Session summaries keep only TrainingBookings that pass SessionBookingFilter. Collecting them
	 * into a set sorted by TrainingBooking.ORDER leaves one of each group of bookings that compare
	 * equal. Access flags are looked up for the module ids of all TrainingBookings, filtered or
	 * not. The Iterables.transform and FluentIterable.transform results are lazy, so their
	 * functions run only when the Element reads them.
	 */
	public Element buildReport(List<ScheduleRow> rows,
	                           Multimap<ResourceKey, ScheduleEvent> sessions,
	                           TitleFormat patterns) {
		SessionState state = context.getState();
		Locale locale = context.getLocale();

		Set primaryDisciplines = state.getDisciplines(true);
		boolean hasDisciplines = !primaryDisciplines.isEmpty();

		Iterable sessionSummaries = Iterables.transform(
				FluentIterable.from(sessions.values())
						.filter(new SessionBookingFilter(this))
						.filter(TrainingBooking.class)
						.toSortedSet(TrainingBooking.ORDER),
				new BookingElementFunction(this, state, patterns, locale));

		ImmutableSet<String> courseIds = FluentIterable.from(sessions.values())
				.filter(TrainingBooking.class).transform(
						new BookingModuleIdFunction(this)).toSet();
		Map accessFlags = ApplicationDao.findByModuleIds(connection, courseIds);

		// Read once here and passed to every row function as allowCopy.
		boolean allowCopy = session.getSettings().getSessionSettings().isEnabled();

		Iterable disciplineSet =
				FluentIterable.from(primaryDisciplines).transform(
						new DisciplineElementFunction(this, state, patterns));
		DisplayOptions display = session.getSettings().getDisplayOptions();

		Iterable rowSummary = FluentIterable.from(rows)
				.transform(new RowElementFunction(this, patterns, accessFlags, display, allowCopy, locale));

		Element result = Element.objectOf(
				ConfigUtil.PRIMARY,
				ElementField.of(decodeString(3089, -2075), Element.of(display.isEnabled())),
				ElementField.of(decodeString(3094, -17887),
						Element.of(context.getPermissions().hasPermission(MenuPermission.MODULE_EDITOR))),
				ElementField.of(decodeString(3099, -26315), Element.of(hasDisciplines)),
				ElementField.of(decodeString(3093, 27034), Element.ofIterable(sessionSummaries)),
				ElementField.of(decodeString(3095, -26371), Element.ofIterable(disciplineSet)),
				ElementField.of(decodeString(3096, -4871), Element.ofIterable(rowSummary))
		);
		return result;
	}

	/**
	 * useSecondary picks ConfigUtil.SECONDARY instead of PRIMARY; each row goes through
	 * RowSummaryFunction, lazily.
	 */
	public Element buildReportList(boolean useSecondary, List<ScheduleRow> rows) {

		return Element.objectOf(
				useSecondary ? ConfigUtil.SECONDARY : ConfigUtil.PRIMARY,
				ElementField.of(decodeString(3097, -26389), Element.ofIterable(Iterables.transform(rows,
						new RowSummaryFunction(this))))
		);
	}


	/**
	 * Ids without a loaded profile are left out of the result. Each name is built from the first,
	 * middle and last name and the two ids, with the last two fields null.
	 */
	protected ImmutableMap<String, UserName> loadUserNames(UserDirectory directory, Collection<String> userIds) {
		Map<String, UserName> result = new HashMap<>();
		Map<String, UserProfile> users = directory.load(connection, userIds);
		if (userIds != null) {
			for (String id : userIds) {
				UserProfile user = users.get(id);
				if (user != null) {
					result.put(id, new BasicUserName(
							user.getFirstName(), user.getMiddleName(), user.getLastName(), user.getPid(),
							user.getId(), null, null));
				}
			}
		}
		return ImmutableMap.copyOf(result);
	}

	/**
	 * Only ids missing from facilityCache are fetched. Maps.uniqueIndex throws when two returned
	 * records share an id. The result is the cached subset for the requested ids, so ids without a
	 * record are absent. For example, with A cached and A and B requested, only B is loaded.
	 */
	public ImmutableMap<String, FilterRecord> loadFacilities(Collection<String> facilityIds) {
		List<FilterRecord> records = new FilterSource(connection).load(Sets.difference(
				Sets.newHashSet(facilityIds), facilityCache.keySet()));
		facilityCache.putAll(Maps.uniqueIndex(records, FilterRecord.TO_ID));
		return ImmutableMap.copyOf(Maps.filterKeys(
				facilityCache, Predicates.in(facilityIds)));
	}

	/**
	 * Same caching as loadFacilities: ids not yet cached are fetched by AssignmentDao, and the
	 * requested ones present in the cache are returned.
	 */
	public ImmutableMap<String, ResourceAssignment> loadTrainingResources(
			Collection<String> resourceIds) {
		Map<String, ResourceAssignment> records = new AssignmentDao(connection).load(
				Sets.difference(Sets.newHashSet(resourceIds), resourceCache.keySet()));
		resourceCache.putAll(records);
		return ImmutableMap.copyOf(Maps.filterKeys(
				resourceCache, Predicates.in(resourceIds)));
	}

	/**
	 * Keys are grouped by type, and each group's names or records are loaded in one batch. Label
	 * and permitted are then set on every key in place. Every facility and resource key must
	 * resolve to a record, since the records are used without a null check.
	 */
	protected void buildReportHeaders(UserDirectory directory,
	                                  NameFormat nameFormat,
	                                  Collection<ResourceKey> keys,
	                                  TitleFormat patterns) throws AssertionError {
		if (keys.isEmpty()) return;

		Multimap<ResourceType, String> byType =
				Multimaps.transformValues(Multimaps.index(keys, ResourceKey.TO_TYPE),
						ResourceKey.TO_ID);

		Map<String, UserName> instructorNames =
				loadUserNames(directory, byType.get(ResourceType.INSTRUCTOR));
		Map<String, FilterRecord> facilities =
				loadFacilities(byType.get(ResourceType.FACILITY));
		Map<String, ResourceAssignment> trainingResources =
				loadTrainingResources(byType.get(ResourceType.TRAINING_RESOURCE));

		Set<String> trainingCenterIds;

		// The training-center lookup is skipped when there are no facility or resource records to
		// check.
		if (facilities.isEmpty() && trainingResources.isEmpty()) {
			trainingCenterIds = Collections.emptySet();
		} else {
			trainingCenterIds =
					objectPool.getPermittedIds(ObjectType.TRAINING_CENTER);
		}

		Set<String> instructorIds;

		if (instructorNames.isEmpty()) {
			instructorIds = Collections.emptySet();
		} else {
			// Instructor permission comes from the VISIBLE_USER object type, filtering the ids
			// that have loaded names.
			instructorIds = objectPool.filterPermitted(
					instructorNames.keySet(),
					Functions.identity(),
					ObjectType.VISIBLE_USER,
					new HashSet());
		}

		for (ResourceKey key : keys) {
			String label;
			boolean permitted;

			switch (key.getType()) {
				case INSTRUCTOR: {
					UserName name = instructorNames.get(key.getId());
					label = nameFormat.formatNameAndPid(name);
					permitted = instructorIds.contains(key.getId());
					break;
				}
				case FACILITY: {
					FilterRecord record = facilities.get(key.getId());
					label = record.getName();
					permitted = trainingCenterIds.contains(record.getTrainingCenterId());
					break;
				}
				case TRAINING_RESOURCE: {
					ResourceAssignment resource = trainingResources.get(key.getId());
					// With no title format the raw resource name is the label.
					label = patterns == null
							? resource.getName()
							: patterns.format(new AttributeValue(resource.getName(), resource.getLabelKey()));
					permitted = trainingCenterIds.contains(resource.getTrainingCenterId());
					break;
				}
				default:
					// Any key type outside the three handled kinds stops header building with an
					// AssertionError.
					throw new AssertionError(decodeString(3090, -18023));
			}

			key.setPermitted(permitted);
			key.setLabel(label);
		}
	}

	/**
	 * False for an empty iterable; otherwise true as soon as one row passes RowHasEventsPredicate.
	 */
	public boolean hasAnyRows(Iterable<ScheduleRow> rows) {
		return Iterables.any(rows, new RowHasEventsPredicate(this));
	}

	/**
	 * Changes and returns the given list, which must be modifiable. existingKeys is taken once
	 * before adding, so a key listed twice in keys and missing from rows is added twice.
	 */
	public List<ScheduleRow> addMissingRows(List<ScheduleRow> rows, Iterable<ResourceKey> keys) {
		ImmutableSet<ResourceKey> existingKeys =
				FluentIterable.from(rows).transform(ScheduleRow.TO_KEY).toSet();
		for (ResourceKey key : Iterables.filter(keys, Predicates.not(Predicates.in(existingKeys)))) {
			rows.add(new ScheduleRow(key, ImmutableList.of(), 0));
		}
		return rows;
	}

	/**
	 * Events without an end are dropped from the new list. Events without a start get one a second
	 * before their end, set on the original objects.
	 */
	private static List<ScheduleEvent> sanitizeEvents(Collection<ScheduleEvent> events) {
		List<ScheduleEvent> sanitized = events.stream().filter(ScheduleBuilder::hasEnd).collect(Collectors.toList());
		sanitized.stream().filter(ScheduleBuilder::hasNoStart).forEach(ScheduleBuilder::shiftStartBeforeEnd);
		return sanitized;
	}

	private static void shiftStartBeforeEnd(ScheduleEvent e) {
		e.setStart(new Timestamp(e.getEnd().getTime() - 1000));
	}

	private static boolean hasNoStart(ScheduleEvent e) {
		return e.getStart() == null;
	}

	private static boolean hasEnd(ScheduleEvent e) {
		return e.getEnd() != null;
	}

	/**
	 * Package-level static accessors give other code in this package the builder's private
	 * context, session, connection and zone.
	 */
	static UserSession contextOf(ScheduleBuilder builder) {
		return builder.context;
	}

	static ContextManager sessionOf(ScheduleBuilder builder) {
		return builder.session;
	}

	static Connection connectionOf(ScheduleBuilder builder) {
		return builder.connection;
	}

	static TimeZone timeZoneOf(ScheduleBuilder builder) {
		return builder.timeZone;
	}

	/**
	 * Filled once by the static initializer; decodeString reads entries by index.
	 */
	private static final String[] encodedStrings;
	/**
	 * Filled lazily by decodeString, one entry per index, on first request.
	 */
	private static final String[] decodedStrings;

	static {
		// Decrypts the string table read by decodeString.
		String[] cache = new String[11];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		int chunkLength = 18;
		int position = -1;
		int key = 210;
		boolean lastBlob = false;
		while (true) {
			position++;
			char[] chars = blob.substring(position, position + chunkLength).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
					case 0: mask = 75; break;
					case 1: mask = 22; break;
					case 2: mask = 176; break;
					case 3: mask = 224; break;
					case 4: mask = 254; break;
					case 5: mask = 113; break;
					default: mask = 161; break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			cache[count++] = new String(chars).intern();
			if ((position += chunkLength) < blobLength) {
				chunkLength = blob.charAt(position);
				continue;
			}
			if (lastBlob) {
				break;
			}
			lastBlob = true;
			blob = "";
			blobLength = "".length();
			chunkLength = 6;
			position = -1;
			key = 234;
		}

		encodedStrings = cache;
		decodedStrings = new String[11];
	}

	/**
	 * The id is turned into a table index by XOR with 0xC11. The first request for an index works
	 * out the text and stores it, and later calls return the stored, interned string. The first
	 * character's low byte picks a base key from the switch. The seed's low and high bytes, minus
	 * that key, seed separate rolling keys for even and odd positions.
	 */
	private static String decodeString(int id, int seed) {
		int index = (id ^ 0xc11) & 0xffff;

		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			int key;
			switch (chars[0] & 0xff) {
				case 0: key = 126; break;
				case 1: key = 41; break;
				case 2: key = 35; break;
				case 3: key = 167; break;
				case 4: key = 253; break;
				case 5: key = 180; break;
				case 6: key = 214; break;
				case 7: key = 141; break;
				case 8: key = 225; break;
				case 9: key = 111; break;
				case 10: key = 206; break;
				case 11: key = 71; break;
				case 12: key = 254; break;
				case 13: key = 152; break;
				case 14: key = 250; break;
				case 15: key = 146; break;
				case 16: key = 0; break;
				case 17: key = 179; break;
				case 18: key = 134; break;
				case 19: key = 223; break;
				case 20: key = 172; break;
				case 21: key = 5; break;
				case 22: key = 11; break;
				case 23: key = 216; break;
				case 24: key = 12; break;
				case 25: key = 92; break;
				case 26: key = 78; break;
				case 27: key = 166; break;
				case 28: key = 90; break;
				case 29: key = 95; break;
				case 30: key = 255; break;
				case 31: key = 202; break;
				case 32: key = 91; break;
				case 33: key = 186; break;
				case 34: key = 61; break;
				case 35: key = 116; break;
				case 36: key = 52; break;
				case 37: key = 1; break;
				case 38: key = 122; break;
				case 39: key = 252; break;
				case 40: key = 135; break;
				case 41: key = 114; break;
				case 42: key = 75; break;
				case 43: key = 72; break;
				case 44: key = 93; break;
				case 45: key = 47; break;
				case 46: key = 192; break;
				case 47: key = 200; break;
				case 48: key = 201; break;
				case 49: key = 38; break;
				case 50: key = 119; break;
				case 51: key = 210; break;
				case 52: key = 51; break;
				case 53: key = 189; break;
				case 54: key = 139; break;
				case 55: key = 87; break;
				case 56: key = 219; break;
				case 57: key = 234; break;
				case 58: key = 27; break;
				case 59: key = 181; break;
				case 60: key = 49; break;
				case 61: key = 16; break;
				case 62: key = 197; break;
				case 63: key = 56; break;
				case 64: key = 132; break;
				case 65: key = 150; break;
				case 66: key = 157; break;
				case 67: key = 86; break;
				case 68: key = 23; break;
				case 69: key = 77; break;
				case 70: key = 133; break;
				case 71: key = 230; break;
				case 72: key = 117; break;
				case 73: key = 191; break;
				case 74: key = 31; break;
				case 75: key = 207; break;
				case 76: key = 138; break;
				case 77: key = 203; break;
				case 78: key = 26; break;
				case 79: key = 21; break;
				case 80: key = 42; break;
				case 81: key = 54; break;
				case 82: key = 140; break;
				case 83: key = 245; break;
				case 84: key = 79; break;
				case 85: key = 80; break;
				case 86: key = 9; break;
				case 87: key = 154; break;
				case 88: key = 187; break;
				case 89: key = 145; break;
				case 90: key = 211; break;
				case 91: key = 33; break;
				case 92: key = 55; break;
				case 93: key = 213; break;
				case 94: key = 39; break;
				case 95: key = 231; break;
				case 96: key = 178; break;
				case 97: key = 174; break;
				case 98: key = 70; break;
				case 99: key = 3; break;
				case 100: key = 194; break;
				case 101: key = 199; break;
				case 102: key = 163; break;
				case 103: key = 25; break;
				case 104: key = 28; break;
				case 105: key = 175; break;
				case 106: key = 173; break;
				case 107: key = 248; break;
				case 108: key = 215; break;
				case 109: key = 60; break;
				case 110: key = 153; break;
				case 111: key = 30; break;
				case 112: key = 176; break;
				case 113: key = 108; break;
				case 114: key = 148; break;
				case 115: key = 237; break;
				case 116: key = 36; break;
				case 117: key = 196; break;
				case 118: key = 68; break;
				case 119: key = 243; break;
				case 120: key = 120; break;
				case 121: key = 76; break;
				case 122: key = 129; break;
				case 123: key = 32; break;
				case 124: key = 147; break;
				case 125: key = 118; break;
				case 126: key = 18; break;
				case 127: key = 67; break;
				case 128: key = 2; break;
				case 129: key = 96; break;
				case 130: key = 221; break;
				case 131: key = 69; break;
				case 132: key = 48; break;
				case 133: key = 8; break;
				case 134: key = 164; break;
				case 135: key = 19; break;
				case 136: key = 57; break;
				case 137: key = 106; break;
				case 138: key = 81; break;
				case 139: key = 115; break;
				case 140: key = 110; break;
				case 141: key = 193; break;
				case 142: key = 159; break;
				case 143: key = 137; break;
				case 144: key = 6; break;
				case 145: key = 160; break;
				case 146: key = 43; break;
				case 147: key = 7; break;
				case 148: key = 218; break;
				case 149: key = 236; break;
				case 150: key = 107; break;
				case 151: key = 83; break;
				case 152: key = 104; break;
				case 153: key = 88; break;
				case 154: key = 204; break;
				case 155: key = 13; break;
				case 156: key = 161; break;
				case 157: key = 63; break;
				case 158: key = 169; break;
				case 159: key = 183; break;
				case 160: key = 105; break;
				case 161: key = 112; break;
				case 162: key = 151; break;
				case 163: key = 232; break;
				case 164: key = 20; break;
				case 165: key = 66; break;
				case 166: key = 127; break;
				case 167: key = 103; break;
				case 168: key = 121; break;
				case 169: key = 85; break;
				case 170: key = 84; break;
				case 171: key = 198; break;
				case 172: key = 171; break;
				case 173: key = 229; break;
				case 174: key = 144; break;
				case 175: key = 50; break;
				case 176: key = 34; break;
				case 177: key = 102; break;
				case 178: key = 100; break;
				case 179: key = 195; break;
				case 180: key = 149; break;
				case 181: key = 165; break;
				case 182: key = 249; break;
				case 183: key = 65; break;
				case 184: key = 228; break;
				case 185: key = 158; break;
				case 186: key = 208; break;
				case 187: key = 113; break;
				case 188: key = 162; break;
				case 189: key = 62; break;
				case 190: key = 4; break;
				case 191: key = 242; break;
				case 192: key = 239; break;
				case 193: key = 22; break;
				case 194: key = 184; break;
				case 195: key = 58; break;
				case 196: key = 124; break;
				case 197: key = 182; break;
				case 198: key = 240; break;
				case 199: key = 82; break;
				case 200: key = 143; break;
				case 201: key = 246; break;
				case 202: key = 74; break;
				case 203: key = 220; break;
				case 204: key = 131; break;
				case 205: key = 10; break;
				case 206: key = 238; break;
				case 207: key = 37; break;
				case 208: key = 235; break;
				case 209: key = 241; break;
				case 210: key = 209; break;
				case 211: key = 136; break;
				case 212: key = 233; break;
				case 213: key = 45; break;
				case 214: key = 128; break;
				case 215: key = 188; break;
				case 216: key = 185; break;
				case 217: key = 177; break;
				case 218: key = 142; break;
				case 219: key = 155; break;
				case 220: key = 53; break;
				case 221: key = 109; break;
				case 222: key = 64; break;
				case 223: key = 244; break;
				case 224: key = 44; break;
				case 225: key = 89; break;
				case 226: key = 101; break;
				case 227: key = 224; break;
				case 228: key = 251; break;
				case 229: key = 17; break;
				case 230: key = 14; break;
				case 231: key = 40; break;
				case 232: key = 226; break;
				case 233: key = 98; break;
				case 234: key = 99; break;
				case 235: key = 156; break;
				case 236: key = 222; break;
				case 237: key = 59; break;
				case 238: key = 212; break;
				case 239: key = 29; break;
				case 240: key = 46; break;
				case 241: key = 168; break;
				case 242: key = 94; break;
				case 243: key = 125; break;
				case 244: key = 73; break;
				case 245: key = 217; break;
				case 246: key = 123; break;
				case 247: key = 15; break;
				case 248: key = 170; break;
				case 249: key = 24; break;
				case 250: key = 190; break;
				case 251: key = 247; break;
				case 252: key = 130; break;
				case 253: key = 97; break;
				case 254: key = 205; break;
				default: key = 227; break;
			}

			// Brings the difference into 0 to 255 by adding 256 when it is negative.
			int evenKey = (seed & 0xff) - key;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - key;
			if (oddKey < 0) {
				oddKey += 256;
			}

			// After each character is processed, its position's key is rotated right by three bits
			// within a byte and mixed with the result, so each output depends on the earlier ones
			// of the same parity.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}

			decodedStrings[index] = new String(chars).intern();
		}

		return decodedStrings[index];
	}

}
