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
import com.lorlator.adapters.password.CustomPasswordAlgorithm;
import com.lorlator.appl.course.CourseLookup;
import com.lorlator.appl.planner.model.FreeBusyStatus;
import com.lorlator.appl.planner.model.PlannerEntry;
import com.lorlator.appl.planner.section.SectionCriteria;
import com.lorlator.appl.planner.view.PlannerLabel;
import com.lorlator.appl.planner.view.PlannerStatus;
import com.lorlator.appl.schedule.CourseRecord;
import com.lorlator.appl.schedule.ExchangeEvent;
import com.lorlator.appl.schedule.ScheduleContext;
import com.lorlator.appl.schedule.ScheduleItem;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.jdbc.StringParam;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.LookupMode;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.DateRange;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.view.ViewContext;

import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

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
import microsoft.exchange.webservices.data.property.complex.ExtendedProperty;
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

public class ViewMapper
{
  private final static int MAX_ITEMS = 1000;
  private static final Function<String, AttendeeInfo> ADDRESS_TO_ATTENDEE;
  protected ExchangeService service;
  public final ExchangeServerEntry settings;
  public static final Function<Appointment, Item> APPOINTMENT_TO_ITEM;
  public static final Function<ExchangeServerEntry, ViewMapper> CREATE_FROM_SETTINGS;
  public static final Function<ViewMapper, String> SERVICE_TO_NAME;

  private static final Function<CalendarEntry, Pair<String, String>> ENTRY_TO_KEY;

  private static final String[] STRING_TABLE;
  private static final String[] DECODED_CACHE;

  // Decodes the encoded string table, then creates the shared functions.
  static
  {
    String[] table = new String[27];
    int index = 0;
    String data = "";
    int dataLength = data.length();
    char chunkLength = 'S';
    int position = -1;
    int salt = 185;
    boolean lastBlock = false;
    while (true)
    {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int i = 0;
      do
      {
        int key;
        switch (i % 7)
        {
        case 0:
          key = 138;
          break;
        case 1:
          key = 22;
          break;
        case 2:
          key = 176;
          break;
        case 3:
          key = 192;
          break;
        case 4:
          key = 34;
          break;
        case 5:
          key = 135;
          break;
        default:
          key = 246;
          break;
        }
        chars[i] = (char)(chars[i] ^ (salt ^ key));
        i++;
      }
      while (i < chars.length);
      table[index++] = new String(chars).intern();
      if ((position += chunkLength) < dataLength)
      {
        chunkLength = data.charAt(position);
        continue;
      }
      if (lastBlock)
        break;
      data = "";
      dataLength = data.length();
      chunkLength = '\u000b';
      position = -1;
      salt = 240;
      lastBlock = true;
    }
    STRING_TABLE = table;
    DECODED_CACHE = new String[27];
    ADDRESS_TO_ATTENDEE = new AddressToAttendee();
    APPOINTMENT_TO_ITEM = new AppointmentToItem();
    CREATE_FROM_SETTINGS = new MapperFromSettings();
    SERVICE_TO_NAME = new MapperToName();
    ENTRY_TO_KEY = new EntryToKey();
  }

  public ViewMapper(ExchangeServerEntry settings)
  {
    this.settings = settings;
  }

  private ExchangeService createService() throws URISyntaxException
  {
    ExchangeService exchangeService = new ExchangeService(ExchangeVersion.valueOf(this.settings.getVersion()));
    BasicExchangeServer server = (BasicExchangeServer)this.settings;
    exchangeService.setCredentials(new WebCredentials(this.settings.getUsername(), CustomPasswordAlgorithm.decrypt(server.getEncryptedPassword())));
    exchangeService.setUrl(new URI(this.settings.getUrl()));
    return exchangeService;
  }

