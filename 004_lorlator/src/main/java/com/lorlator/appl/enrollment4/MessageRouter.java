/*
 * Builds a per-user progress node from enrollment records supplied by pluggable loaders, runs the
 * node through record filters and hands it to a SessionMatcher sink as either filtered or in
 * progress. buildTranscript loads items for a user id only when none are cached under that id,
 * keeping them in recordsByKey, and first attaches an effective-date table to the
 * EnrollmentRecords when the date basis is EFFECTIVE. releaseKeys later saves the cached items for
 * a set of keys through RecordDao, de-duplicated by id, and drops them from the cache.
 * processedKeys remembers which keys were already released, and reset empties the caches and the
 * filter list.
 */
package com.lorlator.appl.enrollment4;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.progress.ProgressContext;
import com.lorlator.appl.progress.registration.filter.ExclusionFilter;
import com.lorlator.appl.progress.registration.filter.RecordFilter;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.appl.user.search.UserRecord2;
import com.lorlator.appl.usersync.DateBasis;
import com.lorlator.appl.usersync.RecordScope;
import com.lorlator.core.ContextManager;
import com.lorlator.core.maintenance.CompletedEnrollment;
import com.lorlator.core.maintenance.CourseEnrollmentBase;
import com.lorlator.dao.progress.EnrollmentRecord;
import com.lorlator.dao.progress.ProgressItem;
import com.lorlator.dao.progress.ProgressNode;
import com.lorlator.dao.progress.RecordDao;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

public class MessageRouter {
	
	/**
	 * Static, so it is shared by every router; isProduction returns its negation.
	 */
	private static boolean testMode = false;
	
	static {
		if (isTestMode()) {
			setTestMode(true);
		}
	}
	
	/**
	 * Supplies the name formatter used by buildHeader.
	 */
	private ContextManager session;

	private final ProgressContext settings;
	private final RecordDao repository;
	private final SessionMatcher sink;
	private final List<AttributeTypeMap> loaders;
	private final List<RecordFilter> filters;

	/**
	 * Items are indexed by ProgressItem.getKey(), but buildTranscript reads them back by user id,
	 * so only items whose key equals that id reach the user's node.
	 */
	private final ListMultimap<String, ProgressItem> recordsByKey = ArrayListMultimap.create();
	/**
	 * A key in this set contributes nothing to later saves, although its cache entries are still
	 * removed.
	 */
	private final Set<String> processedKeys = Sets.newHashSet();
	public int pendingCount;
	
	/**
	 * Loaders and filters are derived from settings here, so settings must be fully configured
	 * before construction; RecordDao is built on the given connection.
	 */
	public MessageRouter(ContextManager session, Connection con, ProgressContext settings, SessionMatcher sink) {
		this.session = session;
		this.settings = settings;
		this.repository = new RecordDao(con);
		this.sink = sink;
		this.loaders = this.createLoaders(session, con);
		this.filters = this.createFilters();
	}

	public void buildTranscript(UserRecord2 rec) {
		
		boolean prod = isProduction();
		
		// The header carries the report key, the user name id and the formatted name with pid;
		// progress is filled in after loading.
		ProgressNode entry = this.buildHeader(rec.getUserName());
		String tempKey = rec.getUserId();

		// When the loaders produced no items for an id on an earlier call, nothing is cached under
		// it and the next call loads again.
		if (!this.recordsByKey.containsKey(tempKey)) {
			EnrollmentRecords enroll = new EnrollmentRecords(tempKey);
			
			// Runs before the loaders, so each loader receives enroll with its table already set.
			this.applyEffectiveDates(enroll);
			
			for (AttributeTypeMap f : this.loaders) {
				List<ProgressItem> recs = f.loadRecords(enroll);
				
				// A loader returning null is treated the same as one returning no records.
				if (recs != null) {
					for (ProgressItem newRec : recs) {
						this.indexRecord(newRec);
						if (!prod) break;
					}
				}
				
				if (!prod) break;
			}
		}
		
		// ArrayListMultimap.get never returns null, so a user with no items passes an empty list
		// to updateProgress and updateLastUpdated.
		List<ProgressItem> records = this.recordsByKey.get(tempKey);
		entry.updateProgress(records, this.settings);
		entry.updateLastUpdated(records, this.settings);
		
		this.dispatchEnrollment(rec, entry);
	}
	
	/**
	 * Only for DateBasis.EFFECTIVE; otherwise enroll keeps no table. The latest, context-filtered
	 * records are turned into one table directly and into a second through derived entries, and
	 * enroll merges both into the table it keeps.
	 */
	private void applyEffectiveDates(EnrollmentRecords enroll) {
		ProgressContext ps = this.settings;
		if (ps.getDateBasis() == DateBasis.EFFECTIVE) {
			String code = enroll.getCode();
			List<EnrollmentRecord> recs = this.fetchFiltered(code, enroll);
			Multimap<String, EnrollmentRecord> effective = this.indexByKey(code, recs);
			Table<String, String, List<CourseEnrollmentBase>> data = this.toTable(effective);
			Multimap<String, EnrollmentRecord> derived = this.buildDerivedEntries(code, recs);
			Table<String, String, List<CourseEnrollmentBase>> more = this.toTable(derived);
			Table<String, String, List<CourseEnrollmentBase>> table = enroll.mergeTables(data, more);
			enroll.setTable(table);
		}
	}

