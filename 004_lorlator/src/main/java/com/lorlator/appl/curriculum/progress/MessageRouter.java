/*
 * Computes per-course Progress entries for a user's transcript records, reusing cached entries and
 * computing only the ones the cache lacks. The public entry points load a TranscriptIndex, order
 * details and catalog dates, then call resolveEntry for each root record. resolveEntry picks a
 * status from the record's category, its dates and a target date. For ROOT records it walks the
 * equivalency cells and recurses into the record matched to each cell. Every result goes into one
 * shared progresses map, which the recursion reads back to detect substitute completions and
 * already-open records. updateEntries runs on a filled map and attaches child entries for
 * attribute cells that have no named record.
 */
package com.lorlator.appl.curriculum.progress;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Table;
import com.lorlator.appl.catalog.model2.OrderDetail;
import com.lorlator.appl.course.CourseModule2;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.RequirementSet;
import com.lorlator.appl.enrollment2.CourseAttempt;
import com.lorlator.appl.enrollment2.CourseSettings;
import com.lorlator.appl.progress.cache.ProgressCache;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.transcript.ConfigUtil;
import com.lorlator.appl.transcript.EntryMap;
import com.lorlator.appl.transcript.NamedItem;
import com.lorlator.appl.transcript.SectionRecord;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.appl.transcript.TreeIndex;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.dao.transcript.EntryQuery;
import com.lorlator.util.EKPDate;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Computes progress entries for transcript records and the course cells
 * that belong to them.
 */
public class MessageRouter
{

	/**
	 * Shared by findRecords; when several records carry the same code, its order decides which one
	 * findRecordByKey returns.
	 */
	private static final Comparator<TranscriptRecord> recordOrdering = new RecordComparator();

    /**
     * Reads the user's cached map and computes entries only for primary aliases it lacks, with no
     * target date, so statuses are judged against the current time. It writes the merged map back
     * only when something was missing. A runtime failure caused by a BatchUpdateException is
     * swallowed so the computed map is still returned; any other runtime exception propagates.
     */
    public static final Map<String,Progress> loadEntries(Connection con, User user, List<TranscriptEntry3> entries, PermittedObjectPool out)
    {
        ContextManager ctx = ContextManager.getInstance();
    	ProgressCache cache = new ProgressCache(ctx, con);
    	Map<String, Progress> progresses = cache.getProgressMap(user.getId());

    	// Find missing records
    	List<TranscriptEntry3> missing = FluentIterable.from(entries)
    	    .filter(Predicates.compose(Predicates.not(Predicates.in(progresses.keySet())), TranscriptEntry3.PRIMARY_ALIAS))
    	    .toList();
    	
    	// computeEntries adds into the cached map itself, so the map that is stored holds both the
    	// old and the new entries.
    	if (!missing.isEmpty()) {
    	    // Calculate and store only if there are missing entries
    	    computeEntries(ctx, con, missing, out, progresses, user, null);
    	    try {
    	        cache.putProgressMap(user.getId(), progresses);
    	    } catch (RuntimeException e) {
    	        // A failed batch update still returns the computed progresses.
    	        if (!(e.getCause() instanceof BatchUpdateException)) throw e;
    	    }
    	}

    	return progresses;
    }

    /**
     * Passes a null sortBy, so updateEntries loads the catalog dates itself for the entries it
     * keeps.
     */
    public static void updateForStudent(ContextManager ctx, Connection con, Map<String, Progress> progresses, String usr, Timestamp as)
    {
        // Grab all course records for the student
    	User user = User.load(ctx, con, usr);
    	updateEntries(ctx, con,
    		new EntryQuery(ctx, con).loadIndex(user.getUserId()), 
    		null, progresses, as);
    }