  public boolean overlaps(Timestamp start, Timestamp end, Timestamp rangeStart, Timestamp rangeEnd)
    throws ServiceLocalException
  {
    if (start.before(rangeStart) && end.after(rangeStart) && end.before(rangeEnd))
      return true;
    if (start.compareTo(rangeStart) >= 0 && end.compareTo(rangeEnd) <= 0)
      return true;
    if (start.after(rangeStart) && start.before(rangeEnd) && end.after(rangeEnd))
      return true;
    if (start.compareTo(rangeStart) > 0)
      return false;
    return end.compareTo(rangeEnd) >= 0;
  }

  public boolean hasCalendarEntry(String address, Connection connection)
  {
    if (!Validate.isEmail(address))
      return false;
    StringBuilder condition = new StringBuilder();
    condition.append(decodeString(28093, -7269));
    condition.append(decodeString(28091, 6982));
    condition.append(decodeString(28095, 30839));
    condition.append(decodeString(28065, 11915));
    Integer count = QueryExecutor.queryForInteger(decodeString(28092, 9930), connection, condition.toString(), LookupMode.INTEGER, new StringParam(address), new StringParam(this.settings.getId()));
    return (count != null) && (count.intValue() > 0);
  }

  public boolean hasReminderEntry(String address, Connection connection)
  {
    if (!Validate.isEmail(address))
      return false;
    StringBuilder condition = new StringBuilder();
    condition.append(decodeString(28093, -7269));
    condition.append(decodeString(28069, -8864));
    condition.append(decodeString(28074, 28496));
    condition.append(decodeString(28071, -20309));
    Integer count = QueryExecutor.queryForInteger(decodeString(28066, 26373), connection, condition.toString(), LookupMode.INTEGER, new StringParam(address), new StringParam(this.settings.getId()));
    return (count != null) && (count.intValue() > 0);
  }

  public boolean hasMeetingEntry(String address, Connection connection)
  {
    if (!Validate.isEmail(address))
      return false;
    StringBuilder condition = new StringBuilder();
    condition.append(decodeString(28093, -7269));
    condition.append(decodeString(28064, -4102));
    condition.append(decodeString(28078, -17343));
    Integer count = QueryExecutor.queryForInteger(decodeString(28094, 16967), connection, condition.toString(), LookupMode.INTEGER, new StringParam(address), new StringParam(this.settings.getId()));
    return (count != null) && (count.intValue() > 0);
  }

  public static boolean isExchangeEnabled(ContextManager contextManager)
  {
    return contextManager.getSystemConfig().getExchangeSettings().isEnabled();
  }

  public static boolean canSync(ContextManager contextManager, UserAssignment user)
  {
    if (!isExchangeEnabled(contextManager))
      return false;
    if (Validate.isBlank(user.getMailboxAddress()))
      return false;
    if (Validate.isBlank(user.getExchangeServerId()))
      return false;
    return true;
  }

  public void bindCalendarFolder()
    throws Exception
  {
    CalendarFolder.bind(getService(), WellKnownFolderName.Calendar);
  }

  public List<Pair<CalendarEntry, Appointment>> createAppointments(Connection connection, ContextManager contextManager, List<CalendarEntry> entries)
    throws Exception
  {
    // When this flag is false, each loop stops after its first pass.
    boolean iterate = ExchangeServerEntry.continueFlag();
    Multimap appointmentsByMailbox = ArrayListMultimap.create();
    List<Pair<CalendarEntry, Appointment>> created = new ArrayList<>();
    for (CalendarEntry entry : entries)
    {
      String mailbox = entry.getMailbox();
      Appointment appointment = entry.populate(new Appointment(getService()), true);
      appointmentsByMailbox.put(mailbox, appointment);
      created.add(new Pair<>(entry, appointment));
      if (!iterate)
        break;
    }
    for (String mailbox : (Set<String>)appointmentsByMailbox.keySet())
    {
      getService().createItems(appointmentsByMailbox.get(mailbox), new FolderId(WellKnownFolderName.Calendar, new Mailbox(mailbox)), MessageDisposition.SendAndSaveCopy, SendInvitationsMode.SendToAllAndSaveCopy);
      if (!iterate)
        break;
    }
    return created;
  }