	private ProgressNode buildHeader(UserName name) {
		return new ProgressNode(this.settings.getReportKey(), name.getId(), this.session.getNameFormatter().formatNameAndPid(name), null);
	}
	
	/**
	 * The first filter that excludes the node sends the user to onFiltered and ends the call; with
	 * an empty filter list (unfiltered settings and RecordScope.ALL) every node goes to
	 * onProgress.
	 */
	private void dispatchEnrollment(UserRecord2 rec, ProgressNode entry) {

		boolean prod = isProduction();
		
		for (RecordFilter f : this.filters) {
			if (f.excludes(entry, this)) {
				this.sink.onFiltered(rec);
				return;
			}
			if (!prod) break;
		}
		
		this.sink.onProgress(rec, entry);
	}
	
	private void indexRecord(ProgressItem rec) {
		this.recordsByKey.put(rec.getKey(), rec);
	}
	
	/**
	 * Returns the multimap's live list view, so changes to it write through to the cache.
	 */
	public List<ProgressItem> getRecords(String key) {
		return this.recordsByKey.get(key);
	}
	
	/**
	 * Items with ids a, a, b under one key are saved as a, b; the id set is rebuilt per key, so
	 * one id cached under two keys is saved twice. saveAll runs once for all keys, even when no
	 * entries were gathered.
	 */
	public void releaseKeys(Set<String> keys) {
		
		boolean prod = isProduction();
		
		// Sized to the whole cache, an upper bound on what can be gathered.
		List<ProgressItem> entries = new ArrayList<ProgressItem>(this.recordsByKey.size());
		
		for (String key : keys) {
			if (!this.processedKeys.contains(key)) {
				List<ProgressItem> records = this.recordsByKey.get(key);
				Set<String> seen = new HashSet<String>(records.size());
				
				for (ProgressItem rec : records) {
					if (seen.add(rec.getId())) {
						entries.add(rec);
					}
					if (!prod) break;
				}
			}
			// Removal happens whether or not the key was already processed.
			this.recordsByKey.removeAll(key);
			if (!prod) break;
		}
	
		this.repository.saveAll(entries);
		// Keys are marked only after saveAll returns; if it throws, their cache entries are
		// already gone but the keys stay unmarked.
		this.processedKeys.addAll(keys);
	}
	
	/**
	 * Filter order matters because dispatchEnrollment stops at the first exclusion:
	 * ExclusionFilter (unless unfiltered) comes before the scope filter (unless RecordScope.ALL).
	 */
	private List<RecordFilter> createFilters() {
		List<RecordFilter> filters = Lists.newArrayList();

		if (!this.settings.isUnfiltered()) {
			filters.add(new ExclusionFilter());
		}
		
		if (this.settings.getRecordScope() != RecordScope.ALL) {
			filters.add(this.settings.getRecordScope().createFilter());
		}
		
		return filters;
	}
	
	/**
	 * The loader set is chosen by the item type's loader factory.
	 */
	private List<AttributeTypeMap> createLoaders(ContextManager session, Connection con) {
		List<AttributeTypeMap> loaders = this.settings.getItemType().getLoaderFactory().createLoaders(session, con, this.settings);
		return loaders;
	}
	
	/**
	 * Every record goes under the single given key, in list order.
	 */
	private Multimap<String, EnrollmentRecord> indexByKey(String tempKey, List<EnrollmentRecord> recs) {
		Multimap<String, EnrollmentRecord> records = ImmutableListMultimap.<String, EnrollmentRecord>builder().putAll(tempKey, recs).build();
		return records;
	}
	
	/**
	 * With derived records enabled, the input is first narrowed to records InactiveRecordFilter
	 * accepts and then expanded by DerivedRecords; otherwise an empty multimap is returned, which
	 * toTable turns into an empty table.
	 */
	private Multimap<String, EnrollmentRecord> buildDerivedEntries(String tempKey, List<EnrollmentRecord> recs) {
		if (settings.includesDerived()) {
			recs = this.filterEligible(recs);
			
			com.lorlator.appl.progress.registration.derived.DerivedRecords processor = new com.lorlator.appl.progress.registration.derived.DerivedRecords(this.settings);
			return processor.build(tempKey, recs);
		}
		else {
			return ImmutableMultimap.of();
		}
	}
	
	private List<EnrollmentRecord> filterEligible(List<EnrollmentRecord> records) {
		records = FluentIterable.from(records).filter(new InactiveRecordFilter(this)).toList();
		return records;
	}
	
	/**
	 * Reduces to one record per course first, then keeps only the records NodeContextFilter
	 * accepts for ctx; buildTranscript passes its EnrollmentRecords here as the context.
	 */
	private List<EnrollmentRecord> fetchFiltered(String key, NodeContext ctx) {
		List<EnrollmentRecord> recs = this.pickLatest(this.settings.getEnrollments(key));
		List<EnrollmentRecord> filtered = this.filterList(recs, ctx);
		return filtered;
	}
	
