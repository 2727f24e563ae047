/*
 * Loads extra data from the database and attaches it in place to lists of EnrollmentContext
 * objects built for an enrollment report. Most public methods gather keys from the contexts
 * (course ids, catalog ids, enrollment ids or user ids), make one batched lookup against the
 * shared Connection, and write the results back onto each context. The constructor takes the
 * AccessContext from the ContextManager and builds a single ApprovalDao, which fetchPage,
 * attachAccountData and fetchRelated share. attachTags links buildTimeRanges and
 * collectTimestamps: it sums up each user's catalog-entry dates, loads that user's busy periods
 * from three sources, and records overlaps as conflict keys on the contexts.
 */
package com.lorlator.appl.enrollment5;

import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.lorlator.appl.Course;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.location.FilterRecord;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment.AliasLookup;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment.RegradeEntry;
import com.lorlator.appl.enrollment.ResultCache;
import com.lorlator.appl.enrollment.SessionMode;
import com.lorlator.appl.history.ExemptPair;
import com.lorlator.appl.history.ResultFormatter;
import com.lorlator.appl.language.MessageRouter;
import com.lorlator.appl.rowloader.CourseRecord;
import com.lorlator.appl.rowloader.DetailLoader;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.appl.user.search.ResultPostProcessor;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.ApplicationDao;
import com.lorlator.dao.appl.ExemptPairDao;
import com.lorlator.dao.appl.catalog.CatalogLookup;
import com.lorlator.dao.appl.records.TranscriptDao;
import com.lorlator.dao.appl.records.TranscriptRecord;
import com.lorlator.dao.appl.result.ResultDao;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.tx.manager.TransactionContext;
import com.lorlator.util.AttributeValue;
import com.lorlator.util.DateRange;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;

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

public class SectionLoader {
	private ContextManager session;
	private Connection connection;
	private ApprovalDao dao;
	private AccessContext options;

	/**
	 * The AccessContext is read before the ApprovalDao is built, because the DAO is constructed
	 * with it.
	 */
	public SectionLoader(ContextManager session, Connection connection) {
		this.connection = connection;
		this.session = session;
		this.options = session.getAccessContext();
		dao = new ApprovalDao(connection, options);
	}
	
	/**
	 * Module list localized with the session locale and the current user's language.
	 */
	public Module[] getSessions() {
		return Module.listAll(session.getLocale(), session.getUser().getLanguage());
	}

	public CourseStatus[] getFormats() {
		return CourseStatus.sortedValues();
	}

	/**
	 * Returns null, not an empty map, when no identifiers are given, so callers must check for
	 * null.
	 */
	public Map<String, UserName> loadNames(Set<String> identifiers) {
		if(!identifiers.isEmpty()) {
			return new ResultPostProcessor(session).loadNames(identifiers);
		}
		return null;
	}
	
	/**
	 * Passes straight to the ApprovalDao; the Integer in the returned Pair comes from the DAO
	 * together with the page of contexts for offsetRef.
	 */
	public Pair<Integer, List<EnrollmentContext>> fetchPage(ReportFilter filter, String offsetRef) {
		return dao.fetchPage(filter, offsetRef);
	}