  public boolean containsAttendee(AttendeeCollection attendees, String address)
  {
    boolean iterate = ExchangeServerEntry.continueFlag();
    int i = 0;
    while (i < attendees.getCount())
    {
      if (((Attendee)attendees.getPropertyAtIndex(i)).getAddress().equals(address))
        return true;
      i++;
      if (!iterate)
        break;
    }
    return false;
  }

  protected Map<Pair<String, String>, Appointment> findAppointments(List<Pair<String, String>> keys)
    throws Exception
  {
    boolean iterate = ExchangeServerEntry.continueFlag();
    Map<Pair<String, String>, Appointment> appointments = new HashMap<>();
    ExtendedPropertyDefinition keyProperty = ExchangeEvent.getKeyProperty();
    List<FolderId> folderIds = new ArrayList<>();
    SearchFilter.SearchFilterCollection filter = new SearchFilter.SearchFilterCollection(LogicalOperator.Or);
    for (Pair<String, String> key : keys)
    {
      appointments.put(key, null);
      folderIds.add(new FolderId(WellKnownFolderName.Calendar, new Mailbox(key.getFirst())));
      filter.add(new SearchFilter.IsEqualTo(keyProperty, key.getSecond()));
      if (!iterate)
      {
        ViewContext.report(decodeString(28068, -31526));
        break;
      }
    }
    ItemView view = new ItemView(1000);
    view.setPropertySet(new PropertySet(new PropertyDefinitionBase[] { keyProperty }));
    view.setOffset(0);
    long startTime = System.currentTimeMillis();
    ServiceResponseCollection responses = getService().findItems(folderIds, filter, null, view, null, ServiceErrorHandling.ReturnErrors);
    AbstractLogger.getLogger().debug(decodeString(28079, -3842) + (System.currentTimeMillis() - startTime) + decodeString(28082, -5256));
    if (folderIds.size() != responses.getCount())
      throw new RuntimeException(decodeString(28075, 25940));
    for (int i = 0; i < folderIds.size(); i++)
    {
      FindItemResponse response = (FindItemResponse)responses.getResponseAtIndex(i);
      boolean logError = true;
      if (response.getErrorCode() == ServiceError.NoError)
      {
        List<Item> found = new ArrayList<>();
        FindItemsResults results = response.getResults();
        found.addAll(results.getItems());
        while (results.isMoreAvailable())
        {
          view.setOffset(results.getNextPageOffset());
          results = getService().findItems(folderIds.get(i), filter, view);
          found.addAll(results.getItems());
          if (!iterate)
            break;
        }
        for (Item item : found)
        {
          Pair<String, String> key = Pair.of(folderIds.get(i).getMailbox().getAddress(), (String)((ExtendedProperty)item.getExtendedProperties().getPropertyAtIndex(0)).getValue());
          if ((item instanceof Appointment) && appointments.containsKey(key))
            appointments.put(key, (Appointment)item);
          if (!iterate)
            break;
        }
        logError = !iterate;
      }
      if (logError)
        AbstractLogger.getLogger().log(LogLevel.WARNING, decodeString(28076, 11016) + folderIds.get(i).getMailbox().getAddress() + decodeString(28072, 28446) + response.getErrorCode().name() + " " + response.getErrorMessage());
      if (!iterate)
        break;
    }
    return appointments;
  }

  public List<String> deleteAppointments(Connection connection, ContextManager contextManager, List<CalendarEntry> entries)
    throws Exception
  {
    Map<Pair<String, String>, Appointment> appointments = findAppointments(Lists.transform(entries, ENTRY_TO_KEY));
    boolean iterate = ExchangeServerEntry.continueFlag();
    List<String> deletedKeys = Lists.newArrayList();
    List<ItemId> itemIds = new ArrayList<>();
    for (Appointment appointment : appointments.values())
    {
      if (appointment != null)
      {
        itemIds.add(appointment.getId());
        deletedKeys.add(ExchangeEvent.getKey(appointment));
      }
      if (!iterate)
        break;
    }
    if (!itemIds.isEmpty())
    {
      long startTime = System.currentTimeMillis();
      getService().deleteItems(itemIds, DeleteMode.HardDelete, SendCancellationsMode.SendToAllAndSaveCopy, AffectedTaskOccurrence.SpecifiedOccurrenceOnly);
      AbstractLogger.getLogger().debug(decodeString(28090, 18159) + itemIds.size() + decodeString(28088, -28961) + (System.currentTimeMillis() - startTime) + decodeString(28082, -5256));
    }
    return deletedKeys;
  }

