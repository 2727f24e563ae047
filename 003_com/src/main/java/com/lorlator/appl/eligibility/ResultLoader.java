/*
 * Fills in search result rows (EnrollmentContext items) in place, using one JDBC connection and
 * the context's enrollment cache for every lookup. A caller gets a page through loadItemPage, then
 * passes the item list to the fill, resolve and tag methods. Each of these builds one key set from
 * the whole list, loads the data in a single batch, and writes the results back onto the items.
 * Items are keyed differently per method: title for enrollments, details and translations;
 * department for assignments and catalog names; subject for choices and transcripts; term for
 * calendar tagging. fillDetails and fillTitles both write the alias, so the order in which they
 * are called decides which value stays.
 */
package com.lorlator.appl.eligibility;

import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.lorlator.appl.allocation.AssignmentLoader;
import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.SelectableModule;
import com.lorlator.appl.allocation.SlotAllocator;
import com.lorlator.appl.facility.Facility;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.cache.EnrollmentCache;
import com.lorlator.appl.calendar.DeadlineEntry;
import com.lorlator.appl.calendar.Record;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.language.LocaleMapper;
import com.lorlator.appl.listing.CourseData;
import com.lorlator.appl.listing.TrainingLoader;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.appl.user.loader.UserNameLoader;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.AppMultimapDao;
import com.lorlator.dao.appl.CourseIdMapper;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.dao.appl.deadline.DeadlineDao;
import com.lorlator.dao.appl.rows.KeyDao;
import com.lorlator.dao.appl.rows.KeyRow;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.transaction.manager.ReviewContext;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.Pair;
import com.lorlator.util.Range;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ResultLoader {

	/**
	 * The cache is taken from the context once, and the TranscriptDao is built on the same
	 * connection and cache, so every query made here runs on the caller's connection.
	 */
	public ResultLoader(ContextManager app, Connection conn) {
		this.connection = conn;
		this.context = app;
		this.lookup = context.getEnrollmentCache();
		dataAccess = new TranscriptDao(connection, lookup);
	}
	
	/**
	 * getModules.
	 * 
	 * @return Module[]
	 */
	public Module[] getModules() {
		return Module.listAvailable(context.getLocale(), context.getSettings().getModuleConfig());
	}

	/**
	 * getStates.
	 * 
	 * @return CourseStatus[]
	 */
	public CourseStatus[] getStates() {
		return CourseStatus.getAll();
	}
	
	/**
	 * loadUserNames.
	 * 
	 * @param personIds Set<String>
	 * @return Map<String,UserName>
	 */
	public Map<String, UserName> loadUserNames(Set<String> personIds) {
		// Returns null, not an empty map, when personIds is empty, so callers must check for null
		// before reading names.
		Map<String, UserName> names = null;
		if (!personIds.isEmpty()) {
			names = new UserNameLoader(context).loadNames(personIds);
		}
		return names;
	}

	/**
	 * loadItemPage.
	 * 
	 * @param criteria SearchCriteria
	 * @param viewMgr String
	 * @return Pair<Integer,List<EnrollmentContext>>
	 */
	public Pair<Integer, List<EnrollmentContext>> loadItemPage(SearchCriteria criteria, String viewMgr) {
		return dataAccess.findPage(criteria, viewMgr);
	}
	
	/**
	 * resolveSelections.
	 * 
	 * @param searchItems List<EnrollmentContext>
	 * @param actor UserAccount
	 */
	public void resolveSelections(List<EnrollmentContext> searchItems, UserAccount actor) {
		// Works in two phases. First it finds items still waiting for a session choice whose
		// course policy is enabled and whose term the actor does not belong to. Then it allocates
		// sessions for just those items, loading every transcript and enrollment the allocator may
		// need up front.
		Set<String> enrollmentKeys = new HashSet<String>();
		Map<String, Enrollment> enrollments = new HashMap<String, Enrollment>();
		Set<EnrollmentContext> selectedCourses = new HashSet<EnrollmentContext>();
		for (EnrollmentContext item : searchItems) {
			if (item.getStatus() == CourseStatus.SELECT_SESSION_NEEDED) {
				// Java assertions run only when enabled with -ea, so in normal runs the cast in
				// the second phase is what actually enforces this type.
				assert item.getModule() instanceof SelectableModule : assertMessage;
				enrollmentKeys.add(item.getTitle());
				selectedCourses.add(item);
			}
		}
		Set<EnrollmentContext> restrictedCourses = new HashSet<EnrollmentContext>();
		List<String> selectedSessionIds = new ArrayList<String>();
		if (!selectedCourses.isEmpty()) {
			// Term memberships and enrollments are loaded only when at least one item needs a
			// session choice, which avoids these queries for ordinary pages.
			List<String> memberships = UserAccount.listTermIds(connection, actor.getId());
			enrollments.putAll(lookup.loadEnrollments(connection, enrollmentKeys));
			for (EnrollmentContext item : selectedCourses) {
				// Looks up the course item by the row's department within the enrollment found by
				// the row's title.
				CourseItem asset = enrollments.get(item.getTitle()).getCourseItems().get(item.getDepartment());
				if (asset.getPolicy().isEnabled(true) && !memberships.contains(item.getTerm())) {
					restrictedCourses.add(item);
					selectedSessionIds.add(item.getSubject());
				}
			}
		}
		if (!restrictedCourses.isEmpty()) {
			Map<String, Facility> facilities = Facility.loadAll(connection, context);
			SlotAllocator allocator = new SlotAllocator(connection);
			Timestamp currentTime = context.getCurrentTime();
			Map<String, Transcript> allSessions = dataAccess.loadTranscripts((Iterable<String>) selectedSessionIds);
			// Adds the enrollment id of each loaded transcript to the same key set that still
			// holds the original titles, so the second load returns both the rows' own enrollments
			// and those the transcripts refer to.
			FluentIterable.from(allSessions.values()).transform(Transcript.ENROLLMENT_ID).copyInto(enrollmentKeys);
			enrollments.putAll(lookup.loadEnrollments(connection, enrollmentKeys));
			Optional<UserAccount> actorRef = Optional.of(actor);
			for (EnrollmentContext item : restrictedCourses) {
				Enrollment record = enrollments.get(item.getTitle());
				Module template = record.getModule();
				assert template instanceof SelectableModule : assertMessage;
				SelectableModule liveTemplate = (SelectableModule) template;
				// The allocator gets the full transcript and enrollment maps so it can resolve
				// sessions without further lookups; the resulting assignments replace the item's
				// course items.
				List assignments = liveTemplate.allocateSessions(context, currentTime, connection, record, item.getSubject(), allSessions, enrollments, actorRef, allocator);
				item.setFacilities(facilities);
				item.setEnrollment(record);
				item.withItems(assignments);
			}
		}
	}
	
	/**
	 * applyTags.
	 * 
	 * @param enrollmentArgs List<EnrollmentContext>
	 */
	public void applyTags(List<EnrollmentContext> enrollmentArgs) {
		// Tags each item's attributes under its term with the codes of course items whose dates
		// overlap a calendar range stored for that term. For example, if term T has ranges January
		// and March and an item is dated mid-March, the January range fails, the March range
		// overlaps, and T gets the item's code.
		List<CourseSession> allSessions = Lists.newArrayList();
		for (EnrollmentContext item : enrollmentArgs) {
			if (null != item.getCourseItems() && !item.getCourseItems().isEmpty()) {
				for (CourseItem entry : item.getCourseItems()) {
					// The contains check keeps each session only once, even when several items
					// share it.
					if (entry instanceof CourseSession && !allSessions.contains(entry)) {
						allSessions.add((CourseSession) entry);
					}
				}
			}
		}
		// Course data is loaded before the empty-timestamp check, so this query runs even when no
		// tagging follows.
		Map<String, CourseData> allSections = new TrainingLoader(connection, allSessions).load().getCourseData();
		Map<String, Range<Timestamp>> timestamps = computeTimestamps(enrollmentArgs);
		if (timestamps.isEmpty()) {
			return;
		}
		List<String> identifiers = new ArrayList<String>(timestamps.keySet());
		// All per-term ranges are merged into one span, so the calendar queries read a single time
		// window for every term at once.
		Range<Timestamp> fullRange = null;
		for (Range<Timestamp> span : timestamps.values()) {
			fullRange = Range.union(fullRange, span);
		}
		Multimap<String, Range<Timestamp>> calendarMap = collectKeys(identifiers, fullRange);
		for (EnrollmentContext item : enrollmentArgs) {
			if (null == item.getCourseItems() || item.getCourseItems().isEmpty()) {
				continue;
			}
			Map<String, CourseData> filteredSections = Maps.filterKeys(allSections, Predicates.in(FluentIterable.from(item.getCourseItems()).transform(CourseItem.ID_FUNCTION).toSet()));
			for (CourseItem entry : item.getCourseItems()) {
				// Non-session items test every stored calendar range, including open-ended ones,
				// and stop at the first overlap.
				Range validation = entry.getDateRange();
				if (entry instanceof CourseSession) {
					// Sessions are tagged per course whose dates overlap a bounded calendar range;
					// they never fall back to their own date range.
					CourseData folder = filteredSections.get(entry.getId());
					item.setLookup(filteredSections);
					for (Course iter : folder.getSessions()) {
						Range interval = iter.getDateRange();
						for (Range candidate : calendarMap.get(item.getTerm())) {
							// Ranges missing a start or an end are skipped for sessions, so only
							// bounded periods can tag a session's courses.
							if (!candidate.start.isPresent() || !candidate.end.isPresent()) {
								continue;
							}
							if (candidate.overlaps(interval)) {
								// Each overlapping course adds its own code. The session's code is
								// added at most once per term, because containsEntry guards the
								// second put.
								item.getAttributes().put(item.getTerm(), iter.getCode());
								if (!item.getAttributes().containsEntry(item.getTerm(), entry.getCode())) {
									item.getAttributes().put(item.getTerm(), entry.getCode());
								}
								break;
							}
						}
					}
					continue;
				}
				for (Range candidate : calendarMap.get(item.getTerm())) {
					if (candidate.overlaps(validation)) {
						item.getAttributes().put(item.getTerm(), entry.getCode());
						break;
					}
				}
			}
		}
	}
	
	/**
	 * computeTimestamps.
	 * 
	 * @param enrollmentArgs List<EnrollmentContext>
	 * @return Map<String,Range<Timestamp>>
	 */
	public Map<String, Range<Timestamp>> computeTimestamps(List<EnrollmentContext> enrollmentArgs) {
		// Groups items by term and merges all their course item date ranges, so items sharing a
		// term extend the same range. For example, items A and B in term T, with two and one dated
		// entries, give T the union of all three ranges. The first union for a term starts from
		// null, since map.get returns null for a new term.
		Map<String, Range<Timestamp>> timestamps = Maps.newHashMap();
		for (EnrollmentContext item : enrollmentArgs) {
			if (null == item.getCourseItems() || item.getCourseItems().isEmpty()) {
				continue;
			}
			Range<Timestamp> range = timestamps.get(item.getTerm());
			for (CourseItem entry : item.getCourseItems()) {
				range = Range.union(range, entry.getDateRange());
			}
			timestamps.put(item.getTerm(), range);
		}
		return timestamps;
	}

	/**
	 * collectKeys.
	 * 
	 * @param itemKeys List<String>
	 * @param startTime Range
	 * @return Multimap<String,Range<Timestamp>>
	 */
	private Multimap<String, Range<Timestamp>> collectKeys(List<String> itemKeys, Range<Timestamp> startTime) {
		// The multimap keeps insertion order and duplicates, so applyTags checks key rows first,
		// then calendar records, then deadlines, and the first overlap wins.
		Multimap<String, Range<Timestamp>> timestamps = LinkedListMultimap.create();
		for (KeyRow keyRecord : new KeyDao(connection).find(new String[] {}, itemKeys, null, null, null, null, startTime, null, "")) {
			// Rows whose type equals Module.TYPE_IGNORED are left out and can never tag an item.
			if (!Module.TYPE_IGNORED.equals(keyRecord.type)) {
				timestamps.put(keyRecord.key, keyRecord.range);
			}
		}
		Map<String, List<Record>> periods = new AppMultimapDao(connection).findRecords(itemKeys, Collections.singleton(startTime));
		if (null != periods) {
			for (List<Record> calendarPeriods : periods.values()) {
				for (Record period : calendarPeriods) {
					timestamps.put(period.getKey(), period.getRange());
				}
			}
		}
		// Each deadline's start and end are wrapped into a Range, so deadlines are matched the
		// same way as stored periods.
		for (DeadlineEntry deadlineEntry : new DeadlineDao(context, connection).find((Collection<String>) itemKeys, startTime)) {
			timestamps.put(deadlineEntry.getKey(), new Range(deadlineEntry.getStart(), deadlineEntry.getEnd()));
		}
		return timestamps;
	}
	
	/**
	 * attachValues.
	 * 
	 * @param items List<EnrollmentContext>
	 */
	public void attachValues(List<EnrollmentContext> items) {
		// Choices are fetched for the subjects of all items in one call and then handed out by
		// subject.
		Multimap<String, ChoiceItem> allValues = fetchValues(extractIds(items));
		for (EnrollmentContext item : items) {
			Collection<ChoiceItem> choices = allValues.get(item.getSubject());
			// Items without choices get an empty list, never null, so readers can iterate without
			// checking.
			item.setEntries(Validate.isEmpty(choices) ? Collections.emptyList() : new ArrayList<ChoiceItem>(choices));
		}
	}

	/**
	 * fetchValues.
	 * 
	 * @param itemKeys List<String>
	 * @return Multimap<String,ChoiceItem>
	 */
	public Multimap<String, ChoiceItem> fetchValues(List<String> itemKeys) {
		return dataAccess.findChoices(itemKeys);
	}

	/**
	 * extractIds.
	 * 
	 * @param searchItems List<EnrollmentContext>
	 * @return List<String>
	 */
	private List<String> extractIds(List<EnrollmentContext> searchItems) {
		// The list keeps duplicates when several items share a subject.
		return FluentIterable.from(searchItems).transform(EnrollmentContext.SUBJECT_FUNCTION).toList();
	}
	
	/**
	 * fillDetails.
	 * 
	 * @param searchItems List<EnrollmentContext>
	 */
	public void fillDetails(List<EnrollmentContext> searchItems) {
		Set<String> keys = searchItems.stream().map(ResultLoader::itemKey).collect(Collectors.toSet());
		// Collectors.toMap throws IllegalStateException if two loaded choices share the same value
		// key.
		Map<String, ChoiceItem> details = CourseIdMapper.loadChoices(connection, keys).stream().collect(Collectors.toMap(ResultLoader::detailKey, Function.identity()));
		searchItems.forEach(item -> setDetails(details, item));
	}

	/**
	 * detailKey.
	 * 
	 * @param detail ChoiceItem
	 * @return String
	 */
	private static String detailKey(ChoiceItem detail) {
		return detail.value;
	}

	/**
	 * itemKey.
	 * 
	 * @param searchItem EnrollmentContext
	 * @return String
	 */
	private static String itemKey(EnrollmentContext searchItem) {
		return searchItem.getTitle();
	}
	
	/**
	 * setDetails.
	 * 
	 * @param details Map<String,ChoiceItem>
	 * @param searchItem EnrollmentContext
	 */
	private static void setDetails(Map<String, ChoiceItem> details, EnrollmentContext searchItem) {
		// Looks the detail up by title twice: its id becomes the alias and its label becomes the
		// section.
		searchItem.setAlias(details.get(searchItem.getTitle()).id);
		searchItem.setSection(details.get(searchItem.getTitle()).label);
	}

	/**
	 * fillTitles.
	 * 
	 * @param searchCtx ReviewContext
	 * @param searchItems List<EnrollmentContext>
	 */
	public void fillTitles(ReviewContext searchCtx, List<EnrollmentContext> searchItems) {
		// Returns before creating the mapper, so an empty list issues no translation query.
		if (Validate.isEmpty(searchItems)) {
			return;
		}
		List<String> itemCodes = searchItems.stream().map(ResultLoader::codeOf).collect(Collectors.toList());
		LocaleMapper mapper = new LocaleMapper(searchCtx.getContext(), searchCtx.getConnection(), null);
		Map<String, String> localCodes = mapper.translate(searchCtx.getLanguage(), (Collection<String>) itemCodes);
		searchItems.stream().forEach(item -> setStatus(localCodes, item));
	}

	/**
	 * codeOf.
	 * 
	 * @param searchItem EnrollmentContext
	 * @return String
	 */
	private static String codeOf(EnrollmentContext searchItem) {
		return searchItem.getTitle();
	}
	
	/**
	 * setStatus.
	 * 
	 * @param statusMap Map<String,String>
	 * @param searchItem EnrollmentContext
	 */
	private static void setStatus(Map<String, String> statusMap, EnrollmentContext searchItem) {
		String dateFormats = statusMap.get(searchItem.getTitle());
		// The alias is replaced only when a translation exists, so an alias set earlier by
		// fillDetails stays for untranslated titles.
		if (dateFormats != null) {
			searchItem.setAlias(dateFormats);
		}
	}

	/**
	 * fillAssignments.
	 * 
	 * @param searchItems List<EnrollmentContext>
	 */
	public void fillAssignments(List<EnrollmentContext> searchItems) {
		// Keys are departments, so items in the same department share one assignment set.
		Set<String> enrollmentKeys = idsOf(searchItems);
		if (Validate.isEmpty(enrollmentKeys)) {
			return;
		}
		AssignmentLoader loader = new AssignmentLoader(connection);
		Map<String, Set> challengeList = loader.loadAssignments((Collection<String>) enrollmentKeys);
		searchItems.forEach(item -> setAssignments(challengeList, item));
	}
	
	/**
	 * idsOf.
	 * 
	 * @param searchItems List<EnrollmentContext>
	 * @return Set<String>
	 */
	private static Set<String> idsOf(List<EnrollmentContext> searchItems) {
		return searchItems.stream().map(ResultLoader::keyOf).collect(Collectors.toSet());
	}
	
	/**
	 * setAssignments.
	 * 
	 * @param assignments Map<String,Set>
	 * @param searchItem EnrollmentContext
	 */
	private static void setAssignments(Map<String, Set> assignments, EnrollmentContext searchItem) {
		Set facilities = assignments.get(searchItem.getDepartment());
		// Departments without assignments get an empty set instead of null.
		searchItem.setAssignments(Validate.isEmpty(facilities) ? Collections.emptySet() : facilities);
	}

	/**
	 * keyOf.
	 * 
	 * @param searchItem EnrollmentContext
	 * @return String
	 */
	private static String keyOf(EnrollmentContext searchItem) {
		return searchItem.getDepartment();
	}
	
	/**
	 * fillCatalogNames.
	 * 
	 * @param searchItems List<EnrollmentContext>
	 */
	public void fillCatalogNames(List<EnrollmentContext> searchItems) {
		Set<String> enrollmentKeys = idsOf(searchItems);
		if (Validate.isEmpty(enrollmentKeys)) {
			return;
		}
		CatalogDao loader = new CatalogDao(connection);
		// One query returns the catalog names for all departments on the page.
		Map<String, String> pollsCache = loader.findCatalogNames(enrollmentKeys);
		searchItems.forEach(item -> setCatalogName(pollsCache, item));
	}

	/**
	 * setCatalogName.
	 * 
	 * @param pollsCache Map<String,String>
	 * @param searchItem EnrollmentContext
	 */
	private static void setCatalogName(Map<String, String> pollsCache, EnrollmentContext searchItem) {
		// The campus is set to whatever the map returns for the department, so a department not in
		// the result overwrites any earlier campus with that result.
		searchItem.setCampus(pollsCache.get(searchItem.getDepartment()));
	}

	
	/** context field */
	private ContextManager context;
	
	/** connection field */
	private Connection connection;
	
	/** dataAccess field */
	private TranscriptDao dataAccess;
	
	/** lookup field */
	private EnrollmentCache lookup;
	
	private static final String assertMessage =
         ""
      .intern();
	
}
