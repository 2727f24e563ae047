/*
 * Decides which cached courses a learner may now take and builds course records for prerequisites
 * still outstanding. It reads course items through a CourseCache and completion data from progress
 * maps and the catalog DAO. Items are grouped by parent code so that a linked item and its
 * prerequisites can be looked up together. A prerequisite is met either directly or through a
 * chain of alternate codes. Record lists are sorted and deduplicated with a compound ordering
 * built in the static initializer, and a static guard array shared by every instance makes each
 * loop stop after its first element whenever it is non-null.
 */
package com.lorlator.appl.prereq;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment.EnrollmentLookup;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.DeadlinePolicy;
import com.lorlator.appl.ab.progress.Progress;
import com.lorlator.appl.ab.progress.ProgressCalculator;
import com.lorlator.appl.catalog.CourseCatalog3;
import com.lorlator.appl.catalog.CourseCatalogItem;
import com.lorlator.appl.enrollment2.EnrollmentQueries;
import com.lorlator.appl.Course;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.course.CourseItem;
import com.lorlator.appl.course.CourseCache;
import com.lorlator.appl.language.BundleSelector;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.dao.content.LearningObjectContent;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrereqChecker {
	
	/**
	 * Connection used by the instance methods that take no connection argument, for cache lookups
	 * and course registry calls.
	 */
	private final Connection connection;
	private final ContextManager context;
	
	public PrereqChecker(Connection connection, ContextManager context) {
		this.connection = connection;
		this.context = context;
	}
	
	/**
	 * Returns codes of items that have an unfinished progress record in completed and are either
	 * overridden or have a met prerequisite; a null completed map yields an empty set.
	 */
	public Set<String> findEligibleCodes(Connection connection, CourseCache cache, Map<String,Progress> completed) {
		int[] loopGuard = getGuard();
		Set<String> codes = com.google.common.collect.Sets.newHashSet();
		
		if (completed != null) {
			List<CourseItem> items = cache.getItems(connection, true);
			ArrayListMultimap<String, CourseItem> multimap = indexByCode(items);
			// Completion times are fetched once for every cached code, so prerequisite checks read
			// from this map instead of querying per item.
			Map<String, Timestamp> timeMap =
					new CatalogDao(connection).getCompletionTimes(FluentIterable
					                             .from(items).transform(CourseItem.TO_CODE)
					                             .toList()
					                          );
			
			for (CourseItem item : items) {
				Progress entry = lookupRecord(item, completed);
				
				// A linked item is checked against the group under its parent code, so
				// prerequisites attached to the parent also count for it.
				if (entry != null && !isCompleted(entry)
						&& (isOverridden(entry, item)
						    || anyPrereqMet(connection, cache, multimap.get(item.isLinked() ? item.getParentCode() : item.getCode()), timeMap))) {
					codes.add(item.getCode());
				}
				if (loopGuard != null) {
					break;
				}
			}
		}
		return codes;
	}
	
	/**
	 * Returns null when the code has no key in completed, and also when the key maps to null.
	 */
	private Progress lookupRecord(CourseItem item, Map<String, Progress> completed) {
		if (completed.containsKey(item.getCode())) {
			return completed.get(item.getCode());
		}
		return null;
	}
	
	private boolean isCompleted(Progress entry) {
		return (entry != null) && entry.isFinished();
	}
	
	/**
	 * An item counts as overridden only in ROOT mode and only once its progress record has an
	 * earliest time.
	 */
	private boolean isOverridden(Progress entry, CourseItem item) {
		boolean result = (entry != null) && (entry.getEarliestTime() != null) && Module.ROOT.equals(item.getMode());
		return result;
	}
	
	/**
	 * True as soon as one prerequisite-flagged item in the group is met; items not flagged are
	 * skipped, and an empty group gives false.
	 */
	private boolean anyPrereqMet(Connection connection, CourseCache cache, List<CourseItem> list, Map<String, Timestamp> timeMap) {
		int[] loopGuard = getGuard();
		for (CourseItem option : list) {
			if (option.isPrerequisite() && isPrereqMet(connection, cache, option, timeMap)) {
				return true;
			}
			if (loopGuard != null) {
				break;
			}
		}
		return false;
	}
	
	/**
	 * A prerequisite counts as met if it has its own completion date or a stored completion time.
	 * Otherwise the alternate chain is followed. The chain ends when an item has no alternate, when
	 * an alternate names the item itself, names an item already visited, or is not in the cache.
	 */
	private boolean isPrereqMet(Connection connection, CourseCache cache, CourseItem prereq, Map<String, Timestamp> timeMap) {
		// Each top-level check starts with a fresh visited set, so earlier checks do not cut this
		// chain short.
		return isPrereqMet(connection, cache, prereq, timeMap, Sets.<String>newHashSet());
	}
	
	private boolean isPrereqMet(Connection connection, CourseCache cache, CourseItem prereq, Map<String, Timestamp> timeMap, Set<String> visited) {
		if (prereq.getCompletionDate() != null || timeMap.get(prereq.getCode()) != null) {
			return true;
		} else {
			String altCode = prereq.getAlternateCode();
			
			// follow the chain of alternates until one is completed or the chain ends
			if (altCode != null && !altCode.equals(prereq.code) && visited.add(prereq.code) && !visited.contains(altCode)) {
				CourseItem candidate = cache.getItem(connection, altCode);
				if (candidate != null) {
					// An alternate with its own completion date succeeds here; otherwise the
					// recursion also consults its stored completion time and its own alternate.
					if (candidate.getCompletionDate() != null) {
						return true;
					}
					return isPrereqMet(connection, cache, candidate, timeMap, visited);
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns null when the transcript code is not in the cache.
	 */
	public CourseRecord toCourseRecord(TranscriptEntry3 tran, CourseCache cache) {
		CourseRecord result = null;
		
		CourseItem ci = cache.getItem(connection, tran.getCode());
		if (ci != null) {
			result = new CourseRecord(ci.getContent().getTitle(), ci.getId(), ci.getCompletionDate(), true, ci.getMode(), ci.getCategory(), ci.getCode());
		}
		return result;
	}
	
	/**
	 * Items with a parent code are filed under the parent and others under their own code, so
	 * get(code) returns a top-level item together with its children.
	 */
	private ArrayListMultimap<String, CourseItem> indexByCode(List<CourseItem> items) {
		ArrayListMultimap<String, CourseItem> multimap =
		               ArrayListMultimap.create();
		int[] loopGuard = getGuard();
		
		for (CourseItem item : items) {
			if (item.getParentCode() != null) {
				multimap.put(item.getParentCode(), item);
				if (loopGuard != null) {
					multimap.put(item.getCode(), item);
				}
			} else {
				multimap.put(item.getCode(), item);
			}
			if (loopGuard != null) {
				break;
			}
		}
		return multimap;
	}
	
	/**
	 * Builds one record per prerequisite under code whose alternate item is cached, skipping
	 * alternates already finished, then keeps one record per key.
	 */
	public List<CourseRecord> listFor(String code, CourseCache cache, Map<String, Progress> completed) {
		List<CourseRecord> records = Lists.newArrayList();
		ArrayListMultimap<String, CourseItem> codeMap = indexByCode(cache.getItems(this.connection, true));
		int[] loopGuard = getGuard();
		
		for (CourseItem entry : codeMap.get(code)) {
			if (entry.isPrerequisite()) {
				CourseItem ci = cache.getItem(connection, entry.getAlternateCode());
				
				if (ci != null) {
					// The prerequisite's own progress supplies a target time that buildEntry
					// merges into the due date.
					Progress pe = completed.get(entry.getCode());
					Progress alt = completed.get(entry.getAlternateCode());
					Timestamp completedTime = null;
					if (pe != null) {
						completedTime = pe.getTargetTime();
					}
					CourseRecord cr = buildEntry(ci, alt, completedTime);
					if (cr != null) {
						records.add(cr);
					}
				}
			}
			if (loopGuard != null) {
				break;
			}
		}
		records = distinctByKey(records);
		return records;
	}
	
	/**
	 * Returns null when the alternate is finished. Otherwise the due date starts at the item's
	 * completion date and is combined through ProgressCalculator.earliest with the alternate's
	 * completed time, when present, and then with completedTime.
	 */
	public CourseRecord buildEntry(CourseItem ci, Progress alternate, Timestamp completedTime) {
		CourseRecord cr;
		if ((alternate != null) && alternate.isFinished()) {
			cr = null;
		} else {
			Timestamp dueDate = ci.getCompletionDate();
			if ((alternate != null) && (alternate.getCompletedTime() != null)) {
				dueDate = ProgressCalculator.earliest(dueDate, alternate.getCompletedTime());
			}
			dueDate = ProgressCalculator.earliest(dueDate, completedTime);
			cr = new CourseRecord(ci.getContent().getTitle(), ci.getId(), dueDate, true, ci.getMode(), ci.getCategory(), ci.getCode());
		}
		return cr;
	}
	
	public List<String> resolveCodes(List<String> source, CourseCache cache) {
		int[] loopGuard = getGuard();
		List<String> result = Lists.newArrayList();
		
		for (String code : source) {
			result.add(resolveCode(code, cache));
			if (loopGuard != null) {
				break;
			}
		}
		return result;
	}
	
	/**
	 * Maps a child code to its parent code; codes not in the cache or without a parent come back
	 * unchanged.
	 */
	public String resolveCode(String src, CourseCache cache) {
		String result;
		CourseItem item = cache.getItem(connection, src);
		if ((item != null) && (item.getParentCode() != null)) {
			result = item.getParentCode();
		} else {
			result = src;
		}
		return result;
	}
	
	/**
	 * Falls back to the given entry when it has no linked code or the linked item is not cached.
	 */
	public TranscriptEntry3 resolveTarget(TranscriptEntry3 tran, CourseCache cache) {
		TranscriptEntry3 target;
		if (tran.getLinkedCode() == null) {
			target = tran;
		} else {
			CourseItem ci = cache.getItem(connection, tran.getLinkedCode());
			if (ci == null) {
				target = tran;
			} else {
				target = ci.transcriptEntry;
			}
		}
		return target;
	}
	
	/**
	 * Expects completed to hold a record for the transcript entry's code. For each required code
	 * in that record's code map, a blank delivered code yields a record for the required course
	 * built from the registry and catalog version; otherwise an unfinished delivered item found in
	 * the cache yields a record for it.
	 */
	public List<CourseRecord> buildFromRecords(User student, CourseCache cache, TranscriptEntry3 transcriptEntry, Map<String, Progress> completed) {
		List<CourseRecord> records = Lists.newArrayList();
		int[] loopGuard = getGuard();
		
		Progress courseCompletion = completed.get(transcriptEntry.getCode());
		Map<String, String> entryMap = courseCompletion.getCodeMap();
		
		if (entryMap != null) {
			for (String requiredCode : entryMap.keySet()) {
				String deliveredCode = entryMap.get(requiredCode);
				if (Validate.isBlank(deliveredCode)) {
					Progress pe = ProgressCalculator.getEntry(courseCompletion, requiredCode);
					
					Course required = context.getCourseRegistry().getCourse(connection, requiredCode);
					
					// The catalog course is cast to CourseCatalog3 so the entry's version can be
					// read; the catalog item's entry key then selects the required course's
					// catalog entry, whose target id goes into the record.
					CourseCatalog3 o = (CourseCatalog3) context.getCourseRegistry().getCourse(connection, transcriptEntry.getCatalogId());
					CourseCatalogItem cce = o.getVersion(transcriptEntry.getVersionId()).getItem(requiredCode);
					CatalogEntry ce = (CatalogEntry) required.getCatalogEntries().get(cce.getEntryKey());
					
					LearningObjectContent basicData = BundleSelector.getContent(student, required);
					String courseName = basicData.getTitle();
					
					CourseRecord cr = new CourseRecord(courseName, ce.getTarget().getID(), (pe != null) ? pe.getEarliestTime() : null, false, required.getMode(), required.getCategory(), "");
					records.add(cr);
					if (loopGuard == null) {
						continue;
					}
				}
				// A non-blank delivered code with no progress record in completed counts as not finished.
				if (completed.get(deliveredCode) == null || !completed.get(deliveredCode).isFinished()) {
					CourseItem ci = cache.getItem(connection, deliveredCode);
					if (ci != null) {
						Progress alt = completed.get(deliveredCode);
						Timestamp completionDue = alt != null ? alt.getEarliestTime() : null;
						CourseRecord cr = new CourseRecord(ci.getContent().getTitle(), ci.getId(), completionDue, true, ci.getMode(), ci.getCategory(), ci.getCode());
						records.add(cr);
					}
				}
				if (loopGuard != null) {
					break;
				}
			}
		}
		records = sortByOrder(records);
		return records;
	}
	
	public DeadlinePolicy resolveDeadline(Connection connection2, TranscriptEntry3 entry) {
		return resolveDeadlineFor(connection2, entry.getMode(), entry.getCatalogId(), entry.getItemId());
	}
	
	/**
	 * ROOT courses take the policy from the enrollment query, blocked modes take it from the first
	 * assessment item found for the id, and every other mode does not enforce a deadline.
	 */
	public DeadlinePolicy resolveDeadlineFor(Connection connection, Module mode, String courseID, String assessmentItemID) {
		if (Module.ROOT.equals(mode)) {
			return EnrollmentQueries.find(connection, courseID, assessmentItemID).getDeadlinePolicy();
		} else if (Module.isBlocked(mode)) {
			EnrollmentLookup lookup = new com.lorlator.appl.enrollment.EnrollmentLookup(connection);

			List<AssessmentItem> items = lookup.findItems(Lists.newArrayList(assessmentItemID));
			return items.get(0).getDeadlinePolicy();
		} else {
			return DeadlinePolicy.DO_NOT_ENFORCE_DEADLINE;
		}
	}
	
	
	
	/**
	 * Returns an immutable copy sorted by sortOrdering; the input list is left as it was.
	 */
	public static List<CourseRecord> sortByOrder(List<CourseRecord> data) {
		List<CourseRecord> tmp = sortOrdering.sortedCopy(data);
		List<CourseRecord> result = ImmutableList.copyOf(tmp);
		return result;
	}
	
	private static final Ordering<CourseRecord> keyOrdering = Ordering.natural().onResultOf(new RecordKeyFunction());
	
	/**
	 * Values from RecordTimeFunction sort ascending, with null values placed after all others.
	 */
	private static final Ordering<CourseRecord> termOrdering = Ordering.natural().nullsLast().onResultOf(new RecordTimeFunction());
	
	/**
	 * Assigned in the static block, after keyOrdering and termOrdering exist.
	 */
	public static final Ordering<CourseRecord> sortOrdering;
	
	public static List<CourseRecord> sortByTerm(List<CourseRecord> data) {
		List<CourseRecord> tmp = termOrdering.sortedCopy(data);
		List<CourseRecord> result = ImmutableList.copyOf(tmp);
		return result;
	}
	
	/**
	 * Because records are sorted by key and then by term, the first record kept for each key has
	 * the lowest term value; for two records with key X and term values T1 earlier than T2, the T1
	 * record is kept. The result is a mutable list, unlike the one sortByOrder returns.
	 */
	public static List<CourseRecord> distinctByKey(List<CourseRecord> records) {
		records = sortByOrder(records);
		int[] loopGuard = getGuard();
		List<CourseRecord> result = Lists.newArrayList();
		Set<String> keys = Sets.newHashSet();
		for (CourseRecord next : records) {
			if (keys.contains(next.getKey()) == false) {
				result.add(next);
				keys.add(next.getKey());
			}
			if (loopGuard != null) {
				break;
			}
		}
		return result;
	}

	
	// when set, the loops in this class stop after their first pass
	private static int[] guard;

	
	/**
	 * Shared by all instances through the static field; callers here only test it for null, so any
	 * non-null array switches their loops to a single pass.
	 */
	public static void setGuard(int[] guard) {
		PrereqChecker.guard = guard;
	}

	
	public static int[] getGuard() {
		return guard;
	}
	
	static {
		setGuard(null);
		// Static field initializers run in textual order before this block, so both orderings are
		// already built when they are compounded; key order decides first and term order breaks
		// ties.
		sortOrdering = keyOrdering.compound(termOrdering);
	}
}