  public void updateAppointments(Connection connection, ContextManager contextManager, List<CalendarEntry> entries)
    throws Exception
  {
    boolean iterate = ExchangeServerEntry.continueFlag();
    Map<Pair<String, String>, Appointment> appointments = findAppointments(Lists.transform(entries, ENTRY_TO_KEY));
    Multimap appointmentsByMailbox = ArrayListMultimap.create();
    for (CalendarEntry entry : entries)
    {
      Appointment appointment = appointments.get(ENTRY_TO_KEY.apply(entry));
      if (appointment != null)
      {
        Appointment updated = entry.populate(appointment, false);
        appointmentsByMailbox.put(entry.getMailbox(), updated);
      }
      if (!iterate)
        break;
    }
    if (appointmentsByMailbox.isEmpty())
      return;
    for (String mailbox : (Set<String>)appointmentsByMailbox.keySet())
    {
      long startTime = System.currentTimeMillis();
      getService().updateItems(appointmentsByMailbox.get(mailbox), new FolderId(WellKnownFolderName.Calendar, new Mailbox(mailbox)), ConflictResolutionMode.AutoResolve, MessageDisposition.SendAndSaveCopy, SendInvitationsOrCancellationsMode.SendToAllAndSaveCopy);
      AbstractLogger.getLogger().debug(decodeString(28089, -22750) + appointmentsByMailbox.get(mailbox).size() + decodeString(28088, -28961) + (System.currentTimeMillis() - startTime) + decodeString(28073, 6177) + mailbox);
      if (!iterate)
        break;
    }
  }

  public <T> ListMultimap<String, T> applyColumnFunctions(Table<String, String, Function<ExchangeEvent, T>> table, Timestamp from, Timestamp to)
  {
    ListMultimap<String, T> results = ArrayListMultimap.create();
    Multimap<String, ExchangeEvent> events = fetchFilteredEvents(new ArrayList<>(table.rowKeySet()), from, to);
    boolean stop = ExchangeServerEntry.stopFlag();
    for (Map.Entry<String, ExchangeEvent> entry : events.entries())
    {
      String mailbox = entry.getKey();
      ExchangeEvent event = entry.getValue();
      for (Map.Entry<String, Function<ExchangeEvent, T>> column : table.row(mailbox).entrySet())
      {
        T value = column.getValue().apply(event);
        if (value != null)
          results.put(column.getKey(), value);
        if (stop)
          break;
      }
      if (stop)
        return results;
    }
    return results;
  }

  Multimap<String, ExchangeEvent> fetchFilteredEvents(List<String> mailboxes, Timestamp from, Timestamp to)
  {
    try
    {
      long startTime = System.currentTimeMillis();
      Multimap<String, ExchangeEvent> events = fetchAvailability(mailboxes, from, to);
      AbstractLogger.getLogger().debug(decodeString(28077, -25431) + events.values().size() + decodeString(28070, 14027) + (System.currentTimeMillis() - startTime) + decodeString(28080, 13855) + StringUtils.join(mailboxes, decodeString(28067, 6405)));
      return Multimaps.filterValues(events, Predicates.and(ExchangeEvent.primaryFilter(), ExchangeEvent.secondaryFilter()));
    }
    catch (Exception e)
    {
      AbstractLogger.getLogger().log(LogLevel.WARNING, e.getMessage());
      return ArrayListMultimap.create();
    }
  }

