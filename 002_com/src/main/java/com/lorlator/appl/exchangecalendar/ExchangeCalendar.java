package com.lorlator.appl.exchangecalendar;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Table;
import com.lorlator.database.StringParam;
import com.lorlator.database.QueryExecutor;
import com.lorlator.hierarchy.Clock;
import com.lorlator.graph.ParamType;
import com.lorlator.adapters.password.CustomPasswordAlgorithm;
import com.lorlator.appl.scheduling.agenda.AgendaEntry;
import com.lorlator.appl.scheduling.agenda.ResourceAgendaEntry;
import com.lorlator.appl.scheduling.schedule.BusyStatusType;
import com.lorlator.appl.ah.schedule.ScheduleEvent;
import com.lorlator.appl.resourcedata.ResourceItem;
import com.lorlator.appl.facility.Facility;
import com.lorlator.appl.calendar.CalendarPermissions;
import com.lorlator.appl.calendar.EventMarker;
import com.lorlator.appl.calendar.ExchangeEvent;
import com.lorlator.appl.calendar.ResourceBooking;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.DateRange;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;

import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.availability.AvailabilityData;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.enumeration.misc.IdFormat;
import microsoft.exchange.webservices.data.core.enumeration.misc.error.ServiceError;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.enumeration.property.LegacyFreeBusyStatus;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.search.LogicalOperator;
import microsoft.exchange.webservices.data.core.enumeration.service.ConflictResolutionMode;
import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode;
import microsoft.exchange.webservices.data.core.enumeration.service.MessageDisposition;
import microsoft.exchange.webservices.data.core.enumeration.service.SendCancellationsMode;
import microsoft.exchange.webservices.data.core.enumeration.service.SendInvitationsMode;
import microsoft.exchange.webservices.data.core.enumeration.service.SendInvitationsOrCancellationsMode;
import microsoft.exchange.webservices.data.core.enumeration.service.calendar.AffectedTaskOccurrence;
import microsoft.exchange.webservices.data.core.enumeration.service.error.ServiceErrorHandling;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.response.AttendeeAvailability;
import microsoft.exchange.webservices.data.core.response.ConvertIdResponse;
import microsoft.exchange.webservices.data.core.response.FindItemResponse;
import microsoft.exchange.webservices.data.core.response.GetItemResponse;
import microsoft.exchange.webservices.data.core.response.ServiceResponseCollection;
import microsoft.exchange.webservices.data.core.service.folder.CalendarFolder;
import microsoft.exchange.webservices.data.core.service.item.Appointment;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.schema.AppointmentSchema;
import microsoft.exchange.webservices.data.credential.WebCredentials;
import microsoft.exchange.webservices.data.misc.availability.AttendeeInfo;
import microsoft.exchange.webservices.data.misc.availability.TimeWindow;
import microsoft.exchange.webservices.data.misc.id.AlternateId;
import microsoft.exchange.webservices.data.property.complex.Attendee;
import microsoft.exchange.webservices.data.property.complex.AttendeeCollection;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.complex.Mailbox;
import microsoft.exchange.webservices.data.property.complex.MessageBody;
import microsoft.exchange.webservices.data.property.complex.availability.CalendarEvent;
import microsoft.exchange.webservices.data.property.definition.ExtendedPropertyDefinition;
import microsoft.exchange.webservices.data.search.FindItemsResults;
import microsoft.exchange.webservices.data.search.ItemView;
import microsoft.exchange.webservices.data.search.filter.SearchFilter;

import org.apache.commons.lang.StringUtils;

public class ExchangeCalendar {

	private static final int PAGE_SIZE = 1000;

	private static final Function<String, AttendeeInfo> mailboxToAttendee;

	public final CalendarSettings config;

	protected ExchangeService service;

	public static final Function<Appointment, Item> appointmentToItem;

	public static final Function<CalendarSettings, ExchangeCalendar> exchangeFactory;

	public static final Function<ExchangeCalendar, String> serviceName;

	private static final Function<CalendarEntry, Pair<String, String>> keyOf;

	public ExchangeCalendar(CalendarSettings config) {
		this.config = config;
	}

