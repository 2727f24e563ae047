package com.lorlator.appl.exchange;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Table;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.hierarchy.Clock;
import com.lorlator.graph.ParamType;
import com.lorlator.adapters.password.CustomPasswordAlgorithm;
import com.lorlator.appl.filter.FilterRecord;
import com.lorlator.appl.resource.assignment.ResourceAssignment;
import com.lorlator.appl.resource.item.ResourceItem;
import com.lorlator.appl.resource.item.StatusKey;
import com.lorlator.appl.resource.view.ResourceNote;
import com.lorlator.appl.resource.view.ResourceSummary;
import com.lorlator.appl.schedule.ResultFormatter;
import com.lorlator.appl.schedule.ResultItem;
import com.lorlator.appl.schedule.ScheduleEntry;
import com.lorlator.appl.schedule.ScheduleQuery;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.DateRange;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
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
import microsoft.exchange.webservices.data.misc.id.AlternateIdBase;
import microsoft.exchange.webservices.data.property.complex.AttendeeCollection;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.complex.Mailbox;
import microsoft.exchange.webservices.data.property.complex.MessageBody;
import microsoft.exchange.webservices.data.property.complex.availability.CalendarEvent;
import microsoft.exchange.webservices.data.property.definition.ExtendedPropertyDefinition;
import microsoft.exchange.webservices.data.property.definition.PropertyDefinitionBase;
import microsoft.exchange.webservices.data.search.FindItemsResults;
import microsoft.exchange.webservices.data.search.ItemView;
import microsoft.exchange.webservices.data.search.filter.SearchFilter;

import org.apache.commons.lang.StringUtils;

public class ExchangeCalendarSync {
	private static final int PAGE_SIZE = 1000;
	private static final Function<String, AttendeeInfo> ADDRESS_TO_ATTENDEE;
	public final ExchangeConfig config;

	protected ExchangeService service;

	public static final Function<Appointment, Item> APPOINTMENT_TO_ITEM;

	public static final Function<ExchangeConfig, ExchangeCalendarSync> CONFIG_TO_SYNC;
	public static final Function<ExchangeCalendarSync, String> SYNC_TO_STRING;
	private static final Function<AttributeTypeMap, Pair<String, String>> REQUEST_TO_KEY_PAIR;

	public ExchangeCalendarSync(ExchangeConfig config) {
		this.config = config;
	}

	private ExchangeService createService() throws URISyntaxException {
		ExchangeService service = new ExchangeService(ExchangeVersion.valueOf(config.getVersion()));
		service.setCredentials(new WebCredentials(config.getUsername(),
				CustomPasswordAlgorithm.decrypt(((DatabaseExchangeConfig) config).getEncryptedPassword())));
		service.setUrl(new URI(config.getUrl()));
		return service;
	}

	public boolean overlaps(Timestamp start1, Timestamp end1, Timestamp start2, Timestamp end2)
			throws ServiceLocalException {
		if (start1.before(start2) && end1.after(start2) && end1.before(end2)) {
			return true;
		}

		if (start1.compareTo(start2) >= 0 && end1.compareTo(end2) <= 0) {
			return true;
		}

		if (start1.after(start2) && start1.before(end2) && end1.after(end2)) {
			return true;
		}

		if (start1.compareTo(start2) > 0) {
			return false;
		}

		if (end1.compareTo(end2) >= 0) {
			return true;
		}

		return false;
	}

	public boolean hasPrimaryMapping(String email, Connection connection) {
		if (!Validate.isEmail(email)) {
			return false;
		} else {
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append(decryptString(5720, 22823));
			sqlBuilder.append(decryptString(5712, -31267));
			sqlBuilder.append(decryptString(5724, 31232));
			sqlBuilder.append(decryptString(5697, 30381));

			Integer countRecords = QueryRunner.queryInteger(decryptString(5721, 4909), connection,
					sqlBuilder.toString(), ParamType.INTEGER, new StringParameter(email),
					new StringParameter(config.getAccountId()));
			return countRecords != null && countRecords > 0;
		}
	}

	public boolean hasSecondaryMapping(String email, Connection connection) {
		if (!Validate.isEmail(email)) {
			return false;
		} else {
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append(decryptString(5720, 22823));
			sqlBuilder.append(decryptString(5701, 11152));
			sqlBuilder.append(decryptString(5727, -7388));
			sqlBuilder.append(decryptString(5713, -14540));
			Integer countRecords = QueryRunner.queryInteger(decryptString(5710, -4557), connection,
					sqlBuilder.toString(), ParamType.INTEGER, new StringParameter(email),
					new StringParameter(config.getAccountId()));
			return countRecords != null && countRecords > 0;
		}
	}