  protected Multimap<String, ExchangeEvent> fetchAvailability(List<String> mailboxes, Timestamp from, Timestamp to)
    throws Exception
  {
    DateRange range = new DateRange<>(Clock.normalize(from), Clock.normalize(to));
    boolean iterate = ExchangeServerEntry.continueFlag();
    ServiceResponseCollection<AttendeeAvailability> availability = getService().getUserAvailability(Lists.transform(mailboxes, ADDRESS_TO_ATTENDEE), new TimeWindow(from, Clock.add(to, 1)), AvailabilityData.FreeBusy).getAttendeesAvailability();
    Multimap<String, ExchangeEvent> events = ArrayListMultimap.create();
    Map<AlternateId, CalendarEvent> eventsById = Maps.newLinkedHashMap();
    for (int i = 0; i < mailboxes.size(); i++)
    {
      for (CalendarEvent event : availability.getResponseAtIndex(i).getCalendarEvents())
      {
        if (StringUtils.isNotEmpty(event.getDetails().getStoreId()))
        {
          eventsById.put(new AlternateId(IdFormat.HexEntryId, event.getDetails().getStoreId(), mailboxes.get(i)), event);
          if (!iterate)
            events.put(mailboxes.get(i), new ExchangeEvent(null, event));
        }
        else
        {
          events.put(mailboxes.get(i), new ExchangeEvent(null, event));
        }
        if (!iterate)
          break;
      }
      if (!iterate)
        break;
    }
    if (!eventsById.keySet().isEmpty())
    {
      List<ItemId> itemIds = convertToItemIds(eventsById.keySet(), IdFormat.EwsId);
      ServiceResponseCollection<GetItemResponse> responses = getService().bindToItems(itemIds, new PropertySet(BasePropertySet.IdOnly));
      List<AlternateId> ids = Lists.newArrayList(eventsById.keySet());
      List<Item> items = Lists.newArrayList();
      for (int i = 0; i < ids.size(); i++)
      {
        Item item = responses.getResponseAtIndex(i).getItem();
        AlternateId id = ids.get(i);
        items.add(item);
        events.put(id.getMailbox(), new ExchangeEvent(item, eventsById.get(id)));
        if (!iterate)
          break;
      }
      loadItemProperties(items);
    }
    return Multimaps.filterValues(events, new DateRangePredicate(this, range));
  }

  private List<ItemId> convertToItemIds(Iterable<AlternateId> ids, IdFormat format)
    throws URISyntaxException, Exception
  {
    List converted = Lists.transform(Lists.newArrayList(ids), new AlternateIdMapper(this));
    boolean stop = ExchangeServerEntry.stopFlag();
    ServiceResponseCollection<ConvertIdResponse> responses = getService().convertIds(converted, format);
    List<ItemId> itemIds = Lists.newArrayList();
    for (ConvertIdResponse response : responses)
    {
      itemIds.add(new ItemId(((AlternateId)response.getConvertedId()).getUniqueId()));
      if (stop)
        break;
    }
    return itemIds;
  }

  private void loadItemProperties(Iterable<Item> items)
    throws Exception
  {
    PropertySet propertySet = new PropertySet(BasePropertySet.FirstClassProperties, new PropertyDefinitionBase[] { AppointmentSchema.StartTimeZone, AppointmentSchema.EndTimeZone, ExchangeEvent.getKeyProperty() });
    propertySet.setRequestedBodyType(BodyType.Text);
    getService().loadPropertiesForItems(items, propertySet);
  }

  public ExchangeService getService()
    throws URISyntaxException
  {
    if (this.service == null)
      this.service = createService();
    return this.service;
  }

  public static Function<ExchangeEvent, CourseRecord> mailboxMapper(String mailbox)
  {
    return new CourseRecordMapper(mailbox);
  }

  public static Function<ExchangeEvent, PlannerEntry> localizedNameMapper(ResourceBundle bundle, boolean localized, String name)
  {
    return new LocalizedEntryMapper(name, bundle, localized);
  }

  public static Function<ExchangeEvent, PlannerLabel> localizedLabelMapper(ResourceBundle bundle, boolean localized, String name)
  {
    return new LocalizedLabelMapper(name, bundle, localized);
  }