	private ExchangeService createService() throws URISyntaxException {
		ExchangeService service = new ExchangeService(ExchangeVersion.valueOf(config.getVersion()));
		service.setCredentials(new WebCredentials(
				config.getUsername(),
				CustomPasswordAlgorithm.decrypt(((ExchangeSettings) config).getEncryptedPassword())
		));
		service.setUrl(new URI(
				config.getUrl()
		));
		return service;
	}

	public boolean isWithinWindow(final Timestamp eventStart, final Timestamp eventEnd, final Timestamp windowStart, final Timestamp windowEnd) throws ServiceLocalException {
		if (eventStart.before(windowStart) && eventEnd.after(windowStart) && eventEnd.before(windowEnd)) {
			return true;
		} else if ((eventStart.compareTo(windowStart) >= 0) && (eventEnd
				.compareTo(windowEnd) <= 0)) {
			return true;
		} else if (eventStart.after(windowStart) && eventStart.before(windowEnd) && eventEnd
				.after(windowEnd)) {
			return true;
		} else {
			if ((eventStart.compareTo(windowStart) <= 0) && (eventEnd
					.compareTo(windowEnd) >= 0)) {
				return true;
			} else {
				return false;
			}
		}
	}

	public boolean isPrimaryEmail(String userEmail, Connection connection) {

		if (!Validate.isEmail(userEmail)) {
			return false;
		}
		StringBuilder sql = new StringBuilder();
		sql.append(lookupString(16665, -584))
				.append(lookupString(16661, 21948))
				.append(lookupString(16657, -16418))
				.append(lookupString(16646, 4876));
		Integer rowCount = QueryExecutor.queryInteger(
				lookupString(16660, 6378), connection, sql.toString(), ParamType.INTEGER,
				new StringParam(userEmail),
				new StringParam(config.getId())
		);
		return ((rowCount != null) && (rowCount > 0));
	}

	public boolean isSecondaryEmail(String userEmail, Connection connection) {
		if (!Validate.isEmail(userEmail)) {
			return false;
		}
		StringBuilder sql = new StringBuilder();
		sql.append(lookupString(16665, -584))
				.append(lookupString(16659, 25886))
				.append(lookupString(16671, -23746))
				.append(lookupString(16670, 4514));
		Integer rowCount = QueryExecutor.queryInteger(
				lookupString(16648, -28517), connection, sql.toString(), ParamType.INTEGER,
				new StringParam(userEmail),
				new StringParam(config.getId())
		);
		return ((rowCount != null) && (rowCount > 0));
	}

	public boolean isAliasEmail(String userEmail, Connection connection) {
		if (!Validate.isEmail(userEmail)) {
			return false;
		}
		StringBuilder sql = new StringBuilder();
		sql.append(lookupString(16665, -584))
				.append(lookupString(16645, -26571))
				.append(lookupString(16663, -25868));
		Integer rowCount = QueryExecutor.queryInteger(
				lookupString(16664, -15489), connection, sql.toString(), ParamType.INTEGER,
				new StringParam(userEmail),
				new StringParam(config.getId())
		);
		return ((rowCount != null) && (rowCount > 0));
	}

	public static boolean isEnabled(final ContextManager context) {
		return context.getSettings().getCalendarConfig().isEnabled();
	}

	public static boolean canSync(final ContextManager context, final User user) {
		if (!isEnabled(context)) {
			return false;
		} else if (Validate.isBlank(user.getEmail())) {
			return false;
		} else if (Validate.isBlank(user.getUserId())) {
			return false;
		}
		return true;
	}

	public void bindCalendar() throws Exception {
		CalendarFolder.bind(getService(), WellKnownFolderName.Calendar);
	}

	public List<Pair<CalendarEntry, Appointment>> createAppointments(final Connection connection, final ContextManager context, final List<CalendarEntry> events) throws Exception {
		Multimap<String, Item> appointments = ArrayListMultimap.create();
		List<Pair<CalendarEntry, Appointment>> out = new ArrayList<Pair<CalendarEntry, Appointment>>();
		for (CalendarEntry event : events) {
			String schoolEmail = event.getMailbox();
			Appointment appointment = event.applyTo(new Appointment(getService()), true);
			appointments.put(schoolEmail, appointment);
			out.add(new Pair<CalendarEntry, Appointment>(event, appointment));
		}
		for (String schoolEmail : appointments.keySet()) {
			getService().createItems(appointments.get(schoolEmail), new FolderId(WellKnownFolderName.Calendar, new Mailbox(schoolEmail)), MessageDisposition.SendAndSaveCopy, SendInvitationsMode.SendToAllAndSaveCopy);
		}
		return out;
	}