	/**
	 * Attributes are the cell-to-name maps set by resolveEntry, where a null name marks a required
	 * cell with no matching record or with an eligible record. For each such cell of each kept
	 * entry it builds a child Progress dated from the cell's requirement. The child is BEHIND when
	 * the earlier of that date and the completed time falls before the target date.
	 */
	public static void updateEntries(ContextManager ctx, Connection con,
            TranscriptIndex index, Map<String, Timestamp> sortBy, Map<String,
            Progress> progresses, Timestamp targetDate)
    {
        String token = Progress.getSessionKey();
        List<String> completed = FluentIterable.from(progresses.values())
            .filter(new ProgressFilter())
            .transform(new ProgressToKey())
            .toList();

        // With nothing kept, it returns before any catalog query.
        if (completed.size() <= 0) {
            return;
        }
        if (sortBy == null) {
            sortBy = new CatalogDao(con).loadDates(completed);
        }
        for (String id : completed) {
            Progress progress = (Progress) progresses.get(id);
            Map<String, Progress> attributes = Maps.newHashMap();
            // Each run installs a fresh child map, replacing children from an earlier call.
            progress.setChildren(attributes);

            // firstInRow throws IllegalStateException when the record's equivalency has no row for
            // the attribute key.
            TranscriptRecord record = index.getFirstRecord(id);
            for (Map.Entry<String, String> child : progress.getAttributes().entrySet()) {
                if (child.getValue() == null) {
                    CourseAttempt attempt = firstInRow(record.getEquivalency(), child.getKey());
                    Timestamp timestamp = cellTimestamp(attempt, record);
                    // earliest sorts nulls last, so this is null only when both inputs are null.
                    Timestamp completedTime = earliest(getTimestamp(index, sortBy, record), progress.getCompletedTime());
                    SessionMatcher status = SessionMatcher.ON_TARGET;
                    // Example: cell date day 12, completed time day 8, target day 10: the earlier
                    // value is day 8, which is before day 10, so the child is BEHIND.
                    if (isBeforeTarget(earliest(timestamp, completedTime), targetDate, ctx)) {
                        status = SessionMatcher.BEHIND;
                    }
                    Progress entry = new Progress(null, status, timestamp);
                    entry.setCompletedTime(completedTime);
                    attributes.put(child.getKey(), entry);
                }
                if (token != null) break;
            }
            if (token != null) break;
        }
    }

	/**
	 * Returns the first cell in the table row for the alias, in the row's iteration order. A null
	 * or empty row raises IllegalStateException.
	 */
	private static CourseAttempt firstInRow(CourseSettings equivalency,
            String alias)
    {
        Map<?, CourseAttempt> row;
        if ((row = equivalency.getEntries().row(alias)) == null || row.size() <= 0)
            throw new IllegalStateException();
        return row.values().iterator().next();
    }

    /**
     * An entry whose name differs from its primary alias is expanded: the approved entry for that
     * alias, from ApprovalDao, is queued ahead of it. It then loads the whole index and order
     * details for the user and fetches catalog dates for every hierarchy name in one query. Each
     * queued entry is resolved against the same progresses map, which is also returned.
     */
    private static Map<String,Progress> computeEntries(ContextManager ctx, Connection con, List<TranscriptEntry3> entries, PermittedObjectPool out, Map<String,Progress> progresses, User user, Timestamp targetDate)
    {
    	String token = Progress.getSessionKey();
        List<TranscriptEntry3> collection = Lists.newArrayList();
        for (Iterator<TranscriptEntry3> iterator = entries.iterator(); iterator.hasNext();) {
            TranscriptEntry3 entry = (TranscriptEntry3)iterator.next();
    		// A null name is handled as a primary entry and is queued unchanged.
    		if (entry.getName() != null && !entry.getName().equals(entry.getPrimaryAlias())) {
    			collection.add(new ApprovalDao(con,
    					ctx.getConfig()).findEntry(entry.getPrimaryAlias(), entry.getRecordId()));
    			collection.add(entry);
    			if (token != null) {
    				collection.add(entry);
    			}
    		}
    		else {
    			collection.add(entry);
    		}
    		if (token != null) break;
        }

		// The index covers all of the user's records, not just the given entries, so the recursion
		// into cell records can find them.
		TranscriptIndex idx = new EntryQuery(ctx, con).loadIndex(user.getUserId());

		// Get records in list form and make a tree
        TreeIndex<TranscriptRecord> treeIndex = new TreeIndex<TranscriptRecord>(FluentIterable.from(idx.getAllRecords()).toList());

		Collection<OrderDetail> previous =
		        ConfigUtil.loadOrderDetails(ctx, con, user, out);
		
		// Keys are gathered across all entries and may repeat; they go to loadDates as they are.
		List<String> keys = Lists.newArrayList();
		for (TranscriptEntry3 entry : collection) {
            keys.addAll(treeIndex.getHierarchyNames(entry.getPrimaryAlias()));
            
            if (token != null) break;
        }

        // Catalog dates for all related records
        Map<String, Timestamp> catalog = 
                new CatalogDao(con).loadDates(keys);

        for (TranscriptEntry3 entry : collection) {
            EntryMap entries2 = 
                    new ConfigUtil(entry, idx, previous, 
                            ctx, con, user.getUserId()).build();
            resolveEntry(idx, catalog, idx.getRecord(entry.getPrimaryAlias(),
                    entry.getCode()), targetDate, entries2, progresses, null, null, ctx);
        	
			if (token != null) break;
        }
		return progresses;
	}

