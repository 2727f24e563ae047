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
import com.lorlator.appl.calendar.AppointmentInfo;
import com.lorlator.appl.calendar.AppointmentReference;
import com.lorlator.appl.calendar.AttributeValue;
import com.lorlator.appl.calendar.BookingSource;
import com.lorlator.appl.booking.display.ItemDetail;
import com.lorlator.appl.booking.display.ItemSummary;
import com.lorlator.appl.af.resource.Resource2;
import com.lorlator.appl.booking.scheduling.BusyStatus;
import com.lorlator.appl.af.scheduling.ScheduleEvent;
import com.lorlator.appl.facility.Facility;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.db.Clock;
import com.lorlator.db.LookupMode;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.StringParam;
import com.lorlator.adapters.password.CustomPasswordAlgorithm;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.Pair;
import com.lorlator.util.Range;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;

import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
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
import microsoft.exchange.webservices.data.misc.availability.GetUserAvailabilityResults;
import microsoft.exchange.webservices.data.misc.availability.TimeWindow;
import microsoft.exchange.webservices.data.misc.id.AlternateId;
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

@SuppressWarnings("deprecation")
public class ExchangeCalendarSync {

	protected ExchangeService service;
	private static final int pageSize = 1000;
	public final BaseCredentials config;

	private static final int[] CHUNK_KEYS = { 58, 132, 183, 221, 173, 188, 148 };
	private static final int[] CHAR_KEYS = {
			203, 78, 92, 165, 77, 241, 35, 85, 46, 186,
			51, 56, 131, 254, 126, 22, 207, 34, 162, 253,
			53, 247, 215, 224, 154, 106, 157, 171, 41, 199,
			87, 104, 167, 133, 74, 94, 161, 164, 57, 14,
			44, 86, 197, 212, 168, 98, 10, 0, 111, 23,
			43, 234, 73, 182, 70, 129, 128, 21, 236, 151,
			135, 218, 166, 192, 19, 132, 48, 97, 209, 235,
			255, 18, 75, 123, 242, 99, 201, 200, 100, 20,
			122, 102, 115, 127, 160, 136, 139, 159, 138, 103,
			143, 90, 33, 27, 26, 13, 230, 183, 63, 188,
			152, 250, 189, 4, 3, 191, 62, 142, 93, 52,
			141, 231, 29, 105, 108, 174, 229, 137, 246, 196,
			249, 227, 12, 179, 36, 72, 185, 149, 107, 61,
			40, 66, 64, 177, 80, 145, 125, 121, 30, 211,
			225, 180, 140, 251, 239, 221, 28, 38, 198, 173,
			248, 58, 113, 163, 184, 116, 15, 31, 11, 65,
			82, 130, 181, 208, 81, 45, 153, 148, 39, 6,
			71, 202, 213, 144, 222, 16, 55, 25, 194, 7,
			226, 170, 175, 95, 79, 54, 112, 169, 76, 158,
			109, 217, 233, 17, 47, 24, 193, 238, 124, 210,
			89, 42, 96, 155, 1, 68, 49, 83, 252, 91,
			50, 134, 220, 9, 176, 117, 237, 59, 88, 245,
			114, 120, 69, 5, 110, 67, 219, 216, 146, 214,
			101, 223, 190, 187, 206, 244, 60, 37, 243, 147,
			205, 240, 172, 150, 118, 228, 178, 232, 156, 195,
			204, 32, 8, 84, 2, 119 };
	private static final String[] packedStrings;
	private static final String[] decodedStrings;

	static {
		String[] unpacked = new String[27];
		int count = unpackStrings("", '\u000b', 148, unpacked, 0);
		unpackStrings("", 'S', 4, unpacked, count);
		packedStrings = unpacked;
		decodedStrings = new String[27];
	}

	private static final Function<String, AttendeeInfo> addressToAttendee = new AttendeeInfoConverter();
	public static final Function<Appointment, Item> appointmentToItem = new AppointmentToItem();