	public boolean containsAttendee(AttendeeCollection attendees, String email) {
		for (int i = 0; i < attendees.getCount(); ++i) {
			Attendee attendee = attendees.getPropertyAtIndex(i);
			if (attendee.getAddress().equals(email)) {
				return true;
			}
		}
		return false;
	}

	protected Map<Pair<String, String>, Appointment> findAppointments(final List<Pair<String, String>> mailboxes) throws Exception {
		Map<Pair<String, String>, Appointment> out = new HashMap<Pair<String, String>, Appointment>();
		ExtendedPropertyDefinition identifier = ExchangeEvent.identifierProperty();
		List<FolderId> folders = new ArrayList<FolderId>();
		SearchFilter.SearchFilterCollection searchFilter = new SearchFilter.SearchFilterCollection(LogicalOperator.Or);
		for (Pair<String, String> strings : mailboxes) {
			out.put(strings, null);
			folders.add(new FolderId(WellKnownFolderName.Calendar, new Mailbox(strings.getFirst())));
			searchFilter.add(new SearchFilter.IsEqualTo(identifier, strings.getSecond()));
		}
		ItemView view = new ItemView(PAGE_SIZE);
		view.setPropertySet(new PropertySet(identifier));
		view.setOffset(0);
		long t1 = System.currentTimeMillis();
		ServiceResponseCollection responses = getService().findItems(folders, searchFilter, null, view, null, ServiceErrorHandling.ReturnErrors);
		try {
			LoggerFactory.getLogger().debug(lookupString(16656, 19880) + (System.currentTimeMillis() - t1) + lookupString(16649, 21084));
			if (folders.size() != responses.getCount()) {
				throw new RuntimeException(lookupString(16647, 16304));
			}
		} catch (Exception e) {
			throw passThrough(e);
		}
		for (int i = 0; i < folders.size(); ++i) {
			FindItemResponse response = (FindItemResponse) responses.getResponseAtIndex(i);
			List<Item> items;
			try {
				if (response.getErrorCode() == ServiceError.NoError) {
					FindItemsResults findResults;
					findResults = response.getResults();
					items = new ArrayList<Item>();
					items.addAll(findResults.getItems());
					while (findResults.isMoreAvailable()) {
						view.setOffset(findResults.getNextPageOffset());
						findResults = getService().findItems(folders.get(i), searchFilter, view);
						items.addAll(findResults.getItems());
					}
					for (Item item : items) {
						Pair<String, String> key = Pair.of(
								folders.get(i).getMailbox().getAddress(),
								(String) item.getExtendedProperties().getPropertyAtIndex(0).getValue()
						);
						if ((item instanceof Appointment) && out.containsKey(key)) {
							out.put(key, (Appointment) item);
						}
					}
				} else {
					LoggerFactory.getLogger().log(LogLevel.WARNING, lookupString(16667, -7040) + folders.get(i).getMailbox().getAddress() + lookupString(16662, 307) + response.getErrorCode().name() + " " + response.getErrorMessage());
				}
			} catch (Exception e) {
				throw passThrough(e);
			}
		}
		return out;
	}

	public List<String> deleteAppointments(final Connection connection, final ContextManager context, final List<CalendarEntry> calendarEntries) throws Exception {
		Map<Pair<String, String>, Appointment> appointments = findAppointments(Lists.transform(calendarEntries, keyOf));
		List<String> identifiers = Lists.newArrayList();
		List<ItemId> itemIds = new ArrayList<ItemId>();
		for (Appointment appointment : appointments.values()) {
			try {
				if (appointment != null) {
					itemIds.add(appointment.getId());
					identifiers.add(ExchangeEvent.identifierOf(appointment));
				}
			} catch (Exception e) {
				throw passThrough(e);
			}
		}
		if (!itemIds.isEmpty()) {
			long t1 = System.currentTimeMillis();
			getService().deleteItems(
					itemIds,
					DeleteMode.HardDelete,
					SendCancellationsMode.SendToAllAndSaveCopy,
					AffectedTaskOccurrence.SpecifiedOccurrenceOnly
			);
			LoggerFactory.getLogger().debug(lookupString(16658, -20332) + itemIds.size() + lookupString(16666, -5619) + (System.currentTimeMillis() - t1) + lookupString(16649, 21084));
		}
		return identifiers;
	}