	/**
	 * Unlike loadEntries, this uses neither the cache nor the current time: it starts from an
	 * empty map and judges statuses against asof.
	 */
	public static final Map<String,Progress> loadEntriesForStudent(ContextManager ctx, Connection con, String usr, List<TranscriptEntry3> entries, PermittedObjectPool out, Timestamp asof)
    {
		User user = User.load(ctx, con, usr);
		Map<String, Progress> progress = Maps.newHashMap();
		computeEntries(ctx, con, entries, out, progress, user, asof);
		return progress;
	}

    /**
     * Resolves one root record with the caller's index, order details and catalog, into a new map.
     * When the root's name differs from its primary alias, the record of the course found under
     * that alias is resolved first, if findCourse finds one. ConfigUtil receives root.getKey()
     * here where computeEntries passes a user id.
     */
    public static Map<String,Progress> computeForRecord(TranscriptIndex idx,
            Collection<OrderDetail> previous, Map<String, Timestamp> catalog,
            TranscriptRecord root, Timestamp effectiveDate,
			ContextManager ctx, Connection con)
	{
		Map<String,Progress> progress = Maps.newHashMap();
		
		String token = Progress.getSessionKey();
        List<TranscriptRecord> records = Lists.newArrayList();
		if (root.getName() != null && !root.getName().equals(root.getPrimaryAlias()))
		{
			// A record under another name also resolves the record of its primary alias
            TranscriptEntry3 course = findCourse(idx, root.getPrimaryAlias());
            if (course != null) records.add(idx.getRecord(course.getPrimaryAlias(), course.getCode()));
            records.add(root);
            if (token != null) records.add(root);
		} else {
    		records.add(root);
        }
        for (Iterator<TranscriptRecord> iterator = records.iterator(); iterator.hasNext();) {
            TranscriptRecord record = (TranscriptRecord) iterator.next();
            EntryMap entries2 = 
                    new ConfigUtil(record.getEntry(), idx, previous, 
                            ctx, con, root.getKey()).build();

            resolveEntry(idx, catalog, record, effectiveDate, entries2, progress, null, null, ctx);
            if (token != null) break;
        }
		return progress;
	}

    /**
     * Builds a new TreeIndex over all records on every call and returns null when no item matches
     * the id.
     */
    private static TranscriptEntry3 findCourse(
            TranscriptIndex idx, String courseID)
    {
        // Look the course up in a tree of all records
        TreeIndex<TranscriptRecord> treeIndex = new TreeIndex<TranscriptRecord>(FluentIterable.from(idx.getAllRecords()).toList());
        TranscriptRecord record = treeIndex.getItem(courseID);
        return record != null ? record.getEntry() : null;
    }

