/*
 * Enriches enrollment records after a search with session selections, rule and date matches,
 * entries, titles, languages and catalog names. Each public fill or attach method takes the record
 * list, gathers the keys it needs into one set or list, loads the matching data in a single batch
 * through the shared connection, and writes the results back onto each record. assignSessions must
 * run before attachRules, because attachRules and computeTimestamps only act on records whose
 * catalog listeners were set, which assignSessions does for auto-selected sessions. The enrollment
 * DAO, catalog cache and connection are created or captured once in the constructor and shared by
 * every method.
 */
package com.lorlator.appl.enrollment2;

import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.navigation.SessionEnroller;
import com.lorlator.appl.navigation.SessionLookup;
import com.lorlator.appl.navigation.Rule2;
import com.lorlator.appl.navigation.SessionRecordRepository;
import com.lorlator.appl.navigation.CourseSection;
import com.lorlator.appl.CatalogItem;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.cache.CatalogCache;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.loader.CourseGroup;
import com.lorlator.appl.loader.GroupLoader;
import com.lorlator.appl.record.CourseRecord;
import com.lorlator.appl.record.ProfileRecord;
import com.lorlator.appl.language.LanguageLookup;
import com.lorlator.appl.transcript.Enrollment2;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.user.lookup.UserNameLoader;
import com.lorlator.appl.user.name.PersonName;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.RuleDao;
import com.lorlator.dao.appl.catalog.CatalogNameDao;
import com.lorlator.dao.appl.entry.EntryDao;
import com.lorlator.dao.appl.entry.EntryRecord;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.tx.manager.TransactionContext2;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.DateRange;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class SessionEnricher {

	/**
	 * The catalog cache is read from the context before the EnrollmentDao is built, because the
	 * DAO is constructed with that same cache and connection.
	 */
	public SessionEnricher(ContextManager app, Connection connection) {
		super();
		this.connection = connection;
		this.app = app;
		this.dataAccess = this.app.getCatalogCache();
		this.sessionDao = new EnrollmentDao(this.connection, dataAccess);
	}

	public NavPage[] getNavPages() {
		return NavPage.loadRoles(app.getUserKey(), app.getSettings().getRoles());
	}

	public CourseStatus[] getStatuses() {
		return CourseStatus.listAll();
	}

	/**
	 * Returns null rather than an empty map when no usernames are given, so callers must check for
	 * null before looking up a name.
	 */
	public Map<String, PersonName> loadUserNames(Set<String> usernames) {
		Map<String, PersonName> names=usernames.isEmpty()?null:new UserNameLoader(app).loadNames(usernames);
		return names;
	}

	public Pair<Integer, List<EnrollmentRecord>> searchRecords(SearchCriteria searchCriteria, String sort) {
		return this.sessionDao.search(searchCriteria, sort);
	}

	/**
	 * Auto-assigns sessions in three passes: pick records whose status is SELECT_SESSION_NEEDED,
	 * keep those whose catalog listener's session settings allow auto-select and whose user is not
	 * restricted, then let the item's SessionEnroller nav page choose sessions and store them on
	 * each record. Records that are not chosen are left unchanged.
	 */
	public void assignSessions(List<EnrollmentRecord> enrollmentRecords, UserAssignment user) {
		Set<String> courseItems = new HashSet<>();
		Map<String, CatalogItem> catalogItems = new HashMap<>();
		ViewContext[] viewCache = Restriction.getViewCache();

		Set<EnrollmentRecord> enrollmentRecord = new HashSet<EnrollmentRecord>();

		// Collects the distinct catalog item ids so the catalog items are loaded in one call
		// rather than once per record.
		for (EnrollmentRecord _item : enrollmentRecords) {
			if (_item.getStatus() == CourseStatus.SELECT_SESSION_NEEDED) {
				assert (_item.getNavPage() instanceof SessionEnroller) : assertMessage;
				courseItems.add(_item.getCatalogItemId());
				enrollmentRecord.add(_item);
			}
			if (viewCache == null) {
				break;
			}
		}
		Set<EnrollmentRecord> newSessions = new HashSet<EnrollmentRecord>();
		List<String> sessionKeys = new ArrayList<String>();
		if (!enrollmentRecord.isEmpty()) {
			//records whose user key is in the restricted list are not assigned automatically
			List<String> restricted = UserAssignment.findRestrictedKeys(connection, user.getUserKey());

			//lookup the underlying catalog items
			catalogItems.putAll(this.dataAccess.loadItems(connection, courseItems));

			for (EnrollmentRecord enrollment : enrollmentRecord) {
				// Looks up the listener by the record's item key on its catalog item, so both ids
				// must be present in the loaded items.
				if (catalogItems.get(enrollment.getCatalogItemId()).getListeners().get(enrollment.getItemKey()).getSessionSettings().isAutoSelect(true)) {
					if (!restricted.contains(enrollment.getUserKey())) {
						newSessions.add(enrollment);
						sessionKeys.add(enrollment.getRecordKey());
					}
				}
				if (viewCache == null) {
					break;
				}
			}
		}
		if (!newSessions.isEmpty()) {

			//need a map of course abbv names for the session enrollment handler.  These get set on the enrollment record objects
			Map<String, String> courseAbbvNames=com.lorlator.appl.abbreviation.CourseLookup.loadAbbreviations(connection, app);
			SessionLookup sessionDao=new SessionLookup(connection);
			Timestamp now=this.app.getCurrentTime();
			// Sessions are loaded by enrollment record key, and the keys of the catalog items they
			// refer to are then added to courseItems.
			Map<String, Enrollment2> sessions = this.sessionDao.loadSessions(sessionKeys);
			//populate the catalog items from the session keys
			FluentIterable<String> coursekeys=FluentIterable.from(sessions.values()).transform(Enrollment2.ID_FUNCTION);
			// copyInto adds to the existing set, so the reload below fetches both the record
			// catalog items and the session course items; putAll replaces entries that were
			// already loaded under the same key.
			coursekeys.copyInto(courseItems);

			//update catalogItems map
			catalogItems.putAll(this.dataAccess.loadItems(connection, courseItems));

			Optional<UserAssignment> userOption=Optional.of(user);
			for (EnrollmentRecord record : newSessions) {
				CatalogItem parent = catalogItems.get(record.getCatalogItemId());
				NavPage navPage = parent.getNavPage();
				assert (navPage instanceof SessionEnroller) : assertMessage;
				List<CourseItem> recordList = ((SessionEnroller) navPage).selectSessions(app, now, connection, parent, record.getRecordKey(), sessions,
						catalogItems, userOption, sessionDao);
				// The same abbreviation map instance is set on every assigned record.
				record.setCourseAbbreviations(courseAbbvNames);
				record.setCatalogItem(parent);
				record.setCatalogListeners(recordList);
				if (viewCache == null) {
					break;
				}
			}
		}
	}


	/**
	 * Matches each record's course items against date ranges gathered for its user, storing
	 * matched ids in the record's matchedIds multimap under the user key. Course sections are
	 * matched through their group's rules, and other course items are matched through their own
	 * date range.
	 */
	public void attachRules(List<EnrollmentRecord> items)
	{
		List<CourseSection>courseCatalogs=Lists.newArrayList();
		ViewContext[] viewCache = Restriction.getViewCache();
		for (EnrollmentRecord _item : items)
		{
			// Distinct course sections across all records are gathered with a list contains check,
			// so that GroupLoader loads their groups in a single call.
			if(null!=_item.getCatalogListeners() && (!_item.getCatalogListeners().isEmpty() || viewCache == null)){

				for (CourseItem catalog: _item.getCatalogListeners())
				{
					if(catalog instanceof CourseSection){
						if (!courseCatalogs.contains((CourseSection) catalog))
						{
							CourseSection course=(CourseSection)catalog;
							courseCatalogs.add(course);
						}
					}
					if (viewCache == null)
					{
						break;
					}
				}
				if (viewCache == null)
				{
					break;
				}
			}
		}
		GroupLoader loader=  new GroupLoader(connection, courseCatalogs);
		Map<String, CourseGroup>courseGroups= loader.load().getGroups();
		Map<String, DateRange<Timestamp>> timestalookup=computeTimestamps(items);
		// An empty lookup means no record had course items, so no entry, profile or term queries
		// are run.
		if (timestalookup.isEmpty())
		{
			return ;
		}

		ArrayList<String> userKeys = new ArrayList<String>(timestalookup.keySet());

		// The starting value is null, so the first per-user range is merged with nothing. The
		// result is one window covering all users, used to bound the queries in gatherTimestamps.
		DateRange<Timestamp> allTimestamps = null;
		for (DateRange<Timestamp> timestamp : timestalookup.values())
		{
			allTimestamps = DateRange.merge(allTimestamps, timestamp);
			if (viewCache == null)
			{
				break;
			}
		}

		Multimap<String, DateRange<Timestamp>> timestamps = gatherTimestamps(userKeys, allTimestamps);

		for (EnrollmentRecord _item : items)
		{
			if(null!=_item.getCatalogListeners() && (!_item.getCatalogListeners().isEmpty() || viewCache == null)){

				// Narrows the loaded groups to those keyed by this record's own course item keys,
				// and stores that narrowed map on the record.
				Map<String, CourseGroup>foundGroups=Maps.filterKeys(courseGroups,  Predicates.in(FluentIterable.from(_item.getCatalogListeners()).transform(CourseItem.KEY_FUNCTION).toSet()));

				for (CourseItem c: _item.getCatalogListeners()){
					DateRange<Timestamp> catalogTimestamp=c.getDateRange();
					RuleFilter: {
						if(c instanceof CourseSection){
							//this one looks at the rules and uses a special method to check timestamps
							CourseGroup group=foundGroups.get(c.getKey());
							_item.setCourseGroups(foundGroups);
							// For each rule, the user's ranges are scanned in order. On the first
							// range that overlaps the rule, the rule id is recorded and the
							// section id is added if it is not already present, and the loop moves
							// on to the next rule. When no range overlaps, the iterator runs out
							// and the loop also moves on.
							RuleLoop: for(Rule2 rule:group.getRules()){
								DateRange<Timestamp> ruleTimestamp=rule.getDateRange();
								Iterator<DateRange<Timestamp>> userTimestamps = timestamps.get(_item.getUserKey()).iterator();
								while (true)
								{
									Match: {
										if (userTimestamps.hasNext())
										{
											DateRange<Timestamp> timestamp = userTimestamps.next();
											// only ranges with both a start and an end are compared against the rule
											if (!timestamp.start.isPresent() || !timestamp.end.isPresent() && viewCache != null)
											{
												continue;
											}
											if (timestamp.overlaps(ruleTimestamp))
											{
												_item.getMatchedIds().put(_item.getUserKey(), rule.getId());
												if(_item.getMatchedIds().containsEntry(_item.getUserKey(), c.getId())){
													break Match;
												}
												_item.getMatchedIds().put(_item.getUserKey(), c.getId());
												if (viewCache != null)
												{
													break Match;
												}
											}
											if (viewCache != null)
											{
												continue;
											}
										}
									}
									if (viewCache == null)
									{
										break;
									}
									continue RuleLoop;
								}
								break;
							}
							// Sections have now been matched through their rules, so the plain
							// date-range check below is skipped for them.
							if (viewCache != null)
							{
								break RuleFilter;
							}
						}
						// Non-section items match when any of the user's ranges overlaps the
						// item's own range; the item id is recorded on the first overlap.
						for (DateRange<Timestamp> timestamp : timestamps.get(_item.getUserKey()))
						{
							if (timestamp.overlaps(catalogTimestamp))
							{
								_item.getMatchedIds().put(_item.getUserKey(), c.getId());
								if (viewCache != null)
								{
									break;
								}
							}
							if (viewCache == null)
							{
								break;
							}
						}
					}
					if (viewCache == null)
					{
						break;
					}
				}
				if (viewCache == null)
				{
					return;
				}
			}
		}
	}

	/**
	 * Builds a per-user list of date ranges from three sources, each limited to termWindow: entry
	 * records (except those for the home page), profile records from the rule DAO, and term
	 * records. LinkedListMultimap keeps insertion order and keeps duplicate ranges.
	 */
	private Multimap<String, DateRange<Timestamp>> gatherTimestamps(List<String> userKeys, DateRange<Timestamp> termWindow)
	{
		Multimap<String, DateRange<Timestamp>> timestamps = LinkedListMultimap.create();
		ViewContext[] viewCache = Restriction.getViewCache();
		for (EntryRecord _item : new EntryDao(connection).find(new String[0], userKeys, null, null, null, null, termWindow, null, ""))
		{
			if (!NavPage.homePage.equals(_item.page))
			{
				timestamps.put(_item.userKey, _item.dateRange);
			}
			if (viewCache == null)
			{
				break;
			}
		}

		// The result may be null, in which case profile ranges are simply not added.
		Map<String, List<ProfileRecord>> assignments = new RuleDao(connection).findByUsers(userKeys, Collections.singleton(termWindow));
		if (null != assignments)
		{
			for (List<ProfileRecord> userAssignments : assignments.values())
			{
				for (ProfileRecord assignment : userAssignments)
				{
					timestamps.put(assignment.getUserKey(), assignment.getDateRange());
					if (viewCache == null)
					{
						break;
					}
				}
				if (viewCache == null)
				{
					break;
				}
			}
		}

		for (CourseRecord userTerm : new com.lorlator.dao.appl.term.TermDao(app, this.connection).findTerms(userKeys, termWindow))
		{
			// Term start and end dates are wrapped into a new range so they can be compared like
			// the other sources.
			timestamps.put(userTerm.getUserKey(), new DateRange<Timestamp>(userTerm.getStartDate(), userTerm.getEndDate()));
			if (viewCache == null)
			{
				break;
			}
		}
		return timestamps;
	}


	/**
	 * Folds the date ranges of every course item of every record into one range per user key. For
	 * example, user u with items ranging 10–20 and 15–30 gets DateRange.merge applied to null,
	 * then to the 10–20 range, then to the 15–30 range. Records with a null or empty listener list
	 * add no entry.
	 */
	public Map<String, DateRange<Timestamp>> computeTimestamps(List<EnrollmentRecord> items)
	{
		ViewContext[] viewCache = Restriction.getViewCache();
		Map<String, DateRange<Timestamp>> timestamps = Maps.newHashMap();
		for (EnrollmentRecord _item : items)
		{
			if(null!=_item.getCatalogListeners() && (!_item.getCatalogListeners().isEmpty() || viewCache == null)){
				DateRange<Timestamp> timestamp = timestamps.get(_item.getUserKey());
				for (CourseItem catalog: _item.getCatalogListeners()){
					DateRange<Timestamp> catalogTimestamp=catalog.getDateRange();
					timestamp = DateRange.merge(timestamp, catalogTimestamp);
					if (viewCache == null)
					{
						break;
					}
				}
				timestamps.put(_item.getUserKey(), timestamp);
				if (viewCache == null)
				{
					return timestamps;
				}
			}
		}
		return timestamps;
	}

	/**
	 * Each record gets its own copy of the entries loaded for its record key, or an empty list
	 * when there are none, so changing one record's list never changes the multimap.
	 */
	public void attachEntries(List<EnrollmentRecord> items)
	{
		ViewContext[] viewCache = Restriction.getViewCache();
		Multimap<String, TitleAndId> entries = findEntries(collectIds(items));
		for (EnrollmentRecord _item : items)
		{
			Collection<TitleAndId> value = entries.get(_item.getRecordKey());
			_item.setEntries(Validate.isEmpty(value) ? Collections.<TitleAndId>emptyList() : new ArrayList<TitleAndId>(value));
			if (viewCache == null)
			{
				break;
			}
		}
	}

	public Multimap<String, TitleAndId> findEntries(List<String> objectIds)
	{
		return this.sessionDao.loadEntries(objectIds);
	}

	private List<String> collectIds(List<EnrollmentRecord> items)
	{
		return FluentIterable.from(items).transform(EnrollmentRecord.KEY_FUNCTION).toList();
	}

	/**
	 * Loads titles for the distinct catalog item ids and sets title and code on each record.
	 * Collectors.toMap throws if two returned titles share an id, and each record's catalog item
	 * id is expected to have a returned title.
	 */
	public void fillNames(List<EnrollmentRecord> sessions)
	{
		Set<String> ids = sessions.stream().map(SessionEnricher::getSessionId).collect(Collectors.toSet());
		List<TitleAndId>abbvs = com.lorlator.dao.appl.CourseDao.loadTitles(this.connection, ids);

		Map<String, TitleAndId> titles = abbvs.stream().collect(Collectors.toMap(SessionEnricher::getRecordId, Function.identity()));

		sessions.forEach(s -> applyCodes(titles, s));
	}

	private static void applyCodes(Map<String, TitleAndId> titles, EnrollmentRecord s)
	{
		s.setTitle(titles.get(s.getCatalogItemId()).title);
		s.setCode(titles.get(s.getCatalogItemId()).code);
	}

	/**
	 * Replaces titles with translations in the context's language. Records without a translation
	 * keep the title that fillNames set, so this should run after fillNames. Nothing is loaded for
	 * an empty list.
	 */
	public void applyContext(TransactionContext2 transactionContext2, List<EnrollmentRecord> sessions)
	{
		if (Validate.isEmpty(sessions))
		{
			return;
		}

		List<String> ids = sessions.stream().map(SessionEnricher::getTitleKey).collect(Collectors.toList());
		Map<String, String> titles = new LanguageLookup(transactionContext2.getConnection(), transactionContext2.getContext(), null).translateTitles(transactionContext2.getLanguage(), ids);

		sessions.stream().forEach(s -> applyOverride(titles, s));
	}

	private static String getSessionId(EnrollmentRecord sessionEnrollmentRecord)
	{
		return sessionEnrollmentRecord.getCatalogItemId();
	}

	private static String getTitleKey(EnrollmentRecord sessionEnrollmentRecord)
	{
		return sessionEnrollmentRecord.getCatalogItemId();
	}

	private static String getRecordId(TitleAndId entry)
	{
		return entry.id;
	}

	private static void applyOverride(Map<String, String> titles, EnrollmentRecord s)
	{
		String newTitle = titles.get(s.getCatalogItemId());
		if (newTitle != null)
		{
			s.setTitle(newTitle);
		}
	}

	/**
	 * Keys are item keys, which are not catalog item ids, and duplicates collapse in the set.
	 */
	private static Set<String> collectKeys(List<EnrollmentRecord> sessions)
	{
		return sessions.stream().map(SessionEnricher::keyOf).collect(Collectors.toSet());
	}

	/**
	 * Loads language sets by item key; records with no set get an empty set, never null.
	 */
	public void fillAuxData(List<EnrollmentRecord> sessions)
	{
		Set<String> keys = collectKeys(sessions);
		if (Validate.isEmpty(keys))
		{
			return;
		}

		SessionRecordRepository sessionRecordRepository = new SessionRecordRepository(this.connection);
		Map<String, Set<String>> languages = sessionRecordRepository.loadLanguages(keys);

		sessions.forEach(s -> applySets(languages, s));
	}

	private static void applySets(Map<String, Set<String>> sets, EnrollmentRecord s)
	{
		Set<String> set = sets.get(s.getItemKey());
		s.setLanguages(Validate.isEmpty(set) ? Collections.emptySet() : set);
	}

	private static String keyOf(EnrollmentRecord s)
	{
		return s.getItemKey();
	}

	/**
	 * Records whose item key has no loaded name get a null catalog name.
	 */
	public void fillCatalogInfo(List<EnrollmentRecord> sessions)
	{
		Set<String> keys = collectKeys(sessions);
		if (Validate.isEmpty(keys))
		{
			return;
		}

		CatalogNameDao catalogDao = new CatalogNameDao(this.connection);
		Map<String, String> names = catalogDao.loadNames(keys);

		sessions.forEach(s -> applyCatalogName(names, s));
	}

	private static void applyCatalogName(Map<String, String> names, EnrollmentRecord s)
	{
		s.setCatalogName(names.get(s.getItemKey()));
	}

	/**
	 * Supplies the catalog cache, current time, user key, settings and roles used above.
	 */
	private ContextManager app;
	/**
	 * Shared by every DAO and loader created here; this class never opens or closes it.
	 */
	private Connection connection;
	private EnrollmentDao sessionDao;
	private CatalogCache dataAccess;

	private static final String assertMessage = "";
}