	public boolean hasTertiaryMapping(String email, Connection connection) {
		if (!Validate.isEmail(email)) {
			return false;
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(decryptString(5720, 22823));
			sb.append(decryptString(5698, -16191));
			sb.append(decryptString(5723, 28372));
			Integer countRecords = QueryRunner.queryInteger(decryptString(5709, -14851), connection, sb.toString(),
					ParamType.INTEGER, new StringParameter(email), new StringParameter(config.getAccountId()));
			return countRecords != null && countRecords > 0;
		}
	}

	public static boolean isCalendarEnabled(ContextManager context) {
		return context.getConfig().getExchangeSettings().isEnabled();
	}

	public static boolean canSync(ContextManager context, UserAccount user) {
		if (!isCalendarEnabled(context)) {
			return false;
		} else if (Validate.isBlank(user.getEmail())) {
			return false;
		} else {
			return !Validate.isBlank(user.getAlternateEmail());
		}
	}

	public void bindCalendar() throws Exception {
		CalendarFolder.bind(this.getService(), WellKnownFolderName.Calendar);
	}

	public List<Pair<AttributeTypeMap, Appointment>> createAppointments(Connection connection, ContextManager context,
			List<AttributeTypeMap> appointmentRequests) throws Exception {
		Multimap<String, Item> appointments = ArrayListMultimap.create();
		List<Pair<AttributeTypeMap, Appointment>> matched = new ArrayList<>();

		for (AttributeTypeMap request : appointmentRequests) {
			String mailbox = request.getMailbox();
			Appointment exchangeAppointment = request.applyTo(new Appointment(this.getService()), true);
			appointments.put(mailbox, exchangeAppointment);
			matched.add(new Pair<>(request, exchangeAppointment));
		}

		Iterator<String> mailboxIterator = appointments.keySet().iterator();

		while (mailboxIterator.hasNext()) {
			String mailbox = mailboxIterator.next();
			this.getService().createItems(appointments.get(mailbox),
					new FolderId(WellKnownFolderName.Calendar, new Mailbox(mailbox)), MessageDisposition.SendAndSaveCopy,
					SendInvitationsMode.SendToAllAndSaveCopy);
		}

		return matched;
	}

	public boolean containsAttendee(AttendeeCollection attendeeCollection, String mailbox) {
		for (int i = 0; i < attendeeCollection.getCount(); ++i) {
			if (attendeeCollection.getPropertyAtIndex(i).getAddress().equals(mailbox)) {
				return true;
			}
		}

		return false;
	}

	protected Map<Pair<String, String>, Appointment> findAppointments(List<Pair<String, String>> appointmentRequests)
			throws Exception {
		Map<Pair<String, String>, Appointment> appointmentsMap = new HashMap<>();
		ExtendedPropertyDefinition idProperty = ResultItem.idProperty();
		List<FolderId> calendarFolderIds = new ArrayList<>();
		SearchFilter.SearchFilterCollection appointmentIds = new SearchFilter.SearchFilterCollection(
				LogicalOperator.Or);
		Iterator<Pair<String, String>> iterator = appointmentRequests.iterator();

		while (iterator.hasNext()) {
			Pair<String, String> pair = iterator.next();
			appointmentsMap.put(pair, null);
			calendarFolderIds
					.add(new FolderId(WellKnownFolderName.Calendar, new Mailbox((String) pair.getFirst())));
			appointmentIds.add(new SearchFilter.IsEqualTo(idProperty, pair.getSecond()));
		}

		ItemView view = new ItemView(PAGE_SIZE);
		view.setPropertySet(new PropertySet(new PropertyDefinitionBase[] { idProperty }));
		view.setOffset(0);
		long start = System.currentTimeMillis();

		ServiceResponseCollection responses = this.getService().findItems(calendarFolderIds, appointmentIds,
				null, view, null, ServiceErrorHandling.ReturnErrors);

		LoggerFactory.getLogger().debug(
				decryptString(5708, 4266) + (System.currentTimeMillis() - start) + decryptString(5726, -1672));
		if (calendarFolderIds.size() != responses.getCount()) {
			throw new RuntimeException(decryptString(5715, -6765));
		}

		for (int i = 0; i < calendarFolderIds.size(); i++) {
			FindItemResponse response = (FindItemResponse) responses.getResponseAtIndex(i);
			if (response.getErrorCode() == ServiceError.NoError) {
				List<Item> appointmentsList = new ArrayList<>();
				FindItemsResults items = response.getResults();
				appointmentsList.addAll(items.getItems());

				// Page through the remaining results of this calendar folder.
				while (items.isMoreAvailable()) {
					view.setOffset(items.getNextPageOffset());
					items = this.getService().findItems((FolderId) calendarFolderIds.get(i), appointmentIds,
							view);
					appointmentsList.addAll(items.getItems());
				}

				Iterator<Item> itemIterator = appointmentsList.iterator();

				while (itemIterator.hasNext()) {
					Item appointment = itemIterator.next();
					Pair<String, String> pair = Pair.of(
							((FolderId) calendarFolderIds.get(i)).getMailbox().getAddress(),
							(String) appointment.getExtendedProperties().getPropertyAtIndex(0).getValue());
					if (appointment instanceof Appointment && appointmentsMap.containsKey(pair)) {
						appointmentsMap.put(pair, (Appointment) appointment);
					}
				}
			} else {
				LoggerFactory.getLogger().log(LogLevel.WARNING,
						decryptString(5711, 15714)
								+ ((FolderId) calendarFolderIds.get(i)).getMailbox().getAddress()
								+ decryptString(5704, 30373) + response.getErrorCode().name() + " "
								+ response.getErrorMessage());
			}
		}

		return appointmentsMap;
	}