	private ExchangeService createService() throws URISyntaxException {
		ExchangeService svc = new ExchangeService(ExchangeVersion.valueOf(config.getExchangeVersion()));
		svc.setCredentials(
				new WebCredentials(config.getUsername(),
						CustomPasswordAlgorithm.decrypt(((PasswordServerAccount) config).getEncryptedPassword())));
		svc.setUrl(new URI(config.getServiceUrl()));
		return svc;
	}

	public ExchangeCalendarSync(BaseCredentials config) {
		this.config = config;
	}

	public boolean overlaps(Timestamp eventStart, Timestamp eventEnd,
			Timestamp reqStart, Timestamp reqEnd) throws ServiceLocalException {
		if (eventStart.before(reqStart) && eventEnd.after(reqStart)
				&& eventEnd.before(reqEnd)) {// Front
			return true;
		}
		if (eventStart.after(reqStart) && eventStart.before(reqEnd)
				&& eventEnd.after(reqEnd)) {// Tail
			return true;
		}
		if (eventStart.compareTo(reqStart) >= 0
				&& eventEnd.compareTo(reqEnd) <= 0) {// Internal
			return true;
		}
		if (eventStart.compareTo(reqStart) <= 0
				&& eventEnd.compareTo(reqEnd) >= 0) {// External
			return true;
		}
		return false;
	}

	public boolean isMailboxKnown(String mailboxUrl, Connection conn) {
		if (!Validate.isEmail(mailboxUrl)) {
			return false;
		}
		StringBuilder q = new StringBuilder();
		q.append(decode(-23356, 17120));
		q.append(decode(-23338, -31236));
		q.append(decode(-23341, -22629));
		q.append(decode(-23347, 10356));
		Integer c = QueryRunner.selectInteger(
				decode(-23352, 1349), conn, q.toString(), LookupMode.SINGLE, new StringParam(
						mailboxUrl),
				new StringParam(config.getAccountId()));
		return c != null && c > 0;
	}

	public boolean isMailboxInUse(String mailboxUrl, Connection conn) {
		if (!Validate.isEmail(mailboxUrl)) {
			return false;
		}
		StringBuilder q = new StringBuilder();
		q.append(decode(-23356, 17120));
		q.append(decode(-23350, 17744));
		q.append(decode(-23333, -11608));
		q.append(decode(-23344, 1468));
		Integer c = QueryRunner.selectInteger(
				decode(-23351, 17164), conn, q.toString(), LookupMode.SINGLE, new StringParam(
						mailboxUrl),
				new StringParam(config.getAccountId()));
		return c != null && c > 0;
	}

	public boolean isMailboxAssigned(String mailboxUrl, Connection conn) {
		if (!Validate.isEmail(mailboxUrl)) {
			return false;
		}
		StringBuilder q = new StringBuilder();
		q.append(decode(-23356, 17120));
		q.append(decode(-23357, 14084));
		q.append(decode(-23360, 30038));
		final Integer c = QueryRunner.selectInteger(
				decode(-23336, -5578), conn, q.toString(), LookupMode.SINGLE,
				new StringParam(mailboxUrl),
				new StringParam(config.getAccountId()));
		return c != null && c > 0;
	}

	public static boolean isExchangeEnabled(ContextManager totalityContext) {
		return totalityContext
				.getSettings().getExchangeSettings().isEnabled();
	}

	public static boolean isConfigured(ContextManager totalityContext, User directoryUser) {
		if (!isExchangeEnabled(totalityContext)) {
			return false;
		}
		if (Validate.isBlank(directoryUser.getExchangeUserName())) {
			return false;
		}
		if (Validate.isBlank(directoryUser.getExchangeEmail())) {
			return false;
		}
		return true;
	}

	public void bindCalendarFolder() throws Exception {
		CalendarFolder.bind(getService(),
				WellKnownFolderName.Calendar);
	}