     /**
      * Dates the record from the parent cell's requirement, resolved against the related record,
      * capped by the activity date passed down. The entry is BEHIND if that date is before the
      * effective date. It is stored under the root's primary alias, replacing any earlier entry
      * there, and gets no attributes.
      */
     private static Progress buildEntry(TranscriptRecord related,
            CourseAttempt attempt, TranscriptRecord root, Timestamp effectiveDate,
            Timestamp activity, Map<String, Progress> progresses, ContextManager ctx)
    {
        Timestamp completed = cellTimestamp(attempt, related);
        completed = earliest(completed, activity);
        SessionMatcher status = SessionMatcher.ON_TARGET;
        if (isBeforeTarget(completed, effectiveDate, ctx)) {
            status = SessionMatcher.BEHIND;
        }
        Progress substitute = new Progress(root.getPrimaryAlias(), status, completed);
        progresses.put(root.getPrimaryAlias(), substitute);
        return substitute;
    }

    /**
     * Central recursive step. A record that is not yet due gets an undated ON_TARGET entry, or
     * under a parent cell a buildEntry result. A due record is COMPLETED if open, and BEHIND if
     * eligible, unless a leaf under a parent hands off to buildEntry. Otherwise it is BEHIND only
     * when its date is before the target. ROOT records then fold in their cells' results.
     */
    private static Progress resolveEntry(TranscriptIndex idx,
            Map<String, Timestamp> catalog, TranscriptRecord record,
            Timestamp targetDate, EntryMap entries, Map<String, Progress> progresses, Timestamp activity,
            CourseAttempt parent, ContextManager ctx)
    {
        String token = Progress.getSessionKey();
        // With no target date, every record counts as due; with one, only records whose end date
        // is before it.
        if (!isDue(record, targetDate)) {
            if (parent == null) {
                Progress progress = new Progress(record.getPrimaryAlias(),
                        SessionMatcher.ON_TARGET, null);
                progresses.put(record.getPrimaryAlias(), progress);
                return progress;
            }
            else {
                return buildEntry(resolveRecord(idx, idx.getFirstRecord(record.getName())), parent, record, targetDate, activity, progresses, ctx);
            }
        }

        SessionMatcher status = SessionMatcher.ON_TARGET;
        Timestamp timestamp = getTimestamp(idx, catalog, record);
        // effective is passed as the activity limit to child records, so each child is measured
        // against the earliest date found along its chain of parents.
        Timestamp effective = earliest(timestamp, activity);
        Progress progress = null;
        // An open record is COMPLETED, yet a ROOT one still walks its cells so that its attributes
        // and child entries are filled.
        if (isOpen(resolveRecord(idx, record), targetDate)) {
            progress = new Progress(record.getPrimaryAlias(), SessionMatcher.COMPLETED, null);
        } else if (isEligible(resolveRecord(idx, record), targetDate)) {
            // Under a parent cell the entry is built from the record of its name
            if (parent != null) {
                TranscriptRecord target = resolveRecord(idx, idx.getFirstRecord(record.getName()));
                // A target that allows re-enrollment becomes BEHIND with no date. A leaf returns
                // at once through buildEntry and skips the cell walk.
                if (!isLeaf(target)) {
                    timestamp = null;
                    status = SessionMatcher.BEHIND;
                } else {
                    return buildEntry(target, parent, record, targetDate, activity, progresses, ctx);
                }
            } else {
                timestamp = null;
                status = SessionMatcher.BEHIND;
            }
        } else {
            // Example: effective day 5, target day 10 gives BEHIND. A null effective date stays
            // ON_TARGET.
            if (isBeforeTarget(effective, targetDate, ctx)) {
                status = SessionMatcher.BEHIND;
            }
        }
        Map<String, String> subEntries = new HashMap<String, String>();
        Map<String, String> cellEntries = new HashMap<String, String>();
        // Read before collectCells runs; when set, no activity limit is passed down to this
        // record's cell targets.
        boolean completedBySub = isCompletedBySubstitute(progresses, record.getPrimaryAlias());
        if (Module.ROOT.equals(record.getStatus())) {
            boolean leaf = isLeaf(record);
            // Sorted alias records, so findRecordByKey returns the first one in that order with
            // the cell's code.
            List<TranscriptRecord> records = findRecords(idx, record.getPrimaryAlias());
            // collectCells may drop cells whose records are open, and it stores substitute entries
            // in progresses as a side effect.
            List<CourseAttempt> cells = collectCells(idx, record, entries, progresses, records, targetDate);
            for (Iterator<CourseAttempt> iterator = cells.iterator(); iterator.hasNext();) {
                CourseAttempt cell = (CourseAttempt) iterator.next();
                // Find the record that maps to each cell
                TranscriptRecord target = findRecordByKey(cell.getCourseId(), records);
                String learningName = target != null ? target.getPrimaryAlias() : null;
                // Required cells move status and timestamp and go to subEntries; optional cells
                // only go to cellEntries.
                if (cell.isRequired()) {
                    if (target == null) {
                        Timestamp cellTime = cellTimestamp(cell, record);
                        // isLater keeps the earliest non-null date. Example: timestamp day 20 and
                        // cell day 12 gives day 12; a null timestamp takes the cell's date.
                        if (isLater(timestamp, cellTime)) timestamp = cellTime;
                        if (isBeforeTarget(earliest(cellTime, activity), targetDate, ctx)) status = SessionMatcher.BEHIND;
                    } else {
                        // No activity limit is passed on once the record is completed by a substitute
                        Progress targetProgress = resolveEntry(idx, catalog, target, targetDate, entries, progresses,
                                completedBySub ? null : effective, cell, ctx);
                        // A target completed by a substitute leaves the parent's status and date
                        // unchanged.
                        if (!isCompletedBySubstitute(progresses, target.getPrimaryAlias())) {
                            boolean eligible = isEligible(resolveRecord(idx, target), targetDate);
                            // An eligible target under a record that allows re-enrollment makes
                            // the parent BEHIND.
                            if (eligible && !leaf) {
                                status = SessionMatcher.BEHIND;
                            }
                            if (!eligible || leaf || token != null) {
                                if (targetProgress.getStatus() == SessionMatcher.BEHIND) {
                                    status = SessionMatcher.BEHIND;
                                }
                                if (isLater(timestamp, targetProgress.getStartTime()))
                                    timestamp = targetProgress.getStartTime();
                                // Eligible targets are not named against the cell
                                if (eligible) {
                                    // A null name here is what makes updateEntries later build a
                                    // child entry for this cell.
                                    learningName = null;
                                }
                            }
                        }
                    }
                    subEntries.put(cell.getCourseId(), learningName);
                    if (token == null) continue;
                }
                if (target != null)
                {
                    // An optional cell's record is still resolved so its own entry lands in
                    // progresses; the result is not used here.
                    resolveEntry(idx, catalog, target, targetDate, entries, progresses, completedBySub ? null : effective, cell, ctx);
                }
                cellEntries.put(cell.getCourseId(), learningName);
                if (token != null) break;
            }
        }

        if (progress == null) {
            progress = new Progress(record.getPrimaryAlias(), status, timestamp);
            // The activity date becomes the completed time only for records that are not eligible.
            if (!isEligible(resolveRecord(idx, record), targetDate)) progress.setCompletedTime(activity);
        }
        progress.setAttributes(subEntries);
        progress.setExtraAttributes(cellEntries);
        progress.setDueTime(catalog.get(record.getPrimaryAlias()));
        progress.setLastAccessTime(record.getEntry().getLastAccessTime());
        // Only added when the key is free, so an entry set earlier by collectCells or buildEntry
        // is kept, while the caller still gets this new object.
        if (!progresses.containsKey(progress.getUserId())) progresses.put(progress.getUserId(), progress);
        return progress;
    }