	public List<String> deleteAppointments(Connection connection, ContextManager context,
			List<AttributeTypeMap> deleteRequests) throws Exception {
		Map<Pair<String, String>, Appointment> appointmentMap = this.findAppointments(Lists.transform(deleteRequests,
				(Function<AttributeTypeMap, Pair<String, String>>) REQUEST_TO_KEY_PAIR));
		List<String> unidList = Lists.newArrayList();
		List<ItemId> exchangeIdsList = new ArrayList<>();
		Iterator<Appointment> appointmentIterator = appointmentMap.values().iterator();

		while (appointmentIterator.hasNext()) {
			Appointment appointment = appointmentIterator.next();

			if (appointment != null) {
				exchangeIdsList.add(appointment.getId());
				unidList.add(ResultItem.fromAppointment(appointment));
			}
		}

		if (!exchangeIdsList.isEmpty()) {
			long start = System.currentTimeMillis();
			this.getService().deleteItems(exchangeIdsList, DeleteMode.HardDelete,
					SendCancellationsMode.SendToAllAndSaveCopy, AffectedTaskOccurrence.SpecifiedOccurrenceOnly);
			LoggerFactory.getLogger().debug(decryptString(5703, 28651) + exchangeIdsList.size()
					+ decryptString(5707, -13079) + (System.currentTimeMillis() - start) + decryptString(5726, -1672));
		}

		return unidList;
	}

	public void updateAppointments(Connection connection, ContextManager context,
			List<AttributeTypeMap> attributeList) throws Exception {
		Map<Pair<String, String>, Appointment> appointmentsMap = this.findAppointments(Lists.transform(attributeList,
				(Function<AttributeTypeMap, Pair<String, String>>) REQUEST_TO_KEY_PAIR));
		Multimap<String, Item> appointments = ArrayListMultimap.create();

		for (AttributeTypeMap attr : attributeList) {
			Appointment modAppointment = appointmentsMap.get(REQUEST_TO_KEY_PAIR.apply(attr));
			if (modAppointment != null) {
				Appointment exchangeAppointment = attr.applyTo(modAppointment, false);
				appointments.put(attr.getMailbox(), exchangeAppointment);
			}
		}

		if (appointments.isEmpty()) {
			return;
		}

		Iterator<String> mailboxIterator = appointments.keySet().iterator();

		while (mailboxIterator.hasNext()) {
			String mailbox = mailboxIterator.next();
			long startTime = System.currentTimeMillis();
			this.getService().updateItems(appointments.get(mailbox),
					new FolderId(WellKnownFolderName.Calendar, new Mailbox(mailbox)),
					ConflictResolutionMode.AutoResolve, MessageDisposition.SendAndSaveCopy,
					SendInvitationsOrCancellationsMode.SendToAllAndSaveCopy);
			LoggerFactory.getLogger().debug(decryptString(5696, 338) + appointments.get(mailbox).size()
					+ decryptString(5707, -13079) + (System.currentTimeMillis() - startTime)
					+ decryptString(5725, 31848) + mailbox);
		}
	}