	public List<Pair<SyncEntry, Appointment>> createAppointments(
			Connection conn, ContextManager accountContext, List<SyncEntry> toCreate)
			throws Exception {
		Multimap<String, Appointment> toStore = ArrayListMultimap
				.create();

		List<Pair<SyncEntry, Appointment>> created = new ArrayList<Pair<SyncEntry, Appointment>>();

		for (SyncEntry singleCreate : toCreate) {
			final String userId = singleCreate.getMailbox();

			Appointment emptyAppointment = new Appointment(getService());

			final Appointment storedAppointment = singleCreate.applyTo(
					emptyAppointment, true);

			toStore.put(userId, storedAppointment);
			created.add(new Pair<SyncEntry, Appointment>(singleCreate, storedAppointment));
		}

		for (String user : toStore.keySet()) {
			getService().createItems((Collection) toStore.get(user),
					new FolderId(WellKnownFolderName.Calendar, new Mailbox(user)),
					MessageDisposition.SendAndSaveCopy,
					SendInvitationsMode.SendToAllAndSaveCopy);
		}

		return created;
	}

	public static final Function<BaseCredentials, ExchangeCalendarSync> syncFactory = new SyncFactory();

	public boolean containsAttendee(AttendeeCollection calendarAttendees, String email) {
		for (int i = 0; i < calendarAttendees.getCount(); i++) {
			final String calAtt = calendarAttendees.getPropertyAtIndex(i).getAddress();
			if (calAtt.equals(email)) {
				return true;
			}
		}
		return false;
	}

	protected Map<Pair<String, String>, Appointment> findAppointments(
			List<Pair<String, String>> toFind) throws Exception {
		Map<Pair<String, String>, Appointment> blockSet = new HashMap<Pair<String, String>, Appointment>();

		ExtendedPropertyDefinition encryptedPasswordProperty = AppointmentInfo
				.getPasswordProperty();

		List<FolderId> items = new ArrayList<FolderId>();
		SearchFilter.SearchFilterCollection searchFilterCollection = new SearchFilter.SearchFilterCollection(
				LogicalOperator.Or);
		for (Pair<String, String> singleFind : toFind) {
			blockSet.put(singleFind, null);
			items.add(new FolderId(WellKnownFolderName.Calendar, new Mailbox(
					singleFind.getFirst())));
			searchFilterCollection.add(new SearchFilter.IsEqualTo(encryptedPasswordProperty, singleFind.getSecond()));
		}
		ItemView view = new ItemView(pageSize);
		view.setPropertySet(new PropertySet(encryptedPasswordProperty));
		view.setOffset(0);
		long s = System.currentTimeMillis();
		ServiceResponseCollection findItemResponses = getService()
				.findItems(
						items, searchFilterCollection, null, view,
						null, ServiceErrorHandling.ReturnErrors);
		{
			// print diagnostics
			BaseLogger.getDefaultLogger()
					.debug(decode(-23354, 32410)
							+ (System.currentTimeMillis() - s) + decode(-23355, -2911));

			if ((items.size()) != findItemResponses.getCount()) {
				throw new RuntimeException(decode(-23343, 9734));
			}
		}

		// 		for mailbox specified			
		for (int i = 0; i < items.size(); ++i) {
			FindItemResponse findItemResponse = (FindItemResponse) findItemResponses
					.getResponseAtIndex(i);

			if (findItemResponse.getErrorCode() != ServiceError.NoError) {
				BaseLogger
						.getDefaultLogger()
						.log(LogLevel.WARNING,
								decode(-23353, 26365)
										+ items.get(i).getMailbox()
												.getAddress()
										+ decode(-23342, -32203)
										+ findItemResponse.getErrorCode()
												.name()
										+ " "
										+ findItemResponse.getErrorMessage());
			} else {
				FindItemsResults findResults = findItemResponse.getResults();

				List<Item> allItems = new ArrayList<Item>();

				allItems.addAll(findResults.getItems());

				// fetch remaining pages
				while (findResults.isMoreAvailable()) {

					view.setOffset(findResults.getNextPageOffset());
					findResults = getService().findItems(items.get(i),
							searchFilterCollection, view);

					allItems.addAll(findResults.getItems());
				}

				for (Item appt : allItems) {
					Pair<String, String> blockEntry = Pair
							.of(items.get(i).getMailbox().getAddress(),
									(String) appt.getExtendedProperties()
											.getPropertyAtIndex(0).getValue());
					if (appt instanceof Appointment
							&& blockSet.containsKey(blockEntry)) {
						blockSet.put(blockEntry, (Appointment) appt);
					}
				}
			}
		}
		return blockSet;
	}