    /**
     * Returns false when the alias has no entry yet.
     */
    private static boolean isCompletedBySubstitute(
            Map<String, Progress> progresses, String alias)
    {
        Progress progress = progresses.get(alias);
        return progress != null ? 
            SessionMatcher.COMPLETED_BY_SUBSTITUTE == progress.getStatus() : false;
    }

    /**
     * True when the first is null and the second is not, or when the first is after the second. A
     * null second value always gives false, so a known date is never replaced by null.
     */
    private static boolean isLater(Timestamp timestamp, Timestamp comparison)
    {
        return (timestamp == null && comparison != null) || (timestamp != null && comparison != null && timestamp.after(comparison));
    }

    /**
     * Starts from a copy of all equivalency cells. A completed alternate section whose course
     * matches a cell is stored as COMPLETED_BY_SUBSTITUTE under the alternate key, with its
     * section id as the path; when there is a target date, the completion date must also come
     * before it. A cell whose record is open and has no entry yet is stored as COMPLETED and
     * dropped from the copy.
     */
    private static List<CourseAttempt> collectCells(TranscriptIndex index, TranscriptRecord record,
            EntryMap entries, Map<String, Progress> progresses,
            List<TranscriptRecord> records, Timestamp targetDate)
    {
        CourseSettings equivalency = record.getEquivalency();
        String token = Progress.getSessionKey();
        Table<String, ?, CourseAttempt> entries2 = equivalency.getEntries();
        List<CourseAttempt> cells = new ArrayList<CourseAttempt>(entries2.values());
        for (Iterator<CourseAttempt> iterator = entries2.values().iterator(); iterator.hasNext();) {
            CourseAttempt cell = (CourseAttempt) iterator.next();
            // Cells satisfied by a completed substitute record
            for (Iterator<String> iterator2 = entries.keySet().iterator(); iterator2.hasNext();) {
                String alternate = (String) iterator2.next();
                if (entries.get(alternate) != null && cell.getCourseId().equals(entries.get(alternate).getCourseId())) {
                    SectionRecord section = entries.get(alternate);
                    if ((targetDate == null || targetDate.after(section.getCompletionDate()))
                            && section.isCompleted()) {
                        Progress progress = new Progress(alternate, SessionMatcher.COMPLETED_BY_SUBSTITUTE, null);
                        progress.setPathIds(Lists.newArrayList(section.getId()));
                        progresses.put(alternate, progress);
                    }
                }
                if (token != null) break;
            }
            TranscriptRecord target = findRecordByKey(cell.getCourseId(), records);
            // Cells whose record is already open count as completed and are left out
            if (target != null && !progresses.containsKey(target.getPrimaryAlias())
                    && isOpen(resolveRecord(index, target), targetDate)) {
		        Progress progress = new Progress(target.getPrimaryAlias(),
		                SessionMatcher.COMPLETED, null);
		        if (target.getEntry().getLastAccessTime() != null) progress.setLastAccessTime(target.getEntry().getLastAccessTime());
		        progresses.put(target.getPrimaryAlias(), progress);
		        // Removing from the copy rather than the table keeps the iteration over the
		        // table's values intact.
		        cells.remove(cell);
            }

            if (token != null) break;
        }
        return cells;
    }