	public <T> ListMultimap<String, T> collectByMailbox(Table<String, String, Function<ResultItem, T>> functionTable,
			Timestamp start, Timestamp end) {
		ListMultimap<String, T> result = ArrayListMultimap.create();
		Multimap<String, ResultItem> events = this.fetchEvents(new ArrayList<>(functionTable.rowKeySet()), start, end);
		Iterator<Map.Entry<String, ResultItem>> eventIterator = events.entries().iterator();

		while (eventIterator.hasNext()) {
			Map.Entry<String, ResultItem> fetchedEvent = eventIterator.next();
			String mailbox = fetchedEvent.getKey();
			ResultItem item = fetchedEvent.getValue();
			Iterator<Map.Entry<String, Function<ResultItem, T>>> importsIterator = functionTable.row(mailbox)
					.entrySet().iterator();

			while (importsIterator.hasNext()) {
				Map.Entry<String, Function<ResultItem, T>> mapping = importsIterator.next();
				T project = mapping.getValue().apply(item);

				if (project != null) {
					result.put(mapping.getKey(), project);
				}
			}
		}

		return result;
	}

	Multimap<String, ResultItem> fetchEvents(List<String> mailboxes, Timestamp start, Timestamp end) {
		try {
			long startTimer = System.currentTimeMillis();
			Multimap<String, ResultItem> events = this.fetchAvailability(mailboxes, start, end);
			LoggerFactory.getLogger()
					.debug(decryptString(5702, 9667) + events.values().size() + decryptString(5722, -12330)
							+ (System.currentTimeMillis() - startTimer) + decryptString(5706, -19055)
							+ StringUtils.join(mailboxes, decryptString(5700, -18606)));
			return Multimaps.filterValues(events,
					Predicates.and(ResultItem.appointmentFilter(), ResultItem.eventFilter()));
		} catch (Exception e) {
			LoggerFactory.getLogger().log(LogLevel.WARNING, e.getMessage());
			return ArrayListMultimap.create();
		}
	}

	protected Multimap<String, ResultItem> fetchAvailability(List<String> calendars, Timestamp start, Timestamp end)
			throws Exception {
		DateRange<Timestamp> range = new DateRange<>(Clock.normalize(start), Clock.normalize(end));
		List<AttendeeInfo> attendees = Lists.transform(calendars,
				(Function<String, AttendeeInfo>) ADDRESS_TO_ATTENDEE);
		ServiceResponseCollection<AttendeeAvailability> availability = this.getService().getUserAvailability(attendees,
				new TimeWindow(start, Clock.shift(end, 1)), AvailabilityData.FreeBusy).getAttendeesAvailability();
		Multimap<String, ResultItem> results = ArrayListMultimap.create();
		Map<AlternateId, CalendarEvent> idToEventMap = Maps.newLinkedHashMap();

		int i;
		Iterator<CalendarEvent> eventIterator;
		for (i = 0; i < calendars.size(); ++i) {
			eventIterator = availability.getResponseAtIndex(i).getCalendarEvents().iterator();

			while (eventIterator.hasNext()) {
				CalendarEvent event = eventIterator.next();
				if (StringUtils.isNotEmpty(event.getDetails().getStoreId())) {
					idToEventMap.put(new AlternateId(IdFormat.HexEntryId, event.getDetails().getStoreId(),
							(String) calendars.get(i)), event);
				} else {
					results.put(calendars.get(i), new ResultItem((Item) null, event));
				}
			}
		}

		if (!idToEventMap.keySet().isEmpty()) {
			List<ItemId> ids = convertIds2(idToEventMap.keySet(), IdFormat.EwsId);
			ServiceResponseCollection<GetItemResponse> items = this.getService().bindToItems(ids,
					new PropertySet(BasePropertySet.IdOnly));
			List<AlternateId> alternateIds = Lists.newArrayList(idToEventMap.keySet());
			List<Item> loadItems = Lists.newArrayList();

			for (i = 0; i < alternateIds.size(); ++i) {
				Item item = ((GetItemResponse) items.getResponseAtIndex(i)).getItem();
				AlternateId alternateId = alternateIds.get(i);
				loadItems.add(item);
				results.put(alternateId.getMailbox(), new ResultItem(item, idToEventMap.get(alternateId)));
			}

			this.loadProperties(loadItems);
		}

		return Multimaps.filterValues(results, new RevocationContext(this, range));
	}