	public void updateAppointments(final Connection connection, final ContextManager context, final List<CalendarEntry> events) throws Exception {
		Map<Pair<String, String>, Appointment> appointments = findAppointments(Lists.transform(events, keyOf));
		Multimap<String, Item> updates = ArrayListMultimap.create();
		for (CalendarEntry event : events) {
			Appointment appointment = appointments.get(keyOf.apply(event));
			if (appointment != null) {
				appointment = event.applyTo(appointment, false);
				updates.put(event.getMailbox(), appointment);
			}
		}
		try {
			if (updates.isEmpty()) {
				return;
			} for (String mailbox : updates.keySet()) {
				long t1 = System.currentTimeMillis();
				getService().updateItems(
						updates.get(mailbox),
						new FolderId(WellKnownFolderName.Calendar, new Mailbox(mailbox)),
						ConflictResolutionMode.AutoResolve,
						MessageDisposition.SendAndSaveCopy,
						SendInvitationsOrCancellationsMode.SendToAllAndSaveCopy
				);
				LoggerFactory.getLogger().debug(lookupString(16668, -19071) + updates.get(mailbox).size() + lookupString(16666, -5619) + (System.currentTimeMillis() - t1) + lookupString(16642, 31640) + mailbox);
			}
		} catch (Exception e) {
			throw passThrough(e);
		}
	}

	public <T> ListMultimap<String, T> collectEvents(final Table<String, String, Function<ExchangeEvent, T>> extractors, final Timestamp windowStart, final Timestamp windowEnd) {
		ListMultimap<String, T> out = ArrayListMultimap.create();
		for (final Map.Entry<String, ExchangeEvent> secondaryEntry : fetchEvents(new ArrayList<String>(extractors.rowKeySet()), windowStart, windowEnd).entries()) {
			final String email = secondaryEntry.getKey();
			final ExchangeEvent secondary = secondaryEntry.getValue();
			for (final Map.Entry<String, Function<ExchangeEvent, T>> rowEntry : extractors.row(email).entrySet()) {
				final T results = rowEntry.getValue().apply(secondary);
				if (results != null) {
					out.put(rowEntry.getKey(), results);
				}
			}
		}
		return out;
	}

	Multimap<String, ExchangeEvent> fetchEvents(final List<String> datasources, final Timestamp windowStart, final Timestamp windowEnd) {
		try {
			long t1 = System.currentTimeMillis();
			Multimap<String, ExchangeEvent> secondaries = loadAvailability(datasources, windowStart, windowEnd);
			LoggerFactory.getLogger().debug(lookupString(16641, 4388) + secondaries.values().size() + lookupString(16669, -23294) + (System.currentTimeMillis() - t1) + lookupString(16640, -30111) + StringUtils.join(datasources, lookupString(16643, -7577)));
			return Multimaps.filterValues(secondaries, Predicates.and(ExchangeEvent.acceptedFilter(), ExchangeEvent.validFilter()));
		} catch (Exception e) {
			LoggerFactory.getLogger().log(LogLevel.WARNING, e.getMessage());
			return ArrayListMultimap.create();
		}
	}