  public static Function<ExchangeEvent, ScheduleItem> courseLookupMapper(ScheduleContext context, String name, CourseLookup courseLookup)
  {
    return new CourseLookupMapper(context, courseLookup, name);
  }

  public static Function<ExchangeEvent, ScheduleItem> courseSectionMapper(ScheduleContext context, String name, SectionCriteria section)
  {
    return new CourseSectionMapper(context, section, name);
  }

  private static Pair<Calendar, Calendar> toCalendarPair(DateRange<Timestamp> range, CalendarFactory calendarFactory)
  {
    Calendar start = calendarFactory.get();
    start.setTime((Date)range.start.get());
    Calendar end = calendarFactory.get();
    end.setTime((Date)range.end.get());
    return new Pair<>(start, end);
  }

  public static Function<ExchangeEvent, PlannerEntry> sectionNameMapper(ResourceBundle bundle, boolean localized, SectionCriteria section)
  {
    return new SectionEntryMapper(section, bundle, localized);
  }

  static String getStatusLabel(ResourceBundle bundle, boolean localized, LegacyFreeBusyStatus freeBusyStatus, String fallback)
  {
    FreeBusyStatus status = FreeBusyStatus.of(freeBusyStatus);
    return localized ? bundle.getString(status.getResourceKey()) : fallback;
  }

  public static Function<ExchangeEvent, PlannerStatus> sectionStatusMapper(ResourceBundle bundle, boolean localized, SectionCriteria section)
  {
    return new SectionStatusMapper(section, bundle, localized);
  }

  public static MessageBody toMessageBody(String text)
  {
    return MessageBody.getMessageBodyFromText(decodeString(28083, -23421) + CustomPasswordAlgorithm.encrypt(text) + "");
  }

  public static String encryptString(String text)
  {
    return CustomPasswordAlgorithm.encrypt(text);
  }

  static Pair wrapCalendarPair(DateRange range, CalendarFactory calendarFactory)
  {
    return toCalendarPair(range, calendarFactory);
  }

