/*
 * Computes a completion percentage for a learning item by accumulating a completed weight and a
 * total weight, then dividing them in getPercentComplete. The constructor loads the enrollment and
 * its transcript entry, swaps a shared entry for its source, and picks a weighting path. HOME
 * items use applyCompletion or addChildCompletions, items with catalog criteria get full credit,
 * and the rest get unitWeight scaled by the transcript's open status. addChildCompletions builds
 * one child instance per item key through createChild, so HOME items are scored recursively from
 * each child's weights and isFromHistory.
 */
package com.lorlator.custom.porsche.tx.performancereview;

import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.Course;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.TranscriptCache;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.enrollment.CourseSelection;
import com.lorlator.appl.enrollment.CourseSession2;
import com.lorlator.appl.enrollment.FilterContainer;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.language.LanguageBundleManager;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.lookup.CatalogLookup;
import com.lorlator.dao.course.TranscriptDao2;
import com.lorlator.dao.course.TranscriptQuery;
import com.lorlator.transcript.course.CourseProgress;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LogManager;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ZPTPercentageOfCompletenessLO {

	/**
	 * Weight of one leaf item, set to 1.0 in the static block; it is public and static, so a
	 * change affects every instance and every later percentage.
	 */
	public static Double unitWeight;
	private final Course enrollment;
	private TranscriptEntry3 course;
	/**
	 * completedWeight and totalWeight start at 0.0 and grow through the add paths, except for the
	 * constructor's final fallback, which overwrites both.
	 */
	private Double totalWeight = 0.0;
	private Double completedWeight = 0.0;
	/**
	 * Set only on the catalog-criteria path; a parent reads it through isFromHistory and then
	 * counts this child as completed without the language check.
	 */
	private boolean fromHistory = false;
	/**
	 * True when a shared entry resolves to an open source entry; it makes computeCompletion return
	 * full weight and makes addChildCompletions count every child as completed.
	 */
	private boolean inheritedCompletion = false;
	/**
	 * Format for the shared-entry warnings, filled with the item code and the source code.
	 */
	private static final String logFormat;

	// Decodes the constant by XOR with a position-dependent key
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int seed = 97;
		boolean decodeNext = length <= 1;
		while (true) {
			if (decodeNext) {
				int key;
				// The keying follows the transaction classes; unitWeight is set only when the loop
				// reaches its end.
				switch (index % 7) {
					case 0:
						key = 231;
						break;
					case 1:
						key = 234;
						break;
					case 2:
						key = 176;
						break;
					case 3:
						key = 10;
						break;
					case 4:
						key = 243;
						break;
					case 5:
						key = 123;
						break;
					default:
						key = 240;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
				index++;
				decodeNext = false;
				continue;
			}
			if (length <= index) {
				logFormat = new String(chars).intern();
				unitWeight = 1.0;
				break;
			}
			decodeNext = true;
		}
	}


	
	public ZPTPercentageOfCompletenessLO(ContextManager cm, Connection con, String code, String enrollmentKey, TranscriptCache transcriptCache) {
		final ContextManager context1 = cm;
		final Connection connection = con;
		final ContextManager appContext = context1.getAppContext();
		enrollment = appContext.loadCourse(connection, enrollmentKey);
		String[] logFormat1 = PorscheZPTChangeHistoryContext.getLogFormat();
		// The status check below dereferences course without a null check, so code must name an
		// existing transcript entry.
		course = (TranscriptEntry3) new TranscriptDao2(connection, appContext).findByCode(code).orNull();

		List<?> criteria = new ArrayList<>();
		// Criteria stay an empty list when filtering is off, which rules out both criteria
		// branches below.
		if (context1.isFilterEnabled()) {
			criteria = new CatalogLookup(connection).findByCourse(context1, transcriptCache, course, false);
		}
		// A shared entry is replaced by its source from the cache, so later status checks and
		// child lookups use the source's key and code; a missing source keeps the shared entry and
		// only logs a warning.
		if(course.getStatus() == CourseStatus.SHARED) {
			String sourceId = course.getSourceCode(); 
			TranscriptEntry3 sourceEntry = transcriptCache.lookupTranscript(course.getSourceCode());	
			if(sourceEntry != null) {
				course = sourceEntry;
				if(CourseStatus.isOpen(course.getStatus())) {
					inheritedCompletion = true;	
					if (logFormat1 == null) {
						LogManager.getLogger().log(LogLevel.WARNING, String.format(logFormat, new Object[] { code, sourceId }));
					}
				}
			}else{
				LogManager.getLogger().log(LogLevel.WARNING, String.format(logFormat, new Object[] { code, sourceId }));
			}     
		}

		// The branches are tried in order. When getLogFormat returns non-null, the first branch
		// that applies ends the constructor, so a HOME item with criteria is scored by
		// applyCompletion alone.
		if (!criteria.isEmpty() && enrollment.getType() == NavItem.HOME) {
			applyCompletion(this.enrollment);
			if (logFormat1 != null) {
				return;
			}
		}if (enrollment.getType() == NavItem.HOME) {
			addChildCompletions(cm, appContext, connection, this.enrollment, transcriptCache);

			if (logFormat1 != null) {
				return;
			}
		}if (!criteria.isEmpty()) {
			// A non-HOME item with catalog criteria gets full credit: 1.0 of 1.0 with the default
			// unitWeight, which is 100 percent.
			addFullCredit();
			fromHistory = true;

			if (logFormat1 != null) {
				return;
			}
		}
		// Fallback for a non-HOME item without criteria: 1.0 of 1.0 if the transcript status is
		// open or completion was inherited, otherwise 0.0 of 1.0.
		completedWeight = computeCompletion();
		totalWeight = getUnitWeight();
	}
	private void addFullCredit() {
		completedWeight = completedWeight + unitWeight;
		totalWeight = totalWeight + unitWeight;
	}

	/**
	 * Adds weight only for level-0 enrollments; other levels leave both weights unchanged. With a
	 * completion filter that lists items, each applicable item adds one unitWeight and the passing
	 * score is added to both sides, so completed and total grow equally; for example, two
	 * applicable items and a passing score of 3 give 5 of 5.
	 */
	private void applyCompletion(Course lineageEnrollment) {
		String[] logFormat1 = PorscheZPTChangeHistoryContext.getLogFormat();
		if (lineageEnrollment.getLevel() == 0) {
			CourseSession2 totals = findCompletionItem(lineageEnrollment);
			if ((totals != null) && (!Validate.isEmpty(totals.getItems()))) {
				totals.getItems().stream().filter(CourseSelection::isApplicable).forEach(this::addIgnoredItem);

				completedWeight = completedWeight + totals.getPassingScore();
				totalWeight = totalWeight + totals.getPassingScore();

				if (logFormat1 != null) {
					return;
				}
			}
			// When there is no filter or the filter lists no items, one unitWeight of full credit
			// is added.
			addFullCredit();
		}
	}

	private Double computeCompletion() {
		if((CourseStatus.isOpen(course.getStatus())) || inheritedCompletion) {
			return getUnitWeight();
		}
		return Double.valueOf(0.0D);
	}

	private Double getUnitWeight() {
		return unitWeight;
	}

	/**
	 * Scores a HOME item from its children. Without a completion filter nothing is added, which
	 * leaves getPercentComplete at 0; with a filter but no items, one unitWeight of full credit is
	 * added.
	 */
	private void addChildCompletions(ContextManager cm, ContextManager appContext, Connection connection, Course enrollment, TranscriptCache transcriptCache) {
		
		CourseSession2 totals = findCompletionItem(enrollment);
		String[] logFormat1 = PorscheZPTChangeHistoryContext.getLogFormat();
		if (totals != null) {
			double totalWeightSum = 0.0D;
			boolean classDeclaredWeight = false;
			double overallWeight = totals.getPassingScore();
			if (!Validate.isEmpty(totals.getItems())) {
				Map<String, CourseItem> mapped = mapByKey(totals.getItems());
				// Transcripts are fetched for this item's own key and code, then matched to item
				// keys through each entry's item key.
				List<TranscriptEntry3> entries = (List<TranscriptEntry3>) new TranscriptQuery(cm, connection)
						.forCourseKey(this.course.getKey()).forCode(this.course.getCode()).stream()
						.map(TranscriptRecord.TO_ENTRY).collect(Collectors.toList());

				Map<String, TranscriptEntry3> transcriptMap = latestByKey(mapped.keySet(), entries);
				// All item keys are preloaded before the loop creates child instances, each of
				// which loads its course by item key.
				appContext.preload(connection, mapped.keySet());

				for (String key : mapped.keySet()) {
					TranscriptEntry3 transcript = (TranscriptEntry3) transcriptMap.get(key);
					// Item keys with no transcript add nothing to either weight, so they affect
					// neither the numerator nor the denominator.
					if (transcript != null) {
						ZPTPercentageOfCompletenessLO completionLO = createChild(cm, connection, key, transcript,
								transcriptCache);

						CourseItem courseItem = (CourseItem) mapped.get(key);
						LanguageBundleManager manager = new LanguageBundleManager(connection, cm, null);
						// A child counts as completed when it was scored from history, when this
						// item inherited completion, or when CourseProgress matches its language
						// rule against the filter's mandatory setting.
						boolean completed = (completionLO.isFromHistory()) || (inheritedCompletion)
								|| (CourseProgress.matchesLanguageRule(manager, completionLO.enrollment,
										transcript, totals.getMandatory()));

						if (courseItem != null) {
							// Ignored items add the child's own weights directly; with a non-null
							// getLogFormat result they then skip the pooled sum.
							if (courseItem.isIgnored()) {
								completedWeight = (completedWeight + 
										(completed ? completionLO.completedWeight.doubleValue() : 0.0D));
								
								totalWeight = (totalWeight + completionLO.totalWeight);
								if (logFormat1 != null) {
									continue;
								}
							}
							// Other items pool their completed weight only when the filter
							// declares a positive passing score; otherwise they contribute
							// nothing.
							if (overallWeight > 0.0D) {
								classDeclaredWeight = true;
								totalWeightSum += (completed ? completionLO.completedWeight.doubleValue() : 0.0D);
							}
						}
					}
					if (logFormat1 == null) {
						break;
					}
				}
				// Pooled credit is capped at the declared score: a passing score of 3 with two
				// completed children of weight 1 gives min(3, 2) = 2 of 3.
				if (classDeclaredWeight) {
					completedWeight = (completedWeight + Math.min(overallWeight, totalWeightSum));
					totalWeight = (totalWeight + overallWeight);
				}
				if (logFormat1 != null) {
					return;
				}
			}
			addFullCredit();
		}
	}

	/**
	 * HOME items guard against a zero total and then return 0; for example, 2 of 3 gives 66.67.
	 * Both branches cap the result at CourseProgress.FULL_SCORE.
	 */
	public Double getPercentComplete() {
		if (enrollment.getType() == NavItem.HOME) {
			double pct = totalWeight.doubleValue() > 0.0D 
					? completedWeight.doubleValue() * 100.0D / totalWeight.doubleValue() : 0.0D;
			return Double.valueOf(Math.min(pct, CourseProgress.FULL_SCORE.doubleValue()));
		}
		// For non-HOME items the constructor leaves totalWeight equal to unitWeight, so this
		// division has no zero check and depends on unitWeight being non-zero.
		return Double.valueOf(
				Math.min(completedWeight.doubleValue() * 100.0D / totalWeight.doubleValue(),	CourseProgress.FULL_SCORE.doubleValue()));
	}

	/**
	 * A shared child transcript is scored through its source code, and the item key becomes the
	 * child's enrollment key.
	 */
	private ZPTPercentageOfCompletenessLO createChild( ContextManager  cm, Connection connection, 
			String itemKey,	TranscriptEntry3 transcript, TranscriptCache transcriptCache) {
		String childCode = transcript.getStatus() != CourseStatus.SHARED 
				? transcript.getCode() : transcript.getSourceCode(); 
		
		return new ZPTPercentageOfCompletenessLO(cm, connection, childCode, itemKey, transcriptCache);
	}

	/**
	 * Requires lineageEnrollment to be a FilterContainer and the matching filter to be a
	 * CourseSession2, because the casts throw ClassCastException otherwise. Returns null when
	 * course is null or when no filter exists for the course id.
	 */
	private CourseSession2 findCompletionItem(Course lineageEnrollment) {
		if (course == null) {
			return null;
		}
		CourseFilter totals = (CourseFilter) ((FilterContainer) lineageEnrollment).findFilter(course.getCourseId()).orNull();
		if (totals == null) {
			return null;
		}
		return (CourseSession2) totals;
	}

	/**
	 * The item itself is not read; each applicable item is worth exactly one unitWeight.
	 */
	private void addIgnoredItem(CourseItem item) {
		addFullCredit();
	}

	/**
	 * Collectors.toMap throws IllegalStateException when two items share a key, so item keys must
	 * be unique within a filter.
	 */
	private static Map<String, CourseItem> mapByKey(List<CourseItem> items) {
		if (Validate.isEmpty(items)) {
			return new HashMap();
		}
		return (Map) items.stream().collect(Collectors.toMap(CourseSelection::getKey, Function.identity()));
	}

	/**
	 * For each key, keeps the entry whose code sorts highest by String.compareTo and keeps the
	 * first entry on ties. The comparison is lexicographic, so code "A9" wins over "A10". Keys
	 * without a matching entry are left out of the result.
	 */
	private static Map<String, TranscriptEntry3> latestByKey(Set<String> keys, List<TranscriptEntry3> entries) {
		Map<String, TranscriptEntry3> result = new HashMap();
		String[] logFormat1 = PorscheZPTChangeHistoryContext.getLogFormat();
		for (String key : keys) {
			TranscriptEntry3 best = null;
			for (TranscriptEntry3 entry : entries) {
				if ((key.equals(entry.getItemKey())) && ((best == null)
						|| (entry.getCode().compareTo(best.getCode()) > 0))) {
					best = entry;
				}
				if (logFormat1 == null) {
					break;
				}
			}
			if (best != null) {
				result.put(key, best);
			}
			if (logFormat1 == null) {
				return result;
			}
		}
		return result;
	}

	public boolean isFromHistory() {
		return fromHistory;
	}
}