	protected Multimap<String, ExchangeEvent> loadAvailability(final List<String> schoolEmails, final Timestamp start, final Timestamp end) throws Exception {
		DateRange<Timestamp> dateRange = new DateRange<Timestamp>(Clock.fromDate(start), Clock.fromDate(end));
		ServiceResponseCollection<AttendeeAvailability> availabilities = getService().getUserAvailability(
				Lists.transform(schoolEmails, mailboxToAttendee),
				new TimeWindow(start, Clock.addDays(end, 1)),
				AvailabilityData.FreeBusy
		).getAttendeesAvailability();
		Multimap<String, ExchangeEvent> oldEvents = ArrayListMultimap.create();
		Map<AlternateId, CalendarEvent> additionalEvents = Maps.newLinkedHashMap();
		for (int i = 0; i < schoolEmails.size(); i++) {
			for (CalendarEvent event : availabilities.getResponseAtIndex(i).getCalendarEvents()) {
				try {
					if (StringUtils.isNotEmpty(event.getDetails().getStoreId())) {
						additionalEvents.put(
								new AlternateId(
										IdFormat.HexEntryId,
										event.getDetails().getStoreId(),
										schoolEmails.get(i)
								),
								event
						);
					} else {
						oldEvents.put(
								schoolEmails.get(i),
								new ExchangeEvent(null, event)
						);
					}
				} catch (Exception e) {
					throw passThrough(e);
				}
			} }
		if (! additionalEvents.keySet().isEmpty()) {
			List<ItemId> ewsIds = convertIds(additionalEvents.keySet(), IdFormat.EwsId);
			ServiceResponseCollection<GetItemResponse> ewsResponses = getService().bindToItems(
					ewsIds,
					new PropertySet(BasePropertySet.IdOnly)
			);
			List<AlternateId> alternateIds = Lists.newArrayList(additionalEvents.keySet());
			List<Item> appointments = Lists.newArrayList();
			for (int i = 0; i < alternateIds.size(); ++i) {
				Item item = ewsResponses.getResponseAtIndex(i).getItem();
				AlternateId alternateId = alternateIds.get(i);
				appointments.add(item);
				oldEvents.put(alternateId.getMailbox(), new ExchangeEvent(item, additionalEvents.get(alternateId)));
			}
			loadProperties(appointments);
		}
		return Multimaps.filterValues(oldEvents, new WindowFilter(this, dateRange));
	}

	private List<ItemId> convertIds(final Iterable<AlternateId> ids, final IdFormat format) throws URISyntaxException, Exception {
		List<ItemId> itemIds = new ArrayList<ItemId>();
		for (ConvertIdResponse response : getService().convertIds(
				Lists.transform(Lists.newArrayList(ids), new AlternateIdConverter(this)),
				format
		)) {
			itemIds.add(new ItemId(((AlternateId) response.getConvertedId()).getUniqueId()));
		}
		return itemIds;
	}

	private void loadProperties(final Iterable<Item> events) throws Exception {
		PropertySet properties = new PropertySet(
				BasePropertySet.FirstClassProperties,
				AppointmentSchema.StartTimeZone,
				AppointmentSchema.EndTimeZone,
				ExchangeEvent.identifierProperty()
		);
		properties.setRequestedBodyType(BodyType.Text);
		getService().loadPropertiesForItems(events, properties);
	}

	public ExchangeService getService() throws URISyntaxException {
		if (service == null) {
			service = createService();
		}
		return service;
	}

	public static Function<ExchangeEvent, EventMarker> nameFunction(final String uid) {
		return new EventMarkerFunction(uid);
	}

	public static Function<ExchangeEvent, ScheduleEvent> bundleNameFunction(final ResourceBundle bundle, final boolean translate, final String prefix) {
		return new ScheduleEventFunction(prefix, bundle, translate);
	}

	public static Function<ExchangeEvent, AgendaEntry> bundleKeyFunction(final ResourceBundle bundle, final boolean translate, final String prefix) {
		return new AgendaEntryFunction(prefix, bundle, translate);
	}

	public static Function<ExchangeEvent, ResourceBooking> facilityBookingFunction(final CalendarPermissions permissions, final String schoolEmail, final Facility model) {
		return new FacilityBookingFunction(permissions, model, schoolEmail);
	}

	public static Function<ExchangeEvent, ResourceBooking> resourceBookingFunction(final CalendarPermissions permissions, final String schoolEmail, final ResourceItem model) {
		return new ResourceBookingFunction(permissions, model, schoolEmail);
	}

	private static Pair<Calendar, Calendar> toCalendarPair(final DateRange<Timestamp> range, final CalendarFactory calendarFactory) {
		Calendar startTimestamp = calendarFactory.get();
		startTimestamp.setTime(range.start.get());
		Calendar endTimestamp = calendarFactory.get();
		endTimestamp.setTime(range.end.get());
		return new Pair<Calendar, Calendar>(startTimestamp, endTimestamp);
	}

	public static Function<ExchangeEvent, ScheduleEvent> resourceNameFunction(final ResourceBundle bundle, final boolean translate, final ResourceItem model) {
		return new ResourceScheduleEventFunction(model, bundle, translate);
	}