  // Decodes an entry of the string table once and caches it.
  private static String decodeString(int id, int seed)
  {
    int index = (id ^ 0x6DAA) & 0xFFFF;
    if (DECODED_CACHE[index] == null)
    {
      char[] chars = STRING_TABLE[index].toCharArray();
      int shift;
      switch (chars[0] & 0xFF)
      {
      case 0: shift = 211; break;
      case 1: shift = 151; break;
      case 2: shift = 200; break;
      case 3: shift = 25; break;
      case 4: shift = 199; break;
      case 5: shift = 160; break;
      case 6: shift = 27; break;
      case 7: shift = 235; break;
      case 8: shift = 209; break;
      case 9: shift = 0; break;
      case 10: shift = 81; break;
      case 11: shift = 16; break;
      case 12: shift = 177; break;
      case 13: shift = 30; break;
      case 14: shift = 13; break;
      case 15: shift = 82; break;
      case 16: shift = 206; break;
      case 17: shift = 147; break;
      case 18: shift = 232; break;
      case 19: shift = 94; break;
      case 20: shift = 205; break;
      case 21: shift = 86; break;
      case 22: shift = 159; break;
      case 23: shift = 197; break;
      case 24: shift = 10; break;
      case 25: shift = 37; break;
      case 26: shift = 208; break;
      case 27: shift = 192; break;
      case 28: shift = 18; break;
      case 29: shift = 65; break;
      case 30: shift = 204; break;
      case 31: shift = 99; break;
      case 32: shift = 249; break;
      case 33: shift = 169; break;
      case 34: shift = 252; break;
      case 35: shift = 39; break;
      case 36: shift = 85; break;
      case 37: shift = 110; break;
      case 38: shift = 219; break;
      case 39: shift = 78; break;
      case 40: shift = 181; break;
      case 41: shift = 247; break;
      case 42: shift = 89; break;
      case 43: shift = 22; break;
      case 44: shift = 48; break;
      case 45: shift = 191; break;
      case 46: shift = 26; break;
      case 47: shift = 15; break;
      case 48: shift = 124; break;
      case 49: shift = 194; break;
      case 50: shift = 79; break;
      case 51: shift = 8; break;
      case 52: shift = 245; break;
      case 53: shift = 254; break;
      case 54: shift = 202; break;
      case 55: shift = 220; break;
      case 56: shift = 77; break;
      case 57: shift = 216; break;
      case 58: shift = 114; break;
      case 59: shift = 84; break;
      case 60: shift = 74; break;
      case 61: shift = 45; break;
      case 62: shift = 188; break;
      case 63: shift = 5; break;
      case 64: shift = 171; break;
      case 65: shift = 243; break;
      case 66: shift = 38; break;
      case 67: shift = 215; break;
      case 68: shift = 60; break;
      case 69: shift = 217; break;
      case 70: shift = 54; break;
      case 71: shift = 132; break;
      case 72: shift = 226; break;
      case 73: shift = 244; break;
      case 74: shift = 198; break;
      case 75: shift = 4; break;
      case 76: shift = 61; break;
      case 77: shift = 223; break;
      case 78: shift = 131; break;
      case 79: shift = 80; break;
      case 80: shift = 218; break;
      case 81: shift = 122; break;
      case 82: shift = 228; break;
      case 83: shift = 56; break;
      case 84: shift = 119; break;
      case 85: shift = 102; break;
      case 86: shift = 225; break;
      case 87: shift = 115; break;
      case 88: shift = 174; break;
      case 89: shift = 137; break;
      case 90: shift = 176; break;
      case 91: shift = 66; break;
      case 92: shift = 3; break;
      case 93: shift = 144; break;
      case 94: shift = 155; break;
      case 95: shift = 40; break;
      case 96: shift = 12; break;
      case 97: shift = 36; break;
      case 98: shift = 93; break;
      case 99: shift = 72; break;
      case 100: shift = 153; break;
      case 101: shift = 21; break;
      case 102: shift = 139; break;
      case 103: shift = 17; break;
      case 104: shift = 123; break;
      case 105: shift = 73; break;
      case 106: shift = 128; break;
      case 107: shift = 164; break;
      case 108: shift = 120; break;
      case 109: shift = 140; break;
      case 110: shift = 95; break;
      case 111: shift = 43; break;
      case 112: shift = 2; break;
      case 113: shift = 35; break;
      case 114: shift = 214; break;
      case 115: shift = 136; break;
      case 116: shift = 207; break;
      case 117: shift = 255; break;
      case 118: shift = 134; break;
      case 119: shift = 11; break;
      case 120: shift = 129; break;
      case 121: shift = 142; break;
      case 122: shift = 42; break;
      case 123: shift = 46; break;
      case 124: shift = 186; break;
      case 125: shift = 116; break;
      case 126: shift = 236; break;
      case 127: shift = 91; break;
      case 128: shift = 193; break;
      case 129: shift = 166; break;
      case 130: shift = 33; break;
      case 131: shift = 187; break;
      case 132: shift = 28; break;
      case 133: shift = 97; break;
      case 134: shift = 229; break;
      case 135: shift = 113; break;
      case 136: shift = 240; break;
      case 137: shift = 242; break;
      case 138: shift = 104; break;
      case 139: shift = 96; break;
      case 140: shift = 41; break;
      case 141: shift = 251; break;
      case 142: shift = 51; break;
      case 143: shift = 55; break;
      case 144: shift = 250; break;
      case 145: shift = 49; break;
      case 146: shift = 212; break;
      case 147: shift = 1; break;
      case 148: shift = 231; break;
      case 149: shift = 20; break;
      case 150: shift = 190; break;
      case 151: shift = 53; break;
      case 152: shift = 118; break;
      case 153: shift = 185; break;
      case 154: shift = 7; break;
      case 155: shift = 141; break;
      case 156: shift = 34; break;
      case 157: shift = 76; break;
      case 158: shift = 201; break;
      case 159: shift = 68; break;
      case 160: shift = 59; break;
      case 161: shift = 175; break;
      case 162: shift = 98; break;
      case 163: shift = 23; break;
      case 164: shift = 158; break;
      case 165: shift = 154; break;
      case 166: shift = 69; break;
      case 167: shift = 64; break;
      case 168: shift = 47; break;
      case 169: shift = 6; break;
      case 170: shift = 24; break;
      case 171: shift = 111; break;
      case 172: shift = 150; break;
      case 173: shift = 108; break;
      case 174: shift = 19; break;
      case 175: shift = 109; break;
      case 176: shift = 189; break;
      case 177: shift = 83; break;
      case 178: shift = 100; break;
      case 179: shift = 213; break;
      case 180: shift = 165; break;
      case 181: shift = 135; break;
      case 182: shift = 161; break;
      case 183: shift = 107; break;
      case 184: shift = 58; break;
      case 185: shift = 71; break;
      case 186: shift = 168; break;
      case 187: shift = 143; break;
      case 188: shift = 63; break;
      case 189: shift = 75; break;
      case 190: shift = 167; break;
      case 191: shift = 163; break;
      case 192: shift = 173; break;
      case 193: shift = 237; break;
      case 194: shift = 196; break;
      case 195: shift = 9; break;
      case 196: shift = 248; break;
      case 197: shift = 170; break;
      case 198: shift = 52; break;
      case 199: shift = 234; break;
      case 200: shift = 31; break;
      case 201: shift = 162; break;
      case 202: shift = 103; break;
      case 203: shift = 50; break;
      case 204: shift = 101; break;
      case 205: shift = 145; break;
      case 206: shift = 90; break;
      case 207: shift = 121; break;
      case 208: shift = 32; break;
      case 209: shift = 239; break;
      case 210: shift = 241; break;
      case 211: shift = 67; break;
      case 212: shift = 152; break;
      case 213: shift = 179; break;
      case 214: shift = 117; break;
      case 215: shift = 130; break;
      case 216: shift = 133; break;
      case 217: shift = 148; break;
      case 218: shift = 157; break;
      case 219: shift = 106; break;
      case 220: shift = 87; break;
      case 221: shift = 105; break;
      case 222: shift = 246; break;
      case 223: shift = 62; break;
      case 224: shift = 222; break;
      case 225: shift = 126; break;
      case 226: shift = 156; break;
      case 227: shift = 184; break;
      case 228: shift = 172; break;
      case 229: shift = 183; break;
      case 230: shift = 57; break;
      case 231: shift = 112; break;
      case 232: shift = 253; break;
      case 233: shift = 224; break;
      case 234: shift = 230; break;
      case 235: shift = 233; break;
      case 236: shift = 29; break;
      case 237: shift = 125; break;
      case 238: shift = 146; break;
      case 239: shift = 182; break;
      case 240: shift = 127; break;
      case 241: shift = 14; break;
      case 242: shift = 70; break;
      case 243: shift = 203; break;
      case 244: shift = 149; break;
      case 245: shift = 88; break;
      case 246: shift = 44; break;
      case 247: shift = 238; break;
      case 248: shift = 92; break;
      case 249: shift = 227; break;
      case 250: shift = 138; break;
      case 251: shift = 180; break;
      case 252: shift = 178; break;
      case 253: shift = 195; break;
      case 254: shift = 210; break;
      default: shift = 221; break;
      }
      int evenKey = (seed & 0xFF) - shift;
      if (evenKey < 0)
        evenKey += 256;
      int oddKey = ((seed & 0xFFFF) >>> 8) - shift;
      if (oddKey < 0)
        oddKey += 256;
      for (int n = 0; n < chars.length; n++)
        if (n % 2 == 0)
        {
          chars[n] = (char)(chars[n] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[n]) & 0xFF;
        }
        else
        {
          chars[n] = (char)(chars[n] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[n]) & 0xFF;
        }
      DECODED_CACHE[index] = new String(chars).intern();
    }
    return DECODED_CACHE[index];
  }
}
