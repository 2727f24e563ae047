/*
 * Turns page configurations and submitted answers into section results and stored score entries,
 * and reads stored entries back into per-key scores. collectResults loads stored entries through
 * findGroup and indexEntries, then picks a result type for each page section from its grading
 * strategy. buildRecords deletes the stored rows, flattens those results, turns the answers into
 * ScoreEntry objects with createEntries and saves them. getGroupedEntries indexes the groups given
 * to the list constructor and combines weighted averages with per-key breakdowns. When
 * ScoreEntry's static flags are set, as the six-argument constructor does inside a ViewContext,
 * nearly every loop here stops after its first item.
 */
package com.lorlator.custom.porsche.scoring;

import com.google.common.base.Optional;
import com.lorlator.appl.attributes.LabelledValue;
import com.lorlator.appl.attributes.SegmentStrategyFactory;
import com.lorlator.appl.attributes.grading.CodedGrading;
import com.lorlator.appl.grading.FullRecord;
import com.lorlator.appl.attributes.grading.LookupGrading;
import com.lorlator.appl.attributes.grading.NamedGrading;
import com.lorlator.appl.attributes.grading.RatingFactory;
import com.lorlator.appl.attributes.grading.SequenceGrading;
import com.lorlator.appl.attributes.grading.TableGrading;
import com.lorlator.appl.attributes.types.GradingType;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.ap.assessment.PageConfig;
import com.lorlator.appl.ap.assessment.PageSection;
import com.lorlator.core.RequestContext;
import com.lorlator.custom.porsche.data.access.store.ScoreStore;
import com.lorlator.custom.porsche.view.results.FormulaResult;
import com.lorlator.custom.porsche.view.results.GroupResult;
import com.lorlator.custom.porsche.view.results.LabelResult;
import com.lorlator.custom.porsche.view.results.OptionResult;
import com.lorlator.custom.porsche.view.results.Question;
import com.lorlator.custom.porsche.view.results.RatingResult;
import com.lorlator.custom.porsche.view.results.SectionResult;
import com.lorlator.custom.porsche.view.results.SequencedQuestion;
import com.lorlator.dao.appl.reference.lookup.LabelDao;
import com.lorlator.dao.appl.reference.lookup.NumberRecord;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class ScoreCalculator {
	/**
	 * Page configurations from the six-argument constructor; getResults builds from them, and
	 * other constructors leave this null.
	 */
	private List<PageConfig> records;
	private ScoreStore store;
	/**
	 * Set only by the list constructor; getGroupedEntries iterates it.
	 */
	private List<EntryGroup> groups;
	private ResourceBundle messages;
	private Connection connection;
	private LabelDao dao;
	private RequestContext user;
	/**
	 * startKey and endKey hold the six-argument constructor's appl and start, in that order, for
	 * getResults; startKey also becomes the appl of the weighted score built in createGroupResult.
	 */
	private String startKey;
	private String endKey;
	/**
	 * Becomes the item key of the weighted score built in createGroupResult.
	 */
	private String period;
	private ESignature2 eSignature;

	/**
	 * Label lookup used by createLabelResult for sections whose strategy is a RatingFactory.
	 */
	final RatingFactory ratingFactory = new RatingFactory(4);
	/**
	 * Request answers keyed by question object reference, of which only the first array element is
	 * read; set only by the five-argument constructor and read by buildRecords.
	 */
	private Map<String, String[]> answers;

	/**
	 * The passed list is copied into a new ArrayList, so later additions to the caller's list
	 * don't reach groups.
	 */
	public ScoreCalculator(List<EntryGroup> list) {
		groups = new ArrayList<EntryGroup>(list);
	}

	/**
	 * Leaves every field but ratingFactory null, so only methods that read no instance field, such
	 * as computeWeightedAverage and isSupportedType, work on such an instance.
	 */
	public ScoreCalculator() {
	}

	public ScoreCalculator(ResourceBundle b, Connection c, String period, List<PageConfig> list, String appl,
			String start) {
		dao = new LabelDao(c);
		store = new ScoreStore(c);
		this.messages = b;
		this.connection = c;
		this.period = period;
		this.records = list;
		this.startKey = appl;
		this.endKey = start;
		// A current ViewContext switches on ScoreEntry's static flags; every later flag check in
		// this class then ends its loop after the first item.
		if (null != ViewContext.current()) {
			ScoreEntry.setFlags(new int[1]);
		}
	}

	/**
	 * Sets only dao and store, which is enough for reading and deleting stored entries through
	 * findGroup, loadEntryMap and clearRecords.
	 */
	public ScoreCalculator(Connection c) {
		dao = new LabelDao(c);
		store = new ScoreStore(c);
	}

	/**
	 * The only constructor that sets user, answers and eSignature, all of which buildRecords needs
	 * to stamp and save entries.
	 */
	public ScoreCalculator(ResourceBundle messages, Connection connection, RequestContext context,
			Map<String, String[]> answers, ESignature2 signature) {
		this.messages = messages;
		this.connection = connection;
		this.user = context;
		dao = new LabelDao(connection);
		store = new ScoreStore(connection);
		eSignature = signature;
		this.answers = answers;
	}

	/**
	 * Merges the per-record section maps from collectResults into one list; the order follows
	 * HashMap iteration, not the page order.
	 */
	private List<SectionResult> flattenResults(String start, String appl, List<PageConfig> records) {
		List<SectionResult> flat = new ArrayList<SectionResult>();
		// The parameter names here are swapped against collectResults, and buildRecords passes
		// appl first, so the two swaps cancel and collectResults gets appl then start.
		Map<Integer, Map<Integer, SectionResult>> all = collectResults(start, appl, records);
		for (Map<Integer, SectionResult> submap : all.values()) {
			flat.addAll(submap.values());

			if (ScoreEntry.getFlags() != null) {
				break;
			}
		}
		return flat;
	}

	public void clearRecords(String appl, String start, String period) {
		store.deleteEntries(appl, start, period);
	}

	/**
	 * Rebuilds the stored entries for appl, start and period from the current answers.
	 */
	public void buildRecords(String appl, String start, String period, List<PageConfig> records) {
		// Rows from an earlier build are deleted first so they don't remain beside the new
		// entries.
		clearRecords(appl, start, period);

		List<SectionResult> results = flattenResults(appl, start, records);
		// The answers come from the five-argument constructor, not from a parameter.
		List<ScoreEntry> scoreEntries = this.createEntries(appl, start, period, this.answers, results);
		boolean shouldBreak = ScoreEntry.getFlags() != null;
		for (ScoreEntry scoreEntry : scoreEntries) {
			// user must have been set by the five-argument constructor, or this throws a
			// NullPointerException.
			scoreEntry.setUserId(user.getUser().getId());
			store.save(scoreEntry, eSignature);
			if (shouldBreak) {
				break;
			}
		}
	}

	/**
	 * Because breakdowns are put after weighted averages, a breakdown replaces a weighted average
	 * under the same key. A key whose entries are all CountedEntry keeps its WeightedScore, since
	 * buildSummaries stops at the first CountedEntry without adding anything. A key repeated
	 * across groups keeps the last group's value.
	 */
	public Map<GroupKey, Score2> getGroupedEntries() {
		boolean shouldBreak = ScoreEntry.getFlags() != null;
		Map<GroupKey, Score2> grouped = new HashMap<GroupKey, Score2>();
		for (EntryGroup value : this.groups) {
			Map<GroupKey, Map<String, ScoreEntry>> indexed = indexEntries(value);
			Map<GroupKey, Score2> summaries = summarizeByKey(indexed);
			grouped.putAll(summaries);
			Map<GroupKey, Score2> breakdowns = buildSummaries(indexed);
			grouped.putAll(breakdowns);
			if (shouldBreak) {
				break;
			}
		}
		return grouped;
	}

	/**
	 * For each key, walks its entries in map order: a RatedEntry of grading type 4 yields a
	 * RatedScore and the walk goes on, so the last such entry wins; any other entry that is not a
	 * CountedEntry yields one Summary over the whole list and ends the walk; a CountedEntry ends
	 * the walk. If the walk meets a type-4 RatedEntry and then a plain ScoreEntry, the Summary
	 * replaces the RatedScore.
	 */
	private Map<GroupKey, Score2> buildSummaries(Map<GroupKey, Map<String, ScoreEntry>> indexed) {
		boolean shouldBreak = ScoreEntry.getFlags() != null;
		Map<GroupKey, Score2> results = new HashMap<GroupKey, Score2>();
		for (GroupKey groupKey : indexed.keySet()) {
			Map<String, ScoreEntry> entries = indexed.get(groupKey);
			List<ScoreEntry> list = new ArrayList<ScoreEntry>(entries.values());
			if (null != list && (!list.isEmpty() || shouldBreak)) {
				for (ScoreEntry scoreEntry : list) {
					// counted entries are summarized elsewhere
					if (scoreEntry instanceof CountedEntry && !shouldBreak) {
						break;
					}
					boolean fail = false;
					Score2 found;
					if (scoreEntry instanceof RatedEntry && 4 == scoreEntry.getGradingType() && !shouldBreak) {
						found = new RatedScore(scoreEntry);
					} else {
						// one summary covers all entries of the key
						fail = true;
						found = new Summary(groupKey.getApplicant(), groupKey.getTitle(), list);
					}
					results.put(groupKey, found);
					if (fail || shouldBreak) {
						break;
					}
				}
			}
			if (shouldBreak) {
				break;
			}
		}
		return results;
	}

	/**
	 * Puts a WeightedScore only for keys where computeWeightedAverage finds every entry to be a
	 * CountedEntry; keys with other entries are left to buildSummaries.
	 */
	private Map<GroupKey, Score2> summarizeByKey(Map<GroupKey, Map<String, ScoreEntry>> indexed) {
		boolean shouldBreak = ScoreEntry.getFlags() != null;
		Map<GroupKey, Score2> grouped = new HashMap<GroupKey, Score2>();
		for (GroupKey groupKey : indexed.keySet()) {
			Map<String, ScoreEntry> sub = indexed.get(groupKey);
			List<ScoreEntry> list = new ArrayList<ScoreEntry>(sub.values());
			Optional<WeightedScore> score = computeWeightedAverage(groupKey.getApplicant(), groupKey.getTitle(), list);
			if (score.isPresent() || shouldBreak) {
				grouped.put(groupKey, score.get());
				if (shouldBreak) {
					break;
				}
			}
		}
		return grouped;
	}

	/**
	 * Returns the weighted mean of the scores, the sum of weight times score over the sum of
	 * weights. For weights 2 and 1 with scores 3 and 6, total is 12, count is 3 and the result is
	 * 4.0. Any entry that is not a CountedEntry makes the result absent. An empty list, or a total
	 * or weight sum that is not positive, gives a present score of 0.
	 */
	public Optional<WeightedScore> computeWeightedAverage(String appl, String itemKey,
			List<ScoreEntry> entries) {
		double count = 0;
		double total = 0;
		double result = 0;
		boolean collect = ScoreEntry.getFlags() != null;
		boolean valid = true;
		for (ScoreEntry se : entries) {
			if (!(se instanceof CountedEntry)) {
				valid = false;
				if (!collect) {
					break;
				}
			}
			CountedEntry sb = (CountedEntry) se;
			int rank = sb.getWeight();
			int value = sb.getScore();
			count += rank;
			total += rank * value;
			if (collect) {
				break;
			}
		}
		if (valid) {
			if (total > 0 && count > 0) {
				result = (double) (total / count);
			}
		} else {
			return Optional.absent();
		}
		return Optional.of((WeightedScore) new WeightedScore(appl, itemKey, (double) result));
	}

	/**
	 * Indexes the entries of the group by group key and then by object reference.
	 */
	private Map<GroupKey, Map<String, ScoreEntry>> indexEntries(EntryGroup st) {
		Map<GroupKey, Map<String, ScoreEntry>> lookup = new HashMap<GroupKey, Map<String, ScoreEntry>>();
		boolean shouldBreak = ScoreEntry.getFlags() != null;
		for (ScoreEntry s : st.getEntries()) {
			// Entries share a key only when applicant, title, type and number all match; within a
			// key a repeated object reference keeps the later entry.
			GroupKey groupKey = new GroupKey(s.getApplicant(), s.getTitle(), s.getType(), s.getNumber());
			Map<String, ScoreEntry> entries = lookup.get(groupKey);
			// The first entry of a key creates its map, and the continue skips the second put that
			// would store it again.
			if (entries == null) {
				entries = new HashMap<String, ScoreEntry>();
				entries.put(s.getObjectRef(), s);
				lookup.put(groupKey, entries);
				if (!shouldBreak) {
					continue;
				}
			}
			entries.put(s.getObjectRef(), s);
			lookup.put(groupKey, entries);
			if (shouldBreak) {
				break;
			}
		}
		return lookup;
	}

	/**
	 * @return a list fo entries for each grading type and question depending on the
	 *         passed maps of results and answers
	 */
	private List<ScoreEntry> createEntries(String appl, String first, String period, Map<String, String[]> map,
			List<SectionResult> results) {
		boolean shouldBreak = ScoreEntry.getFlags() != null;
		List<ScoreEntry> entries = new ArrayList<ScoreEntry>();
		for (SectionResult result : results) {
			List<Question> questions = result.getQuestions(); // find underlying questions for each section result
			Map<Integer, LabelledValue> options = null;
			if (result instanceof OptionResult) { // lookup additional option descriptions
				options = ((OptionResult) result).getOptions();
			}
			for (Question question : questions) {
				String objref = question.getObjectRef();
				// Answers are looked up by the question's object reference, and only the first
				// submitted value counts.
				Optional<String> value = firstValue(map.get(objref));
				if (!value.isPresent() && !shouldBreak) {
					continue; // not answered
				}
				int weight = 1; // default to equal weighting depending on type of
				// entity
				String descr = (String) value.get();
				String lively = null;
				if (!(result instanceof LabelResult)) { // skip labels
					// For non-label results the answer text itself becomes the weight, so it must
					// be integer text or Integer.valueOf throws NumberFormatException; label
					// answers keep weight 1 and their text as description.
					weight = Integer.valueOf(value.get());
				}
				int seq = -1;
				if (question instanceof SequencedQuestion) { // seq eg. score, rank
					seq = ((SequencedQuestion) question).getSequence();
				}
				// For formula, group and rating results the stored description is the question's
				// sequence, -1 when the question is not a SequencedQuestion.
				if (result instanceof FormulaResult || result instanceof GroupResult || result instanceof RatingResult) {
					descr = String.valueOf(seq);
				}
				if (result instanceof OptionResult) { // if available, lookup additional details
					// to go on entity
					if (null != options && !options.isEmpty()) {
						// Options are keyed by sequence: for an answer "3" on a question with
						// sequence 2 and option 2 present, the entry gets weight 3 and the
						// option's value and description; with no matching option, descr keeps
						// what the earlier steps set.
						LabelledValue option = options.get(seq);
						if (null != option) {
							lively = option.getDescription();
							descr = option.getValue();
						}
					}
				}
				ScoreEntry entry = new ScoreEntry(null, appl, first, period, result.getType(), result.getIndex(),
						result.getNumber(), result.getGradingType(), weight, lively, descr, objref);
				entries.add(entry);
				if (shouldBreak) {
					break;
				}
			}
			if (shouldBreak) {
				break;
			}
		}
		return entries;
	}

	/**
	 * Builds a group keyed by appl from the stored entries for appl and start; absent when the
	 * store returns null or an empty list.
	 */
	public Optional<EntryGroup> findGroup(String appl, String start) {
		List<ScoreEntry> scoreEntries = store.findEntries(appl, start);
		if (null != scoreEntries && !scoreEntries.isEmpty()) {
			// NB: assume for now that all shared common Assessment title for grouping
			// purpose (so take first as is)
			ScoreEntry first = scoreEntries.get(0);
			String label = first.getTitle();
			EntryGroup list = new EntryGroup(appl, label);
			list.addEntries(scoreEntries);

			return Optional.of(list);
		}
		return Optional.absent();
	}

	/**
	 * Scores one set of answers without saving: reads the category stored under categoryKey,
	 * builds a GroupResult to get the group's questions, turns each answered question into a
	 * completed ScoreEntry and averages them with computeWeightedAverage. Absent when the category
	 * is missing or any completed entry is not a CountedEntry.
	 */
	public Optional<WeightedScore> computeAverage(String apid, String intake, int rank, String score, String start,
			Map<String, String[]> answers) {
		List<ScoreEntry> entries = new ArrayList<ScoreEntry>();
		boolean shouldBreak = ScoreEntry.getFlags() != null;
		Optional<String> type = firstValue(answers.get(categoryKey));
		if (!type.isPresent()) {
			return Optional.absent();
		} // incomplete data
		// The category, the score and each answer must be integer text, or Integer.valueOf throws
		// NumberFormatException.
		int category = Integer.valueOf(type.get());
		Optional<WeightedScore> noScore = Optional.absent();
		GroupResult result = new GroupResult(null, category, "", "", start, Integer.valueOf(score), "", rank, 6, null,
				noScore);
		List<Question> questions = result.getQuestions(); // find underlying questions of the section result
		for (Question question : questions) {
			String objref = question.getObjectRef();
			Optional<String> value = firstValue(answers.get(objref));
			if (!value.isPresent() && !shouldBreak) {
				continue; // not answered
			}
			// Each entry pairs the parsed answer with the question's own value; complete() returns
			// the entry that is averaged.
			ScoreEntry entry = new ScoreEntry(apid, null, intake, start, Integer.valueOf(score).intValue(), rank, 6,
					Integer.valueOf(value.get()).intValue(), null, question.getValue(), objref);
			ScoreEntry fullEntity = entry.complete();
			entries.add(fullEntity);
			if (shouldBreak) {
				break;
			}
		}
		return computeWeightedAverage(apid, intake, entries);
	}

	private static final String categoryKey = "".intern();

	/**
	 * Returns the first element of a String array; anything else, null included, and an empty
	 * array give absent.
	 */
	private Optional<String> firstValue(Object object) {
		if (!(object instanceof String[])) {
			return Optional.absent();
		}
		String[] array = (String[]) object;
		if (array != null && array.length != 0) {
			return Optional.of(array[0]);
		}
		return Optional.absent();
	}

	/**
	 * Returns the results of the configured records, as built by
	 * {@link #collectResults(String, String, List)}.
	 * 
	 * @return a map of record number to a map of page section index and the result
	 */
	public Map<Integer, Map<Integer, SectionResult>> getResults() {
		// Needs the six-argument constructor, which sets records, startKey and endKey.
		return collectResults(startKey, endKey, records);
	}

	/**
	 * Return results suitable for display in the page, built from the grading type
	 * of each page section of the passed records together with the stored entries
	 * of the matching group key.
	 * 
	 * @param records
	 *            the parent records
	 * @return a map of record number to a map of page section index and the result
	 */
	public Map<Integer, Map<Integer, SectionResult>> collectResults(String appl, String first,
			List<PageConfig> records) {
		// Stored entries indexed by GroupKey, or null when nothing is stored for appl and first.
		Map<GroupKey, Map<String, ScoreEntry>> loaded = loadEntryMap(appl, first);
		boolean collect = ScoreEntry.getFlags() != null;
		Map<Integer, Map<Integer, SectionResult>> outer = new HashMap<Integer, Map<Integer, SectionResult>>();
		for (PageConfig record : records) {
			List<PageSection> pairs = record.getSections();
			Map<Integer, SectionResult> inner = new HashMap<Integer, SectionResult>();
			int num = record.getNumber();
			for (PageSection pair : pairs) {
				String type = pair.key;
				int index = pair.index;
				// Options found for the section key send the section to createScoredResult;
				// without them the strategy's class picks the result in createResult.
				Map<Integer, LabelledValue> values = dao.findOptions(type);
				// Built like the keys in indexEntries, from appl, record title, section key and
				// record number; a section with no stored entries gets null entries.
				GroupKey groupKey = new GroupKey(appl, record.getTitle(), type, num);
				Map<String, ScoreEntry> entries = null;
				if (null != loaded && !loaded.isEmpty()) {
					entries = loaded.get(groupKey);
				}
				Optional<SectionResult> build = Optional.absent();
				int rank = pair.rank;
				GradingType sb = SegmentStrategyFactory.create(rank);
				if (values != null && !values.isEmpty()) {
					build = // prefer method to show summaries when details included
							createScoredResult(sb, rank, num, type, index, values, entries);
				} else {
					build = createResult(sb, rank, num, type, index, entries);
					if (collect) {
						build = createScoredResult(sb, rank, num, type, index, values, entries);
					}
				}
				// Sections whose strategy yields nothing are left out; a repeated section index or
				// record number replaces the earlier result.
				if (build.isPresent() || collect) {
					inner.put(index, build.get()); // only add option that supports the type required.
					if (collect) {
						break;
					}
				}
			}
			outer.put(num, inner);
			if (collect) {
				break;
			}
		}

		return outer;
	}

	/**
	 * Only coded and named gradings yield an option result; any other strategy gives absent even
	 * when options exist. The activation label comes from the grading's getLabel for the type, and
	 * if a strategy is both kinds the named label wins because it is read second.
	 */
	private Optional<SectionResult> createScoredResult(GradingType bucketing, int rank, int num, String type,
			int index, Map<Integer, LabelledValue> values, Map<String, ScoreEntry> entries) {
		if (!(bucketing instanceof CodedGrading)) {
			if (!(bucketing instanceof NamedGrading)) {
				return Optional.absent();
			}
		}
		String activation = "".intern();
		if (bucketing instanceof CodedGrading) {
			activation = ((CodedGrading) bucketing).getLabel(connection, type);
		}
		if (bucketing instanceof NamedGrading) {
			activation = ((NamedGrading) bucketing).getLabel(connection, type);
		}
		return Optional.of(
				(SectionResult) new OptionResult(messages, values, type, index, activation, num, rank, entries));
	}

	/**
	 * Checks the strategy's class in this order, so a strategy matching several classes takes the
	 * first: RatingFactory gives a label result, TableGrading a group result, SequenceGrading a
	 * formula result and LookupGrading a rating result; any other strategy gives absent.
	 */
	private Optional<SectionResult> createResult(GradingType bucketing, int rank, int num, String type, int index,
			Map<String, ScoreEntry> entries) {
		if (bucketing instanceof RatingFactory) {
			return Optional.of(createLabelResult(connection, messages, num, rank, type, index, entries));
		}
		if (bucketing instanceof TableGrading) {
			// The group result's weighted score takes startKey and period as its appl and item
			// key.
			return Optional.of(createGroupResult(connection, messages, startKey, period, num, rank, type, index, entries));
		}
		if (bucketing instanceof SequenceGrading) {
			return Optional.of(createFormulaResult(connection, messages, num, bucketing, rank, type, index, entries));
		}
		if (bucketing instanceof LookupGrading) {
			return Optional.of(createRatingResult(connection, messages, num, rank, type, index, entries));
		}
		return Optional.absent();
	}

	/**
	 * Labels the section through a new LookupGrading and attaches the FullRecord loaded for the
	 * type.
	 */
	private SectionResult createRatingResult(Connection connection, ResourceBundle bundle, int num, int rank,
			String type, int index, Map<String, ScoreEntry> entries) {
		String activation = new LookupGrading(8).getLabel(connection, type);

		FullRecord req = FullRecord.load(connection, type);
		return new RatingResult(bundle, type, index, activation, num, rank, entries, null, req);
	}

	/**
	 * createResult calls this only for a SequenceGrading, so the cast holds; the formula text is
	 * that grading's label for the type.
	 */
	private SectionResult createFormulaResult(Connection connection, ResourceBundle messages, int num,
			GradingType bucketing, int rank, String type, int index, Map<String, ScoreEntry> entries) {
		SequenceGrading sss = (SequenceGrading) bucketing; // extract formula
		String formula = sss.getLabel(connection, type);
		return new FormulaResult(messages, type, index, formula, num, rank, entries);
	}

	/**
	 * Loads the type's number record for category, table, column and grouping, and computes the
	 * weighted average of the section's stored entries, which is absent if any is not a
	 * CountedEntry and 0 if there are none.
	 */
	private SectionResult createGroupResult(Connection connection, ResourceBundle messages, String appl, String first,
			int num, int rank, String type, int index, Map<String, ScoreEntry> entries) {
		NumberRecord src = NumberRecord.load(connection, type); // load table details of the type
		int category = src.getCategory();
		String table = src.getTable();
		String column = src.getColumn();
		String grouping = src.getGrouping();
		List<ScoreEntry> list = new ArrayList<ScoreEntry>();
		if (null != entries && !entries.isEmpty()) {
			list = new ArrayList<ScoreEntry>(entries.values());
		}
		Optional<WeightedScore> score = computeWeightedAverage(appl, first, list);
		return new GroupResult(messages, category, table, column, type, index, grouping, num, rank, entries, score);
	}

	/**
	 * @param value
	 *            the code of the label
	 * @param seq
	 *            the page section index
	 * @return the label result
	 */
	private SectionResult createLabelResult(Connection con, ResourceBundle bundle, int num, int rank, String value,
			int seq, Map<String, ScoreEntry> entries) {
		String title = ratingFactory.getLabel(con, value); // return label corresponding to code
		LabelResult result = new LabelResult(bundle, title, value, seq, num, rank, entries);

		return (SectionResult) result;
	}

	/**
	 * True for exactly the six codes listed and false for any other int.
	 */
	public static boolean isSupportedType(int type) {
		return type == 4 ||
				type == 6 ||
				type == 2 ||
				type == 1 ||
				type == 7 ||
				type == 8;
	}

	/**
	 * Returns null rather than an empty map when nothing is stored, so callers must check for null
	 * as collectResults does; the arguments pass straight to findGroup, which reads them as appl
	 * then start.
	 */
	public Map<GroupKey, Map<String, ScoreEntry>> loadEntryMap(String start, String appl) {
		Optional<EntryGroup> loaded = findGroup(start, appl);
		if (!loaded.isPresent()) {
			return null;
		}
		return indexEntries(loaded.get());
	}

}