	static String statusLabel(final ResourceBundle bundle, final boolean translate, final LegacyFreeBusyStatus freeBusyStatus, final String prefix) {
		BusyStatusType type = BusyStatusType.fromStatus(freeBusyStatus);
		return translate ? bundle.getString(type.getBundleKey()) : prefix;
	}

	public static Function<ExchangeEvent, ResourceAgendaEntry> resourceKeyFunction(final ResourceBundle bundle, final boolean translate, final ResourceItem model) {
		return new ResourceAgendaEntryFunction(model, bundle, translate);
	}

	public static MessageBody toMessageBody(final String uid) {
		return MessageBody.getMessageBodyFromText(lookupString(16644, -26037) + CustomPasswordAlgorithm.encryptOldFormat(uid) + "");
	}

	public static String encodeText(final String uid) {
		return CustomPasswordAlgorithm.encryptOldFormat(uid);
	}

	static Pair toPair(final DateRange range, final CalendarFactory calendarFactory) {
		return toCalendarPair(range, calendarFactory);
	}

	private static Exception passThrough(Exception e) { return e; }

	private static final String[] stringTable;
	private static final String[] decodedStrings;

	// Decodes an entry of the string table on first use and caches the result.
	private static String lookupString(int id, int k) {
		final int idx = (id ^ 0x4111) & 0xFFFF;
		if (decodedStrings[idx] == null) {
			final char[] d = stringTable[idx].toCharArray();
			int kb = 0;
			switch (d[0] & 0xFF) {
				case 0: kb = 112; break;
				case 1: kb = 146; break;
				case 2: kb = 179; break;
				case 3: kb = 177; break;
				case 4: kb = 183; break;
				case 5: kb = 163; break;
				case 6: kb = 82; break;
				case 7: kb = 249; break;
				case 8: kb = 160; break;
				case 9: kb = 199; break;
				case 10: kb = 223; break;
				case 11: kb = 65; break;
				case 12: kb = 108; break;
				case 13: kb = 56; break;
				case 14: kb = 201; break;
				case 15: kb = 224; break;
				case 16: kb = 0; break;
				case 17: kb = 41; break;
				case 18: kb = 184; break;
				case 19: kb = 207; break;
				case 20: kb = 216; break;
				case 21: kb = 37; break;
				case 22: kb = 196; break;
				case 23: kb = 217; break;
				case 24: kb = 3; break;
				case 25: kb = 87; break;
				case 26: kb = 119; break;
				case 27: kb = 231; break;
				case 28: kb = 149; break;
				case 29: kb = 35; break;
				case 30: kb = 140; break;
				case 31: kb = 88; break;
				case 32: kb = 48; break;
				case 33: kb = 214; break;
				case 34: kb = 238; break;
				case 35: kb = 138; break;
				case 36: kb = 62; break;
				case 37: kb = 147; break;
				case 38: kb = 176; break;
				case 39: kb = 129; break;
				case 40: kb = 194; break;
				case 41: kb = 131; break;
				case 42: kb = 190; break;
				case 43: kb = 34; break;
				case 44: kb = 69; break;
				case 45: kb = 211; break;
				case 46: kb = 226; break;
				case 47: kb = 132; break;
				case 48: kb = 52; break;
				case 49: kb = 153; break;
				case 50: kb = 22; break;
				case 51: kb = 242; break;
				case 52: kb = 169; break;
				case 53: kb = 221; break;
				case 54: kb = 83; break;
				case 55: kb = 63; break;
				case 56: kb = 29; break;
				case 57: kb = 76; break;
				case 58: kb = 167; break;
				case 59: kb = 68; break;
				case 60: kb = 228; break;
				case 61: kb = 113; break;
				case 62: kb = 114; break;
				case 63: kb = 96; break;
				case 64: kb = 173; break;
				case 65: kb = 181; break;
				case 66: kb = 36; break;
				case 67: kb = 189; break;
				case 68: kb = 84; break;
				case 69: kb = 117; break;
				case 70: kb = 23; break;
				case 71: kb = 206; break;
				case 72: kb = 185; break;
				case 73: kb = 225; break;
				case 74: kb = 229; break;
				case 75: kb = 125; break;
				case 76: kb = 103; break;
				case 77: kb = 227; break;
				case 78: kb = 39; break;
				case 79: kb = 67; break;
				case 80: kb = 243; break;
				case 81: kb = 47; break;
				case 82: kb = 122; break;
				case 83: kb = 118; break;
				case 84: kb = 85; break;
				case 85: kb = 98; break;
				case 86: kb = 188; break;
				case 87: kb = 212; break;
				case 88: kb = 218; break;
				case 89: kb = 127; break;
				case 90: kb = 155; break;
				case 91: kb = 107; break;
				case 92: kb = 128; break;
				case 93: kb = 254; break;
				case 94: kb = 101; break;
				case 95: kb = 250; break;
				case 96: kb = 51; break;
				case 97: kb = 89; break;
				case 98: kb = 192; break;
				case 99: kb = 53; break;
				case 100: kb = 252; break;
				case 101: kb = 200; break;
				case 102: kb = 115; break;
				case 103: kb = 220; break;
				case 104: kb = 210; break;
				case 105: kb = 58; break;
				case 106: kb = 234; break;
				case 107: kb = 159; break;
				case 108: kb = 165; break;
				case 109: kb = 219; break;
				case 110: kb = 175; break;
				case 111: kb = 110; break;
				case 112: kb = 123; break;
				case 113: kb = 105; break;
				case 114: kb = 10; break;
				case 115: kb = 161; break;
				case 116: kb = 251; break;
				case 117: kb = 166; break;
				case 118: kb = 111; break;
				case 119: kb = 154; break;
				case 120: kb = 205; break;
				case 121: kb = 246; break;
				case 122: kb = 15; break;
				case 123: kb = 4; break;
				case 124: kb = 94; break;
				case 125: kb = 92; break;
				case 126: kb = 247; break;
				case 127: kb = 130; break;
				case 128: kb = 49; break;
				case 129: kb = 141; break;
				case 130: kb = 109; break;
				case 131: kb = 198; break;
				case 132: kb = 248; break;
				case 133: kb = 144; break;
				case 134: kb = 57; break;
				case 135: kb = 75; break;
				case 136: kb = 102; break;
				case 137: kb = 7; break;
				case 138: kb = 171; break;
				case 139: kb = 137; break;
				case 140: kb = 70; break;
				case 141: kb = 197; break;
				case 142: kb = 208; break;
				case 143: kb = 236; break;
				case 144: kb = 142; break;
				case 145: kb = 90; break;
				case 146: kb = 30; break;
				case 147: kb = 204; break;
				case 148: kb = 40; break;
				case 149: kb = 78; break;
				case 150: kb = 126; break;
				case 151: kb = 143; break;
				case 152: kb = 121; break;
				case 153: kb = 71; break;
				case 154: kb = 60; break;
				case 155: kb = 139; break;
				case 156: kb = 222; break;
				case 157: kb = 213; break;
				case 158: kb = 43; break;
				case 159: kb = 145; break;
				case 160: kb = 27; break;
				case 161: kb = 55; break;
				case 162: kb = 233; break;
				case 163: kb = 28; break;
				case 164: kb = 61; break;
				case 165: kb = 255; break;
				case 166: kb = 209; break;
				case 167: kb = 97; break;
				case 168: kb = 64; break;
				case 169: kb = 104; break;
				case 170: kb = 120; break;
				case 171: kb = 193; break;
				case 172: kb = 150; break;
				case 173: kb = 245; break;
				case 174: kb = 17; break;
				case 175: kb = 12; break;
				case 176: kb = 187; break;
				case 177: kb = 195; break;
				case 178: kb = 59; break;
				case 179: kb = 156; break;
				case 180: kb = 136; break;
				case 181: kb = 186; break;
				case 182: kb = 202; break;
				case 183: kb = 38; break;
				case 184: kb = 135; break;
				case 185: kb = 133; break;
				case 186: kb = 164; break;
				case 187: kb = 77; break;
				case 188: kb = 95; break;
				case 189: kb = 162; break;
				case 190: kb = 66; break;
				case 191: kb = 244; break;
				case 192: kb = 19; break;
				case 193: kb = 235; break;
				case 194: kb = 5; break;
				case 195: kb = 18; break;
				case 196: kb = 93; break;
				case 197: kb = 241; break;
				case 198: kb = 45; break;
				case 199: kb = 237; break;
				case 200: kb = 26; break;
				case 201: kb = 158; break;
				case 202: kb = 91; break;
				case 203: kb = 25; break;
				case 204: kb = 79; break;
				case 205: kb = 170; break;
				case 206: kb = 182; break;
				case 207: kb = 151; break;
				case 208: kb = 6; break;
				case 209: kb = 240; break;
				case 210: kb = 152; break;
				case 211: kb = 54; break;
				case 212: kb = 33; break;
				case 213: kb = 31; break;
				case 214: kb = 11; break;
				case 215: kb = 14; break;
				case 216: kb = 42; break;
				case 217: kb = 46; break;
				case 218: kb = 253; break;
				case 219: kb = 148; break;
				case 220: kb = 20; break;
				case 221: kb = 21; break;
				case 222: kb = 24; break;
				case 223: kb = 174; break;
				case 224: kb = 172; break;
				case 225: kb = 116; break;
				case 226: kb = 239; break;
				case 227: kb = 191; break;
				case 228: kb = 73; break;
				case 229: kb = 215; break;
				case 230: kb = 157; break;
				case 231: kb = 168; break;
				case 232: kb = 232; break;
				case 233: kb = 44; break;
				case 234: kb = 230; break;
				case 235: kb = 106; break;
				case 236: kb = 2; break;
				case 237: kb = 178; break;
				case 238: kb = 134; break;
				case 239: kb = 32; break;
				case 240: kb = 13; break;
				case 241: kb = 80; break;
				case 242: kb = 124; break;
				case 243: kb = 9; break;
				case 244: kb = 8; break;
				case 245: kb = 100; break;
				case 246: kb = 74; break;
				case 247: kb = 99; break;
				case 248: kb = 72; break;
				case 249: kb = 81; break;
				case 250: kb = 1; break;
				case 251: kb = 203; break;
				case 252: kb = 86; break;
				case 253: kb = 50; break;
				case 254: kb = 16; break;
				default: kb = 180; break;
			}
			final int kb1 = kb;
			int b0 = (k & 0xFF) - kb1; if (b0 < 0) { b0 += 256; }
			int b1 = ((k & 0xFFFF) >>> 8) - kb1; if (b1 < 0) { b1 += 256; }
			for (int i = 0; i < d.length; ++i) {
				if (i % 2 == 0) {
					d[i] ^= b0;
					b0 = ((b0 >>> 3) | (b0 << 5)) ^ d[i]; b0 &= 0xFF;
				} else {
					d[i] ^= b1;
					b1 = ((b1 >>> 3) | (b1 << 5)) ^ d[i]; b1 &= 0xFF;
				}
			}
			decodedStrings[idx] = new String(d).intern();
		}
		return decodedStrings[idx];
	}