	/**
	 * <p>This will add the appropriate course and transcript information 
	 * to the EnrollmentContexts that still need a session selected and
	 * whose catalog entry requires an approval the account does not cover.</p>
	 * 
	 * @param input A List of EnrollmentContext objects. *may* be modified.
	 * @param account The account we are loading info for
	 */
	public void attachAccountData(List<EnrollmentContext> input, User account) {
		// courseIds is reused later: transcript course ids are added to it so the second course
		// load also covers them.
		final Set<String> courseIds = new HashSet<String>();
		final Map<String, Course> courses = new HashMap<String, Course>();
		final Set<EnrollmentContext> pending = new HashSet<EnrollmentContext>();
		
		for(EnrollmentContext vo: input){
			if(vo.getStatus() == CourseStatus.SELECT_SESSION_NEEDED) {
				// Contexts in this status are expected to carry a SessionMode; the assert only
				// runs when assertions are enabled.
				assert (vo.getMode() instanceof SessionMode) : "";
				courseIds.add(vo.getCourseId());
				pending.add(vo);
			}
		}
		
		final Set<EnrollmentContext> succeed = new HashSet<EnrollmentContext>();
		final List<String> eids = new ArrayList<String>();
		
		if(!pending.isEmpty()){
			
			// Consent ids are loaded once for the account and checked against each pending
			// context's user id.
			final List<String> consents = User.findConsentIds(connection, account.getId());
			
			courses.putAll(options.loadCourses(connection, courseIds));	// for the next step
			
			for(EnrollmentContext vo: pending){
				Course c = courses.get(vo.getCourseId());
				// A context is kept only if its catalog entry requires approval and its user id is
				// not among the account's consent ids.
				if(c.getCatalogEntryMap().get(vo.getCatalogId()).getApproval().isRequired(true)){
					if(!consents.contains(vo.getUserId())){
						succeed.add(vo);
						eids.add(vo.getEnrollmentId());
					}
				}
			}
		}
		
		if(!succeed.isEmpty()){
			// One location map, one ResultCache and one timestamp are created per call and shared
			// by every kept context.
			final Map locations = FilterRecord.loadLocations(connection, session);
			final ResultCache cache = new ResultCache(connection);
			final Timestamp earliest = session.getTimestamp();
			final Map<String, TranscriptEntry3> pastEntries = dao.loadTranscripts(eids);
			
			// Adds the course ids of past transcript entries, so courses referenced only by
			// history are also in the map findSessions receives.
			FluentIterable.from(pastEntries.values()).transform(TranscriptEntry3.courseIdFunction).copyInto(courseIds);
			// putAll replaces entries loaded in the first pass with the reloaded ones for the same
			// ids.
			courses.putAll(options.loadCourses(connection, courseIds));	// for the following step
			
			for(EnrollmentContext vo: succeed){
				final Course c = courses.get(vo.getCourseId());
				final Module mode = c.getMode();
				// If the mode were not a SessionMode, the cast below would throw
				// ClassCastException whether or not assertions are on.
				assert (mode instanceof SessionMode) : "";
				
				List<CourseStatus> accepted = ((SessionMode) mode).findSessions(session, earliest, connection, c, vo.getEnrollmentId(), pastEntries, courses, Optional.of(account), cache);
				vo.setLocations(locations);
				vo.setCourse(c);
				vo.setAccepted(accepted);
			}
		}
	}
	