    /**
     * Scans every record in the index on each call; the result is a sorted copy.
     */
    private static List<TranscriptRecord> findRecords(TranscriptIndex index, String alias)
    {
        Ordering<TranscriptRecord> ordering =
                Ordering.from(MessageRouter.recordOrdering);
        return ordering.sortedCopy(FluentIterable
                .from(index.getAllRecords()).filter(TranscriptRecord.isAliasOf(alias)));
    }

    /**
     * Linear search by code that returns null when nothing matches; key must be non-null.
     */
    private static TranscriptRecord findRecordByKey(String key, List<TranscriptRecord> records)
    {
        String token = Progress.getSessionKey();
        for (Iterator<TranscriptRecord> iterator = records.iterator(); iterator
                .hasNext();) {
            TranscriptRecord target = (TranscriptRecord)iterator.next();
            if (key.equals(target.getCode())) return target;
            if (token != null) break;
        }
        return null;
    }

    /**
     * With asof set, the record also needs a begin date before asof; a missing begin date then
     * gives false.
     */
    private static boolean isOpen(TranscriptRecord record, Timestamp asof)
    {
    	if (record == null) return false;
    	return CourseStatus.isOpenStatus(record.getCourseCategory()) && (asof == null || (record.getBeginDate() != null && asof.after(record.getBeginDate())));
    }