	private List<ItemId> convertIds2(Iterable<AlternateId> ids, IdFormat idFormat)
			throws URISyntaxException, Exception {
		List<AlternateId> altIds = Lists.newArrayList(ids);
		List<ItemId> output = Lists.newArrayList();

		List<AlternateIdBase> convertedIds = Lists.transform(altIds, new ConvertIdInput(this));
		ServiceResponseCollection<ConvertIdResponse> response = this.getService().convertIds(convertedIds, idFormat);
		Iterator<ConvertIdResponse> responseIterator = response.iterator();

		while (responseIterator.hasNext()) {
			ConvertIdResponse individualResponse = (ConvertIdResponse) responseIterator.next();
			output.add(new ItemId(((AlternateId) individualResponse.getConvertedId()).getUniqueId()));
		}

		return output;
	}

	private void loadProperties(Iterable<Item> items) throws Exception {
		PropertySet properties = new PropertySet(BasePropertySet.FirstClassProperties,
				new PropertyDefinitionBase[] { AppointmentSchema.StartTimeZone, AppointmentSchema.EndTimeZone,
						ResultItem.idProperty() });
		properties.setRequestedBodyType(BodyType.Text);
		this.getService().loadPropertiesForItems(items, properties);
	}

	public ExchangeService getService() throws URISyntaxException {
		if (this.service == null) {
			this.service = this.createService();
		}

		return this.service;
	}

	public static Function<ResultItem, ResultFormatter> forMailbox(String mailbox) {
		return new FormatFunction(mailbox);
	}

	public static Function<ResultItem, ResourceItem> bodyFunction(ResourceBundle bundle, boolean legacy,
			String alternate) {
		return new BodyFunction(alternate, bundle, legacy);
	}

	public static Function<ResultItem, ResourceNote> subjectFunction(ResourceBundle bundle, boolean legacy,
			String alternate) {
		return new SubjectFunction(alternate, bundle, legacy);
	}

	public static Function<ResultItem, ScheduleEntry> locationFunction(ScheduleQuery query, String transcript,
			FilterRecord location) {
		return new LocationFunction(query, location, transcript);
	}

	public static Function<ResultItem, ScheduleEntry> locationFunctionByEntity(ScheduleQuery query, String transcript,
			ResourceAssignment entity) {
		return new LocationByEntityFunction(query, entity, transcript);
	}

	private static Pair<Calendar, Calendar> toCalendarPair(DateRange<Timestamp> range, CalendarFactory factory) {
		Calendar start = factory.get();

		start.setTime(range.start.get());
		Calendar end = factory.get();

		end.setTime(range.end.get());
		return new Pair<>(start, end);
	}

	public static Function<ResultItem, ResourceItem> bodyFunction(ResourceBundle bundle, boolean legacy,
			ResourceAssignment alternate) {
		return new AssignmentBodyFunction(alternate, bundle, legacy);
	}

	static String statusText(ResourceBundle bundle, boolean legacy, LegacyFreeBusyStatus status, String alternate) {
		StatusKey key = StatusKey.of(status);
		return legacy ? bundle.getString(key.key()) : alternate;
	}

	public static Function<ResultItem, ResourceSummary> statusFunction(ResourceBundle bundle, boolean legacy,
			ResourceAssignment alternate) {
		return new StatusFunction(alternate, bundle, legacy);
	}

	public static MessageBody toMessageBody(String text) {
		return MessageBody.getMessageBodyFromText(
				decryptString(5699, -8543) + CustomPasswordAlgorithm.encryptOldFormat(text) + "");
	}

	public static String encryptLegacy(String value) {
		return CustomPasswordAlgorithm.encryptOldFormat(value);
	}