	/**
	 * Records, per user, the catalog entries whose dates overlap that user's
	 * transcript, exemption or result dates.
	 * @param input contexts to check; their conflicts are added to
	 */
	public void attachTags(List<EnrollmentContext> input){
		// A List with a contains check, so equal AssessmentItems from different contexts are
		// passed to DetailLoader only once.
		final List<CatalogEntry> tags = Lists.newArrayList();
		
		for(Iterator<EnrollmentContext> it = input.iterator(); it.hasNext();){
			EnrollmentContext vo = it.next();
			if(null != vo.getCatalogEntries() && !vo.getCatalogEntries().isEmpty()){
				for(Iterator<CatalogEntry> it1 = vo.getCatalogEntries().iterator(); it1.hasNext();){
					CatalogEntry tag = it1.next();
					if((tag instanceof AssessmentItem) && !tags.contains((AssessmentItem)tag)){
						tags.add((AssessmentItem)tag);
					}
				}
			}
		}
		// Details are loaded before the empty-range check below, so this query runs even when the
		// method then returns early.
		final Map<String, CourseRecord> details = new DetailLoader(connection, tags).load().getRows();
		
		final Map<String, DateRange<Timestamp>> ranges = buildTimeRanges(input);
		// Empty when no context has catalog entries; nothing is tagged then.
		if(ranges.isEmpty()){
			return;
		}
		List<String> userIds = new ArrayList<String>(ranges.keySet());
		DateRange<Timestamp> broadRange = null;
		// Merges every user's range into one window, starting from null, so the date lookups make
		// a single query across all users.
		for (Iterator<DateRange<Timestamp>> it = ranges.values().iterator(); it.hasNext();) {
			broadRange = DateRange.merge(broadRange, it.next());
		}
		final Multimap<String, DateRange<Timestamp>> transcriptDates = collectTimestamps(userIds, broadRange);
		
		for(Iterator<EnrollmentContext> it = input.iterator(); it.hasNext();){
			EnrollmentContext vo = it.next();
			if(null == vo.getCatalogEntries() || vo.getCatalogEntries().isEmpty()){
				continue;
			}

			// Narrows the loaded details to this context's own entry ids; for example, entries A
			// and B against details for A and C leave only A.
			final Map<String, CourseRecord> wants = Maps.filterKeys(details, 
					Predicates.in(FluentIterable.from(vo.getCatalogEntries()).transform(CatalogEntry.idFunction).toSet()));

			for (Iterator<CatalogEntry> it1 = vo.getCatalogEntries().iterator(); it1.hasNext();) {
				CatalogEntry tag = it1.next();
				final DateRange<Timestamp> itemRange = tag.getDateRange();
				if((tag instanceof AssessmentItem)){
					CourseRecord cr = wants.get(tag.getId());
					vo.setDetails(wants);
					// Each retake adds at most one conflict: after the first overlapping date,
					// control moves on to the next retake.
					retakes:
					for(Iterator<RegradeEntry> it2 = cr.getRetakes().iterator(); it2.hasNext();){
						RegradeEntry retake = it2.next();
						DateRange<Timestamp> retakeWindow = retake.getDateRange();
						for (Iterator<DateRange<Timestamp>> it3 = transcriptDates.get(vo.getUserId()).iterator(); it3.hasNext();) {
							DateRange<Timestamp> transcriptDate = it3.next();
							// ranges open at either end are skipped
							if(!transcriptDate.start.isPresent() || !transcriptDate.end.isPresent()){
								continue;
							}
							// For example, a user busy on days 10 to 20 and a retake on days 15 to
							// 16 give conflicts (user, retakeKey) and (user, tagKey); a second
							// overlapping retake adds its own key, but tagKey is not added again.
							if(transcriptDate.overlaps(retakeWindow)){
								vo.getConflicts().put(vo.getUserId(), retake.getConflictKey());
								if(!vo.getConflicts().containsEntry(vo.getUserId(), tag.getConflictKey())){
									vo.getConflicts().put(vo.getUserId(), tag.getConflictKey());
								}
								continue retakes;
							}
						}
					}
					// Keeps assessment items out of the plain date check below, so they are tagged
					// only through their retakes.
					continue;
				}
				// Stops at the first overlapping date, so each non-assessment entry adds its
				// conflict key at most once per context.
				for (Iterator<DateRange<Timestamp>> it2 = transcriptDates.get(vo.getUserId()).iterator(); it2.hasNext();) {
					DateRange<Timestamp> transcriptDate = it2.next();
					if(transcriptDate.overlaps(itemRange)){
						vo.getConflicts().put(vo.getUserId(), tag.getConflictKey());
						break;
					}
				}
			}
		}
	}