	public List<String> deleteAppointments(Connection conn,
			ContextManager accountContext, List<SyncEntry> toDelete)
			throws Exception {

		Map<Pair<String, String>, Appointment> blockSet = findAppointments(Lists
				.transform(toDelete, entryToKey));
		List<String> mts = Lists.newArrayList();

		List<ItemId> success = new ArrayList<ItemId>();
		for (Appointment appt : blockSet.values()) {
			if (appt != null) {
				success.add(appt.getId());
				mts.add(AppointmentInfo.decryptStoredPassword(appt));
			}
		}

		if (!success.isEmpty()) {
			long s = System.currentTimeMillis();

			getService().deleteItems(success, DeleteMode.HardDelete,
					SendCancellationsMode.SendToAllAndSaveCopy,
					AffectedTaskOccurrence.SpecifiedOccurrenceOnly);

			// print diagnostics
			BaseLogger.getDefaultLogger()
					.debug(decode(-23339, -21063) + success.size() + decode(-23348, 19485)
							+ (System.currentTimeMillis() - s) + decode(-23355, -2911));
		}
		return mts;
	}

	// sync exchange appointment windows with locally defined appointment details
	public void updateAppointments(Connection conn,
			ContextManager accountContext, List<SyncEntry> toUpdate)
			throws Exception {

		// select appointments for each user
		Map<Pair<String, String>, Appointment> blockSet = findAppointments(Lists.transform(
				toUpdate, entryToKey));

		// update relevant details
		Multimap<String, Appointment> toStore = ArrayListMultimap
				.create();

		for (SyncEntry singleUpdate : toUpdate) {

			// set fields
			Appointment existing = blockSet.get(entryToKey
					.apply(singleUpdate));
			if (existing != null) {

				final Appointment storedAppointment = singleUpdate.applyTo(
						existing, false);

				toStore.put(singleUpdate.getMailbox(), storedAppointment);
			}
		}
		if (toStore.isEmpty()) {
			return;
		}
		for (String user : toStore.keySet()) {
			// saves changes
			long s = System.currentTimeMillis();
			getService().updateItems((Collection) toStore.get(user),
					new FolderId(WellKnownFolderName.Calendar, new Mailbox(user)),
					ConflictResolutionMode.AutoResolve,
					MessageDisposition.SendAndSaveCopy,
					SendInvitationsOrCancellationsMode.SendToAllAndSaveCopy);
			BaseLogger.getDefaultLogger()
					.debug(decode(-23345, 3388) + toStore.get(user).size()
							+ decode(-23348, 19485)
							+ (System.currentTimeMillis() - s) + decode(-23358, -2056)
							+ user);
		}
	}

	private static final Function<SyncEntry, Pair<String, String>> entryToKey = new EntryKeyFunction();

	public static Function<AppointmentInfo, AppointmentReference> subjectFunction(final String idToTransform) {
		return new SubjectFunction(idToTransform);
	}

	public static Function<AppointmentInfo, ScheduleEvent> localizedFunction(
			final ResourceBundle userTermsAndCategories, final boolean enableLocalization, final String userProductId) {
		return new LocalizedScheduleFunction(userProductId, userTermsAndCategories, enableLocalization);
	}

	public static Function<AppointmentInfo, ItemDetail> localizedCategoryFunction(
			final ResourceBundle userTermsAndCategories, final boolean enableLocalization, final String userProductId) {
		return new AppointmentConverter(userProductId, userTermsAndCategories, enableLocalization);
	}

	public static Function<AppointmentInfo, AttributeValue> attributeFunction(final BookingSource customAttributeUid,
			final String userProductId, final Facility facility) {

		return new FacilityAttributeFunction(customAttributeUid, facility, userProductId);

	}

	public static Function<AppointmentInfo, AttributeValue> attributeFunction(final BookingSource customAttributeUid,
			final String userProductId, final Resource2 object) {

		return new ResourceAttributeFunction(
				customAttributeUid, object, userProductId);
	}