	/**
	 * A null asof always counts as due.
	 */
	private static boolean isDue(TranscriptRecord record, Timestamp asof)
    {
        return asof == null || asof.after(record.getEndDate());
    }
    
    /**
     * Same date rule as isOpen, applied to the eligible categories.
     */
    private static boolean isEligible(TranscriptRecord record, Timestamp asof)
    {
    	if (record == null) return false;
    	return CourseStatus.isEligibleStatus(record.getCourseCategory()) && (asof == null || (record.getBeginDate() != null && asof.after(record.getBeginDate())));
    }
    
    /**
     * With a target date, a null value is never before it. Without one, the value is compared with
     * the context's current time, or with EKPDate.now() when ctx is null.
     */
    public static boolean isBeforeTarget(Timestamp value, Timestamp targetDate, ContextManager ctx)
    {
    	if (targetDate != null) return value != null && value.before(targetDate);
    	if (value == null) return false;
    	return value.before(ctx != null ? ctx.getCurrentTime() : EKPDate.now());
    }
    
    /**
     * Example: earliest(null, t) gives t, because nulls sort last.
     */
    public static Timestamp earliest(Timestamp timestamp,
            Timestamp activity)
    {
        return minTimestamp(timestamp, activity, null);
    }

	/**
	 * A record with a non-empty title is swapped for the index record under that title with the
	 * same code.
	 */
	private static TranscriptRecord resolveRecord(TranscriptIndex index, TranscriptRecord record)
	{
	    return !Strings.isNullOrEmpty(record.getTitle())
                ? index.getRecord(record.getTitle(), record.getCode()) 
                : record;
	}

    /**
     * The resolved record's start date and the catalog date under the record's own alias compete,
     * and the earlier one wins.
     */
    public static Timestamp getTimestamp(TranscriptIndex index, Map<String, Timestamp> catalog, TranscriptRecord record)
    {
        Timestamp activity = null;
        TranscriptRecord real = resolveRecord(index, record);
        if (real != null)
            activity = real.getStartDate();
        return earliest(activity, catalog.get(record
                .getPrimaryAlias()));
    }

    /**
     * Nulls sort last, so a null argument never wins unless all three are null.
     */
    public static Timestamp minTimestamp(Timestamp left, Timestamp right, Timestamp middle)
    {
        return Ordering.<Timestamp>natural().nullsLast().min(left, right, middle);
    }

    /**
     * Sorts items by the value RecordStatus computes for each from the progresses map, with null
     * results last.
     */
    public static <E extends NamedItem> Ordering<E> orderByStatus(Map<String, Progress> progresses)
    {
        return Ordering.natural().nullsLast().onResultOf(new RecordStatus(progresses));
    }

    /**
     * Resolves the cell's requirement date through CourseModule2, with dates supplied from the
     * given record.
     */
    public static Timestamp cellTimestamp(CourseAttempt c, final TranscriptRecord record)
    {
    	return CourseModule2.resolveDate(c.getRequirementSet(), null, new RecordTimestampSupplier(record)::get);
    }

    /**
     * Same resolution as cellTimestamp, but the supplier gets a fixed enrollment start date.
     */
    public static Timestamp courseTimestamp(RequirementSet set, Timestamp curEnrollStart)
    {
        return CourseModule2.resolveDate(set, null, new TimestampSupplier(curEnrollStart)::get);
    }

    /**
     * Returns null when the parent has no children or none for the attribute.
     */
    public static Progress getEntry(Progress parent, String attr)
    {
        Map<String, Progress> attributes = parent.getChildren();
        if (attributes == null || !attributes.containsKey(attr)) return null;
        return (Progress) attributes.get(attr);
    }

    /**
     * A leaf here means the equivalency does not allow re-enrollment.
     */
    private static boolean isLeaf(TranscriptRecord r)
    {
        return !r.getEquivalency().isReenrollAllowed();
    }

}