	/**
	 * Collects every known busy period per user inside searchWindow from three sources: transcript
	 * records, exemption pairs and results. LinkedListMultimap keeps insertion order and duplicate
	 * ranges.
	 */
	private Multimap<String, DateRange<Timestamp>> collectTimestamps(List<String> userIds, DateRange<Timestamp> searchWindow) {
		final Multimap<String, DateRange<Timestamp>> result = LinkedListMultimap.create();
		final TranscriptDao alike = new TranscriptDao(connection);
		
		List<TranscriptRecord> forConsent = alike.search(new String[0],
				userIds, null, null, 
				null, null, 
				searchWindow, null, 
				"");
		for(TranscriptRecord cto: forConsent){
			// Transcript records whose mode is Module.ROOT are left out of the busy periods.
			if(!Module.ROOT.equals(cto.mode)){
				result.put(cto.userId, cto.range);
			}
		}
		
		Map<String, List<ExemptPair>> cached = new ExemptPairDao(connection).findByUsers(userIds, Collections.singleton(searchWindow));
		
		// The exemption lookup may return null; in that case only transcripts and results are
		// used.
		if(null != cached){
			for(Iterator<List<ExemptPair>> it = cached.values().iterator(); it.hasNext();){
				final List<ExemptPair> value = it.next();
				for(Iterator<ExemptPair> it2 =  value.iterator(); it2.hasNext();){
					ExemptPair ce = it2.next();
					result.put(ce.getUserId(), ce.getRange());
				}
			}
		}
		
		for(Iterator<ResultFormatter> it = new ResultDao(session, connection).findByUsers(userIds, searchWindow).iterator(); it.hasNext();){
			ResultFormatter cir = it.next();
			// Each result's start and end become one closed range for its user.
			result.put(cir.getUserId(), new DateRange<Timestamp>(cir.getStart(), cir.getEnd()));
		}

		return result;
	}

	/**
	 * Builds, per user id, one DateRange by merging the ranges of every catalog entry on all that
	 * user's contexts. Contexts without entries add nothing, and users with only such contexts get
	 * no key.
	 */
	public Map<String, DateRange<Timestamp>> buildTimeRanges(List<EnrollmentContext> input) {

		Map<String, DateRange<Timestamp>> result = Maps.newHashMap();
		
		for(Iterator<EnrollmentContext> it = input.iterator(); it.hasNext();){
			EnrollmentContext vo = it.next();
			if(null == vo.getCatalogEntries() || vo.getCatalogEntries().isEmpty()){
				continue;
			}
			// Starts from the range already merged for this user, so several contexts of one user
			// add up.
			DateRange<Timestamp> entryRange = result.get(vo.getUserId());
			for (Iterator<CatalogEntry> it1 = vo.getCatalogEntries().iterator(); it1.hasNext();) {
				CatalogEntry tag = it1.next();
				entryRange = DateRange.merge(entryRange, tag.getDateRange());
			}
			result.put(vo.getUserId(), entryRange);
		}
		return result;
	}
	
	/** 
	 * <p>Attaches the {@link AttributeValue}s stored for each context's enrollment id.</p>
	 * @param contexts Contexts to attach the AttributeValues to
	 */
	public void attachRelated(List<EnrollmentContext> contexts){
		// Ids come from EnrollmentContext.nameFunction, while values are looked up below by
		// enrollment id.
		final Multimap<String, AttributeValue> details = fetchRelated(collectIds(contexts));
		
		Collection<AttributeValue> vals;
		for(Iterator<EnrollmentContext> it = contexts.iterator(); it.hasNext();){
			EnrollmentContext context = it.next();
			vals = details.get(context.getEnrollmentId());
			// Copies into a new list so the context does not hold the multimap's live view;
			// contexts with no values get an empty list.
			context.setAttributes((Validate.isEmpty(vals) ? 
					Collections.<AttributeValue>emptyList() : 
					new ArrayList<AttributeValue>(vals)));
		}
	}
	
	public Multimap<String, AttributeValue> fetchRelated(List<String> eids) {
		return dao.loadAttributes(eids);
	}

	private List<String> collectIds(List<EnrollmentContext> contexts) {
		return FluentIterable.from(contexts).transform(EnrollmentContext.nameFunction).toList();
	}
	
	/**
	 * <p>Attaches names and descriptions, looked up by course id, to EnrollmentContexts.</p>
	 * 
	 * @param contexts Contexts to modify
	 */
	public void attachRecords(List<EnrollmentContext> contexts){
		Set<String> keys = contexts.stream()
				.map(SectionLoader::sectionIdOf)
				.collect(Collectors.toSet());
		
		// Collectors.toMap throws IllegalStateException if two returned values share the same key.
		Map<String, AttributeValue> codes = ApplicationDao.findByIds(connection, keys).stream()
				.collect(Collectors.toMap(SectionLoader::codeOf, Function.identity()));
		
		contexts.forEach(item -> applyTitles(codes, item));
	}