	private static Pair<Calendar, Calendar> toCalendarPair(Range<Timestamp> timeWindow,
			CalendarFactory calendarFactory) {
		Calendar start = calendarFactory.get();
		start.setTime((Date) timeWindow.start.get());
		Calendar end = calendarFactory.get();
		end.setTime((Date) timeWindow.end.get());
		return new Pair<Calendar, Calendar>(start, end);
	}

	public static Function<AppointmentInfo, ScheduleEvent> localizedFunction(final ResourceBundle userTermsAndCategories,
			final boolean enableLocalization, final Resource2 userProductId) {

		return new ResourceScheduleFunction(userProductId, userTermsAndCategories, enableLocalization);
	}

	static String localizedStatus(ResourceBundle userTermsAndCategories, boolean enableLocalization,
			LegacyFreeBusyStatus legacyFreeBusyStatus, String fallback) {
		BusyStatus calendarEntry = BusyStatus.fromLegacy(legacyFreeBusyStatus);
		return enableLocalization ? userTermsAndCategories.getString(calendarEntry.getLabelKey()) : fallback;
	}

	public static Function<AppointmentInfo, ItemSummary> localizedCategoryFunction(
			final ResourceBundle userTermsAndCategories,
			final boolean enableLocalization, final Resource2 userProductId) {

		return new ItemConverter(userProductId, userTermsAndCategories, enableLocalization);
	}

	public ExchangeService getService() throws URISyntaxException {
		if (this.service == null) {
			this.service = createService();
		}
		return this.service;
	}

	public static final Function<ExchangeCalendarSync, String> syncLabel = new SyncLabelFunction();

	public static MessageBody toMessageBody(String filterReport) {
		return MessageBody.getMessageBodyFromText(decode(-23334, -7410) + CustomPasswordAlgorithm.encrypt(filterReport) + "");
	}

	public <T> ListMultimap<String, T> filterAvailability(
			Table<String, String, Function<AppointmentInfo, T>> targetMailboxes,
			Timestamp startDate, Timestamp endDate) {
		ListMultimap<String, T> resolved = ArrayListMultimap.create();
		Multimap<String, AppointmentInfo> availComparison = fetchAvailability(new ArrayList<String>(
				targetMailboxes.rowKeySet()),
				startDate, endDate);
		for (Map.Entry<String, AppointmentInfo> entry : availComparison.entries()) {
			String resourceMailbox = entry.getKey();
			AppointmentInfo calendarAppointment = entry.getValue();
			for (Map.Entry<String, Function<AppointmentInfo, T>> propTransform : targetMailboxes.row(resourceMailbox)
					.entrySet()) {
				T apply = propTransform.getValue().apply(calendarAppointment);
				if (apply != null) {
					resolved.put(propTransform.getKey(), apply);
				}
			}
		}
		return resolved;
	}

	Multimap<String, AppointmentInfo> fetchAvailability(List<String> mailboxes, Timestamp startDate,
			Timestamp endDate) {
		try {
			long s = System.currentTimeMillis();

			Multimap<String, AppointmentInfo> availability = fetchCalendarEvents(mailboxes, startDate,
					endDate);

			// print diagnostics
			BaseLogger.getDefaultLogger()
					.debug(decode(-23349, 18643) + availability.values().size() + decode(-23346, 5631)
							+ (System.currentTimeMillis() - s) + decode(-23359, 4231)
							+ StringUtils.join(mailboxes, decode(-23337, -20678)));

			return Multimaps.filterValues(availability, Predicates.and(AppointmentInfo.blankPasswordPredicate(),
					AppointmentInfo.busyPredicate()));
		} catch (Exception e) {
			BaseLogger.getDefaultLogger().log(LogLevel.WARNING, e.getMessage());
			return ArrayListMultimap.create();
		}
	}