	static Pair<Calendar, Calendar> toPair(DateRange<Timestamp> range, CalendarFactory factory) {
		return toCalendarPair(range, factory);
	}

	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	private static String decryptString(int key, int encryptionKey) {
		int mapIndex = (key ^ 0x1649) & 0xffff;
		if (decodedStrings[mapIndex] == null) {
			char[] encodedChars = encodedStrings[mapIndex].toCharArray();
			int seed;
			switch (encodedChars[0] & 255) {
			case 0:
				seed = 216;
				break;
			case 1:
				seed = 127;
				break;
			case 2:
				seed = 160;
				break;
			case 3:
				seed = 35;
				break;
			case 4:
				seed = 47;
				break;
			case 5:
				seed = 180;
				break;
			case 6:
				seed = 225;
				break;
			case 7:
				seed = 69;
				break;
			case 8:
				seed = 134;
				break;
			case 9:
				seed = 17;
				break;
			case 10:
				seed = 114;
				break;
			case 11:
				seed = 226;
				break;
			case 12:
				seed = 43;
				break;
			case 13:
				seed = 57;
				break;
			case 14:
				seed = 242;
				break;
			case 15:
				seed = 128;
				break;
			case 16:
				seed = 52;
				break;
			case 17:
				seed = 251;
				break;
			case 18:
				seed = 196;
				break;
			case 19:
				seed = 255;
				break;
			case 20:
				seed = 172;
				break;
			case 21:
				seed = 61;
				break;
			case 22:
				seed = 45;
				break;
			case 23:
				seed = 20;
				break;
			case 24:
				seed = 5;
				break;
			case 25:
				seed = 10;
				break;
			case 26:
				seed = 9;
				break;
			case 27:
				seed = 140;
				break;
			case 28:
				seed = 130;
				break;
			case 29:
				seed = 250;
				break;
			case 30:
				seed = 246;
				break;
			case 31:
				seed = 208;
				break;
			case 32:
				seed = 159;
				break;
			case 33:
				seed = 173;
				break;
			case 34:
				seed = 229;
				break;
			case 35:
				seed = 92;
				break;
			case 36:
				seed = 25;
				break;
			case 37:
				seed = 203;
				break;
			case 38:
				seed = 46;
				break;
			case 39:
				seed = 101;
				break;
			case 40:
				seed = 223;
				break;
			case 41:
				seed = 27;
				break;
			case 42:
				seed = 252;
				break;
			case 43:
				seed = 194;
				break;
			case 44:
				seed = 38;
				break;
			case 45:
				seed = 62;
				break;
			case 46:
				seed = 217;
				break;
			case 47:
				seed = 88;
				break;
			case 48:
				seed = 154;
				break;
			case 49:
				seed = 16;
				break;
			case 50:
				seed = 28;
				break;
			case 51:
				seed = 132;
				break;
			case 52:
				seed = 121;
				break;
			case 53:
				seed = 162;
				break;
			case 54:
				seed = 133;
				break;
			case 55:
				seed = 202;
				break;
			case 56:
				seed = 167;
				break;
			case 57:
				seed = 253;
				break;
			case 58:
				seed = 76;
				break;
			case 59:
				seed = 150;
				break;
			case 60:
				seed = 13;
				break;
			case 61:
				seed = 169;
				break;
			case 62:
				seed = 222;
				break;
			case 63:
				seed = 79;
				break;
			case 64:
				seed = 141;
				break;
			case 65:
				seed = 90;
				break;
			case 66:
				seed = 84;
				break;
			case 67:
				seed = 188;
				break;
			case 68:
				seed = 56;
				break;
			case 69:
				seed = 66;
				break;
			case 70:
				seed = 234;
				break;
			case 71:
				seed = 32;
				break;
			case 72:
				seed = 192;
				break;
			case 73:
				seed = 54;
				break;
			case 74:
				seed = 73;
				break;
			case 75:
				seed = 82;
				break;
			case 76:
				seed = 139;
				break;
			case 77:
				seed = 224;
				break;
			case 78:
				seed = 105;
				break;
			case 79:
				seed = 94;
				break;
			case 80:
				seed = 235;
				break;
			case 81:
				seed = 18;
				break;
			case 82:
				seed = 195;
				break;
			case 83:
				seed = 0;
				break;
			case 84:
				seed = 29;
				break;
			case 85:
				seed = 210;
				break;
			case 86:
				seed = 189;
				break;
			case 87:
				seed = 118;
				break;
			case 88:
				seed = 158;
				break;
			case 89:
				seed = 206;
				break;
			case 90:
				seed = 53;
				break;
			case 91:
				seed = 68;
				break;
			case 92:
				seed = 42;
				break;
			case 93:
				seed = 245;
				break;
			case 94:
				seed = 24;
				break;
			case 95:
				seed = 157;
				break;
			case 96:
				seed = 70;
				break;
			case 97:
				seed = 39;
				break;
			case 98:
				seed = 71;
				break;
			case 99:
				seed = 50;
				break;
			case 100:
				seed = 165;
				break;
			case 101:
				seed = 241;
				break;
			case 102:
				seed = 218;
				break;
			case 103:
				seed = 7;
				break;
			case 104:
				seed = 113;
				break;
			case 105:
				seed = 12;
				break;
			case 106:
				seed = 184;
				break;
			case 107:
				seed = 143;
				break;
			case 108:
				seed = 119;
				break;
			case 109:
				seed = 205;
				break;
			case 110:
				seed = 219;
				break;
			case 111:
				seed = 14;
				break;
			case 112:
				seed = 63;
				break;
			case 113:
				seed = 171;
				break;
			case 114:
				seed = 164;
				break;
			case 115:
				seed = 6;
				break;
			case 116:
				seed = 95;
				break;
			case 117:
				seed = 11;
				break;
			case 118:
				seed = 191;
				break;
			case 119:
				seed = 31;
				break;
			case 120:
				seed = 183;
				break;
			case 121:
				seed = 214;
				break;
			case 122:
				seed = 67;
				break;
			case 123:
				seed = 249;
				break;
			case 124:
				seed = 93;
				break;
			case 125:
				seed = 151;
				break;
			case 126:
				seed = 190;
				break;
			case 127:
				seed = 117;
				break;
			case 128:
				seed = 40;
				break;
			case 129:
				seed = 186;
				break;
			case 130:
				seed = 108;
				break;
			case 131:
				seed = 96;
				break;
			case 132:
				seed = 65;
				break;
			case 133:
				seed = 81;
				break;
			case 134:
				seed = 112;
				break;
			case 135:
				seed = 37;
				break;
			case 136:
				seed = 152;
				break;
			case 137:
				seed = 23;
				break;
			case 138:
				seed = 122;
				break;
			case 139:
				seed = 240;
				break;
			case 140:
				seed = 153;
				break;
			case 141:
				seed = 178;
				break;
			case 142:
				seed = 212;
				break;
			case 143:
				seed = 207;
				break;
			case 144:
				seed = 248;
				break;
			case 145:
				seed = 3;
				break;
			case 146:
				seed = 83;
				break;
			case 147:
				seed = 1;
				break;
			case 148:
				seed = 135;
				break;
			case 149:
				seed = 176;
				break;
			case 150:
				seed = 72;
				break;
			case 151:
				seed = 102;
				break;
			case 152:
				seed = 182;
				break;
			case 153:
				seed = 103;
				break;
			case 154:
				seed = 147;
				break;
			case 155:
				seed = 213;
				break;
			case 156:
				seed = 161;
				break;
			case 157:
				seed = 232;
				break;
			case 158:
				seed = 124;
				break;
			case 159:
				seed = 116;
				break;
			case 160:
				seed = 149;
				break;
			case 161:
				seed = 109;
				break;
			case 162:
				seed = 198;
				break;
			case 163:
				seed = 145;
				break;
			case 164:
				seed = 104;
				break;
			case 165:
				seed = 97;
				break;
			case 166:
				seed = 247;
				break;
			case 167:
				seed = 15;
				break;
			case 168:
				seed = 86;
				break;
			case 169:
				seed = 204;
				break;
			case 170:
				seed = 21;
				break;
			case 171:
				seed = 126;
				break;
			case 172:
				seed = 244;
				break;
			case 173:
				seed = 89;
				break;
			case 174:
				seed = 129;
				break;
			case 175:
				seed = 197;
				break;
			case 176:
				seed = 44;
				break;
			case 177:
				seed = 48;
				break;
			case 178:
				seed = 233;
				break;
			case 179:
				seed = 179;
				break;
			case 180:
				seed = 41;
				break;
			case 181:
				seed = 239;
				break;
			case 182:
				seed = 138;
				break;
			case 183:
				seed = 174;
				break;
			case 184:
				seed = 238;
				break;
			case 185:
				seed = 19;
				break;
			case 186:
				seed = 125;
				break;
			case 187:
				seed = 168;
				break;
			case 188:
				seed = 181;
				break;
			case 189:
				seed = 49;
				break;
			case 190:
				seed = 51;
				break;
			case 191:
				seed = 111;
				break;
			case 192:
				seed = 120;
				break;
			case 193:
				seed = 110;
				break;
			case 194:
				seed = 220;
				break;
			case 195:
				seed = 187;
				break;
			case 196:
				seed = 8;
				break;
			case 197:
				seed = 55;
				break;
			case 198:
				seed = 156;
				break;
			case 199:
				seed = 80;
				break;
			case 200:
				seed = 236;
				break;
			case 201:
				seed = 237;
				break;
			case 202:
				seed = 30;
				break;
			case 203:
				seed = 107;
				break;
			case 204:
				seed = 123;
				break;
			case 205:
				seed = 175;
				break;
			case 206:
				seed = 199;
				break;
			case 207:
				seed = 177;
				break;
			case 208:
				seed = 230;
				break;
			case 209:
				seed = 131;
				break;
			case 210:
				seed = 211;
				break;
			case 211:
				seed = 85;
				break;
			case 212:
				seed = 185;
				break;
			case 213:
				seed = 231;
				break;
			case 214:
				seed = 98;
				break;
			case 215:
				seed = 155;
				break;
			case 216:
				seed = 243;
				break;
			case 217:
				seed = 78;
				break;
			case 218:
				seed = 22;
				break;
			case 219:
				seed = 106;
				break;
			case 220:
				seed = 201;
				break;
			case 221:
				seed = 58;
				break;
			case 222:
				seed = 142;
				break;
			case 223:
				seed = 115;
				break;
			case 224:
				seed = 59;
				break;
			case 225:
				seed = 36;
				break;
			case 226:
				seed = 74;
				break;
			case 227:
				seed = 148;
				break;
			case 228:
				seed = 193;
				break;
			case 229:
				seed = 228;
				break;
			case 230:
				seed = 221;
				break;
			case 231:
				seed = 77;
				break;
			case 232:
				seed = 209;
				break;
			case 233:
				seed = 99;
				break;
			case 234:
				seed = 87;
				break;
			case 235:
				seed = 137;
				break;
			case 236:
				seed = 91;
				break;
			case 237:
				seed = 4;
				break;
			case 238:
				seed = 163;
				break;
			case 239:
				seed = 170;
				break;
			case 240:
				seed = 75;
				break;
			case 241:
				seed = 64;
				break;
			case 242:
				seed = 33;
				break;
			case 243:
				seed = 146;
				break;
			case 244:
				seed = 34;
				break;
			case 245:
				seed = 200;
				break;
			case 246:
				seed = 60;
				break;
			case 247:
				seed = 26;
				break;
			case 248:
				seed = 227;
				break;
			case 249:
				seed = 215;
				break;
			case 250:
				seed = 136;
				break;
			case 251:
				seed = 2;
				break;
			case 252:
				seed = 166;
				break;
			case 253:
				seed = 254;
				break;
			case 254:
				seed = 144;
				break;
			default:
				seed = 100;
				break;
			}

			int evenKey = (encryptionKey & 0xff) - seed;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((encryptionKey & 0xffff) >>> 8) - seed;
			if (oddKey < 0) {
				oddKey += 256;
			}

			// Even and odd positions use separate rolling keys.
			for (int i = 0; i < encodedChars.length; i++) {
				if (i % 2 == 0) {
					encodedChars[i] = (char) (encodedChars[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ encodedChars[i]) & 0xff;
				} else {
					encodedChars[i] = (char) (encodedChars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ encodedChars[i]) & 0xff;
				}
			}
			decodedStrings[mapIndex] = new String(encodedChars).intern();
		}

		return decodedStrings[mapIndex];
	}

	static {
		// Unpacks the encoded string table from two length-prefixed blocks.
		String[] strings = new String[27];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;
		int blockKey = 194;
		boolean lastBlock = false;

		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 58;
					break;
				case 1:
					mask = 61;
					break;
				case 2:
					mask = 137;
					break;
				case 3:
					mask = 120;
					break;
				case 4:
					mask = 81;
					break;
				case 5:
					mask = 200;
					break;
				default:
					mask = 231;
					break;
				}
				chars[index] = (char) (chars[index] ^ (blockKey ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();

			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}

			if (lastBlock) {
				break;
			}

			packed = "";
			packedLength = "".length();
			chunkLength = '\u001e';
			position = -1;
			blockKey = 253;
			lastBlock = true;
		}

		encodedStrings = strings;
		decodedStrings = new String[27];

		ADDRESS_TO_ATTENDEE = new AddressToAttendee();
		APPOINTMENT_TO_ITEM = new AppointmentToItem();
		CONFIG_TO_SYNC = new RecordStatus();
		SYNC_TO_STRING = new SyncToString();
		REQUEST_TO_KEY_PAIR = new RequestToKeyPair();
	}
}