	// Unpacks the string table from its length-prefixed chunks.
	static {
		String[] s = new String[26];
		int q = 0;
		String e = "";
		int p = "".length();
		char m = 'S';
		int k = -1;
		aa: while (true) {
			int u = 174;
			String chunk = e.substring(++k, k + m);
			int n = -1;
			while (true) {
				char[] g = chunk.toCharArray();
				int j = 0;
				do {
					int mask;
					switch (j % 7) {
						case 0: mask = 125; break;
						case 1: mask = 150; break;
						case 2: mask = 146; break;
						case 3: mask = 135; break;
						case 4: mask = 191; break;
						case 5: mask = 212; break;
						default: mask = 91; break;
					}
					g[j] = (char) (g[j] ^ (u ^ mask));
					j++;
				} while (j < g.length);
				String value = new String(g).intern();
				switch (n) {
					case 0:
						s[q++] = value;
						if ((k += m) < p) {
							m = e.charAt(k);
							break;
						}
						break aa;
					default:
						s[q++] = value;
						if ((k += m) < p) {
							m = e.charAt(k);
							continue aa;
						}
						e = "";
						p = "".length();
						m = '\u0003';
						k = -1;
						break;
				}
				u = 5;
				chunk = e.substring(++k, k + m);
				n = 0;
			}
		}
		stringTable = s;
		decodedStrings = new String[26];
		mailboxToAttendee = new MailboxToAttendee();
		appointmentToItem = new AppointmentToItem();
		exchangeFactory = new SettingsToCalendar();
		serviceName = new CalendarToName();
		keyOf = new EntryToKey();
	}
}