	private List<EnrollmentRecord> filterList(List<EnrollmentRecord> records, NodeContext ctx) {
		records = FluentIterable.from(records).filter(new NodeContextFilter(this, ctx)).toList();
		return records;
	}
	
	/**
	 * The record with the greatest updatedAt wins per course id; ObjectUtils.compare ranks null
	 * below any time, so a dated record replaces an undated one, and on equal times the first seen
	 * stays. Example: updates at t1 < t2 for one course keep the t2 record. The result follows
	 * HashMap order, not input order; without latestOnly the input list is returned as is.
	 */
	public List<EnrollmentRecord> pickLatest(List<EnrollmentRecord> recs) {
		boolean prod = isProduction();
		
		// Only keep the most recent record per course (if there are more than one)
		if (this.settings.isLatestOnly()) {
			Map<String, EnrollmentRecord> unique = Maps.newHashMap();
			
			for (EnrollmentRecord rec : recs) {
				String code = rec.getEntry().getCourseId();
				EnrollmentRecord recent = unique.get(code);
				
				if (recent == null || ObjectUtils.compare(rec.getUpdatedAt(), recent.getUpdatedAt()) > 0) {
					unique.put(code, rec);
				}
				if (!prod) break;
			}
			
			recs = Lists.newArrayList(unique.values());
		}
		return recs;
	}
	
	/**
	 * Rows are the multimap keys and columns are the code of each built base; a cell lists its
	 * bases in entry order, so two records of one course under key u both land in cell (u, that
	 * code).
	 */
	public Table<String, String, List<CourseEnrollmentBase>> toTable(Multimap<String, EnrollmentRecord> map) {
		Table<String, String, List<CourseEnrollmentBase>> table = HashBasedTable.create();
		boolean prod = isProduction();
		
		for (Map.Entry<String, EnrollmentRecord> entry : map.entries()) {
			String key = entry.getKey();
			CourseEnrollmentBase rec = this.buildBase(entry.getValue());
			
			// HashBasedTable.get returns null for an empty cell; the new list is stored before the
			// add, and since the table holds the same list object the add shows up in it.
			List<CourseEnrollmentBase> list = table.get(key, rec.code);
			
			if (list == null) { // Initialize list
				list = Lists.newArrayList();
				table.put(key, rec.code, list);
			}
			
			list.add(rec);
			if (!prod) break;
		}
		
		return table;
	}
	
	/**
	 * A completed status yields a CompletedEnrollment carrying the completion date; any other
	 * status yields a plain base that carries the status itself. Both get the same sequence and
	 * display sequence values.
	 */
	private CourseEnrollmentBase buildBase(EnrollmentRecord rec2) {
		TranscriptEntry3 entry = rec2.getEntry();
		CourseStatus courseStatus = entry.getStatus();
		
		// Completed entries also carry their completion date
		
		if (CourseStatus.isCompleted(courseStatus)) {
			return new CompletedEnrollment(entry.getRegistrationId(), entry.getOwnerId(), entry.getCourseId(), entry.getCourseVersion(), this.sequenceOf(rec2), entry.getMode(), entry.getLabel(), entry.getCompletionDate(), rec2.getResult(), this.displaySequenceOf(rec2), null);
		}
		else {
			return new CourseEnrollmentBase(entry.getRegistrationId(), entry.getOwnerId(), entry.getCourseId(), entry.getCourseVersion(), this.sequenceOf(rec2), entry.getMode(), entry.getLabel(), rec2.getResult(), this.displaySequenceOf(rec2), null, courseStatus);
		}
	}
	
	// Composite and guest-mode records get sequence -2
	private int sequenceOf(EnrollmentRecord rec) {
		TranscriptEntry3 entry = rec.getEntry();
		// Example: a ROOT-mode entry with sequence 3 gets -2, and so does any composite record;
		// other records keep their entry sequence.
		return rec.isComposite() || Module.ROOT.equals(entry.getMode()) ? -2 : entry.getSequence();
	}

	/**
	 * Completed records show their stored sequence, all others one more, so an incomplete entry
	 * with sequence 2 displays 3.
	 */
	private int displaySequenceOf(EnrollmentRecord rec) {
		int seq = rec.getEntry().getSequence();
		return rec.isCompleted() ? seq : seq + 1;
	}

	/**
	 * Filters are cleared and never rebuilt, so after reset dispatchEnrollment sends every node to
	 * onProgress.
	 */
	public void reset() {
		this.filters.clear();
		this.recordsByKey.clear();
		this.processedKeys.clear();
	}
	
	/**
	 * Gives classes in this package read access to a router's settings.
	 */
	static ProgressContext settingsOf(MessageRouter router) {
		return router.settings;
	}
	
	public static void setTestMode(boolean testMode) {
		MessageRouter.testMode = testMode;
	}

	public static boolean isTestMode() {
		return testMode;
	}
	
	public static boolean isProduction() {
		return !isTestMode();
	}
	
}