	/**
	 * <p>Replaces the name of each context with the one the {@link MessageRouter}
	 * gives for its course id, where there is one.</p>
	 * 
	 * @param manager Supplies the arguments for the MessageRouter
	 * @param input A List of EnrollmentContexts
	 */
	public void attachFormattedNames(TransactionContext manager, List<EnrollmentContext> input){
		// Returns at once for empty input, so no MessageRouter is created.
		if(Validate.isEmpty(input)){
			return;
		}

		// A List, not a Set, so contexts sharing a course id send repeated keys to translate.
		final List<String> keys = input.stream()
				.map(SectionLoader::idOf)
				.collect(Collectors.toList());
		
		Map<String, String> notes = new MessageRouter(manager.getConnection(), manager.getLocale(), null).translate(manager.getLanguage(), keys);
		
		// Contexts with no translation keep their current name.
		input.stream().forEach(item -> applyNotes(notes, item));
	}
	
	private static Set<String> collectKeys(List<EnrollmentContext> contexts) {
		return contexts.stream().map(SectionLoader::nameOf).collect(Collectors.toSet());
	}

	/**
	 * <p>Sets on each context the set of aliases found for its catalog key,
	 * or an empty set if there are none.</p>
	 * 
	 * @param contexts Contexts to set the aliases on
	 */
	public void attachAliases(List<EnrollmentContext> contexts){
		Set<String> keys = collectKeys(contexts);
		// When no keys are found, aliases already set on the contexts stay unchanged.
		if(Validate.isEmpty(keys)){
			return;
		}
		Map<String, Set<String>> aliases = new AliasLookup(connection).findAliases(keys);
		contexts.forEach(item -> applyGroups(aliases, item));
	}

	/**
	 * <p>Sets the label on elements of contexts List</p>
	 * 
	 * @param contexts Stuff to set the labels on
	 */
	public void attachLabels(List<EnrollmentContext> contexts) {
		Set<String> keys = collectKeys(contexts);
		if(Validate.isEmpty(keys)) {
			return;
		}
		// The label is set without a presence check, unlike applyNotes, so a context whose catalog
		// id has no label gets whatever the map returns for it.
		Map<String, String> labels = new CatalogLookup(connection).findLabels(keys);
		contexts.forEach(item -> applyCodes(labels, item));
	}

	private static void applyCodes(Map<String, String> labels, EnrollmentContext context) {
		context.setLabel(labels.get(context.getCatalogId()));
	}

	private static void applyGroups(Map<String, Set<String>> aliases, EnrollmentContext context) {
		Set<String> forContext = aliases.get(context.getCatalogId());
		// A missing or empty alias set becomes the shared immutable empty set, so callers never
		// see null here.
		context.setAliases(Validate.isEmpty(forContext) ? Collections.<String>emptySet() : forContext);
	}

	private static String nameOf(EnrollmentContext context) {
		return context.getCatalogId();
	}

	private static void applyNotes(Map<String, String> notes, EnrollmentContext context) {
		String note = notes.get(context.getCourseId());
		if(null != note){
			context.setName(note);
		}
	}

	private static String idOf(EnrollmentContext context) {
		return context.getCourseId();
	}

	private static void applyTitles(Map<String, AttributeValue> codes, EnrollmentContext context) {
		// Name and description come from the same AttributeValue, whose key is the course id
		// matched in attachRecords.
		context.setName(codes.get(context.getCourseId()).name);
		context.setDescription(codes.get(context.getCourseId()).description);
	}

	private static String codeOf(AttributeValue attr) {
		return attr.key;
	}

	private static String sectionIdOf(EnrollmentContext context) {
		return context.getCourseId();
	}

}