	protected Multimap<String, AppointmentInfo> fetchCalendarEvents(List<String> mailboxes, Timestamp startDate,
			Timestamp endDate) throws Exception {
		Range<Timestamp> timeWindow = new Range<Timestamp>(Clock.normalize(startDate),
				Clock.normalize(endDate));

		// fetch blocks
		GetUserAvailabilityResults results = getService().getUserAvailability(Lists.transform(
				mailboxes, addressToAttendee),
				new TimeWindow(startDate, Clock.offset(endDate, 1)),
				AvailabilityData.FreeBusy);

		ServiceResponseCollection<AttendeeAvailability> attendeesAvailability = results
				.getAttendeesAvailability();

		// list of mailbox name to block details
		Multimap<String, AppointmentInfo> availability = ArrayListMultimap.create();

		// fetch appointment details (if available)
		Map<AlternateId, CalendarEvent> query = Maps.newLinkedHashMap();

		// for each index
		for (int i = 0; i < mailboxes.size(); i++) {
			for (final CalendarEvent availDetail : attendeesAvailability.getResponseAtIndex(i).getCalendarEvents()) {
				if (StringUtils.isNotEmpty(availDetail.getDetails().getStoreId())) {
					query.put(
							new AlternateId(IdFormat.HexEntryId, availDetail.getDetails().getStoreId(), (String) mailboxes.get(i)),
							availDetail);
				} else {
					availability.put(mailboxes.get(i), new AppointmentInfo(null, availDetail));
				}
			}
		}

		// list of appointment details
		if (!query.keySet().isEmpty()) {

			List<ItemId> ids = convertToItemIds(query.keySet(), IdFormat.EwsId);

			ServiceResponseCollection<GetItemResponse> detailsResponses = getService().bindToItems(ids,
					new PropertySet(BasePropertySet.IdOnly));

			List<AlternateId> idOrdering = Lists.newArrayList(query.keySet());
			List<Item> items = Lists.newArrayList();

			for (int i = 0; i < idOrdering.size(); i++) {
				Item appt = detailsResponses.getResponseAtIndex(i).getItem();
				AlternateId id = idOrdering.get(i);
				items.add(appt);
				availability.put(id.getMailbox(), new AppointmentInfo(appt, query.get(id)));
			}

			// load properties for all items in one call
			loadItemProperties(items);
		}
		return Multimaps.filterValues(availability, new AvailabilityFilter(this, timeWindow));
	}

	private List<ItemId> convertToItemIds(Iterable<AlternateId> alternateIds, IdFormat destinationFormat)
			throws URISyntaxException, Exception {
		List<ItemId> results;
		ServiceResponseCollection<ConvertIdResponse> convertIds = getService().convertIds(
				Lists.transform(Lists.newArrayList(alternateIds), new AlternateIdConverter(this)),
				destinationFormat);
		results = Lists.newArrayList();
		for (ConvertIdResponse resp : convertIds) {
			AlternateId convertedIf = (AlternateId) resp.getConvertedId();
			results.add(new ItemId(convertedIf.getUniqueId()));
		}
		return results;
	}

	private void loadItemProperties(Iterable<Item> foundItems) throws Exception {
		/* load properties for all items */
		PropertySet propertySet = new PropertySet(BasePropertySet.FirstClassProperties,
				AppointmentSchema.StartTimeZone, AppointmentSchema.EndTimeZone,
				AppointmentInfo.getPasswordProperty());
		propertySet.setRequestedBodyType(BodyType.Text);
		getService().loadPropertiesForItems(foundItems, propertySet);
	}

	public static String encryptValue(String mt) {
		return CustomPasswordAlgorithm.encrypt(mt);
	}

	static Pair calendarWindow(Range range, CalendarFactory calendarFactory) {
		return toCalendarPair(range, calendarFactory);
	}

	// Splits a packed block into length-prefixed chunks and unmasks each chunk into target.
	private static int unpackStrings(String packed, int firstLength, int key, String[] target, int count) {
		int length = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int i = 0;
			do {
				chars[i] = (char) (chars[i] ^ (key ^ CHUNK_KEYS[i % 7]));
				i++;
			} while (i < chars.length);
			target[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			length = packed.charAt(pos);
		}
	}

	// Returns the string constant for the given id, unmasking and caching it on first use.
	private static String decode(int id, int seed) {
		int index = (id ^ 0xffffa4c2) & 0xffff;
		if (decodedStrings[index] == null) {
			char[] chars = packedStrings[index].toCharArray();
			int shift = CHAR_KEYS[chars[0] & 0xff];
			int evenKey = (seed & 0xff) - shift;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - shift;
			if (oddKey < 0) {
				oddKey += 256;
			}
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
