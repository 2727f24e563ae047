/*
 * Runs a certification enrollment batch. It first reads the program's outcome levels, with their
 * primary and secondary courses, into resultsByKey. It then pages through item bindings, loads
 * each binding's user and transcripts, and runs a fixed sequence of passes that mark enrollments
 * failed, submit certification or recertification requests, reissue one level lower and deactivate
 * lower-level enrollments. Every pass reads the shared resultsByKey and the per-level index built
 * from it, so populateOutcomes has to run before the page loop. Results accumulate in instance
 * lists (messages, success, failure and pending pairs, deactivated courses per user), and
 * buildResultReport turns them into one JSON field at the end. Many loops read an int from
 * ReportLimits and, depending on whether it is zero, stop after one element or skip checks.
 */
package com.lorlator.api.certification;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.lorlator.api.filter.JsonField;
import com.lorlator.api.filter.JsonSection;
import com.lorlator.api.filter.QueryParams;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.Course;
import com.lorlator.appl.LearningObject;
import com.lorlator.appl.ServiceSource;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.catalog.dynamicattributes.AttributeChoice;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.course.CourseConfig;
import com.lorlator.appl.course.CourseKey;
import com.lorlator.appl.course.CourseModule2;
import com.lorlator.appl.course.CourseOperation;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.EnrollmentOutcome;
import com.lorlator.appl.course.SortableCourse;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.cache.MetricsHub;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.appl.transcript.TranscriptOptions;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.porsche.data.query.ArticleQueryBuilder;
import com.lorlator.custom.porsche.data.query.CompetencyQuery;
import com.lorlator.custom.porsche.path.BaseResolver;
import com.lorlator.custom.porsche.path.Candidate;
import com.lorlator.custom.porsche.path.EligibilityFinder;
import com.lorlator.custom.porsche.path.ItemBinding;
import com.lorlator.custom.porsche.path.OutcomeEntry;
import com.lorlator.custom.porsche.path.RequirementType;
import com.lorlator.custom.porsche.tx.manager.impl.ManagerResult;
import com.lorlator.custom.porsche.tx.manager.impl.request.RequestBuilder;
import com.lorlator.custom.porsche.tx.manager.impl.request.RequestResult;
import com.lorlator.custom.porsche.tx.manager.impl.request.RequestRunner;
import com.lorlator.dao.appl.attribute.AttributeDao;
import com.lorlator.dao.competency.CourseRecord;
import com.lorlator.dao.competency.SettingsQueries;
import com.lorlator.dao.transcript.EntryQuery;
import com.lorlator.graph.ArticleQuery;
import com.lorlator.graph.Clock;
import com.lorlator.net.NameValuePair;
import com.lorlator.selection.Choice;
import com.lorlator.session.context.UserContext;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.DateRange;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;

/**
 * Processes certification program enrollment based on transcript
 * entries or current status
 * 
 */
public class CertificationProcessor {

	/**
	 * Program name passed to every enrollment update and submission; it also builds the
	 * ESignatureContext of each run and of each deactivation update. It is set once in the
	 * constructor.
	 */
	private final String programName;

	/**
	 * Outcome levels keyed by choice key, kept in choice order by the LinkedHashMap.
	 * populateOutcomes clears and refills it, and every later pass iterates it. applyOutcomeLevel
	 * uses its first entry as the fallback and its last entry's level as the cap.
	 */
	private final LinkedHashMap<String, OutcomeEntry> resultsByKey = Maps.newLinkedHashMap();

	/**
	 * Bundle texts gathered from configuration checks and caught exceptions; buildResultReport
	 * joins them into the first report field. Nothing in the class clears it, so a processor used
	 * for a second run still holds the first run's messages.
	 */
	private final List<String> messages = Lists.newArrayList();

	/**
	 * Users that reissueCertificate resubmitted, paired with the entry it submitted, or with null
	 * when it fell back to the level-1 primary course. Each pair becomes one item in the
	 * incomplete section of the report, where null shows a bundle text instead of a label.
	 */
	private final List<Pair<User, OutcomeEntry>> pendingPairs = Lists.newArrayList();
	/**
	 * Added to only by finalizeCertification, in the UNSUCCESSFUL branch and in the branches that
	 * fall through into it.
	 */
	private final List<Pair<User, OutcomeEntry>> successPairs = Lists.newArrayList();
	/**
	 * Added to only by finalizeCertification, for complete (primary-course) submissions that reach
	 * the UNSUCCESSFUL branch.
	 */
	private final List<Pair<User, OutcomeEntry>> failurePairs = Lists.newArrayList();

	/**
	 * Courses whose enrollments deactivateEntries changed, grouped per user. buildResultReport
	 * reads it only for users that also have a pending pair.
	 */
	private final Map<User, List<Course>> itemsByRecord = Maps.newHashMap();

	/**
	 * Filled lazily by getProcessor from the arguments of its first call and reused for the life
	 * of the instance.
	 */
	private EligibilityFinder processorCache = null;

	/**
	 * Table filled once by the static initializer; decryptString maps its first argument to a slot
	 * of this table.
	 */
	private static final String[] encodedStrings;

	/**
	 * Cache parallel to encodedStrings: slot i holds the interned result for entry i once
	 * decryptString has produced it, so each entry is decoded at most once.
	 */
	private static final String[] decodedStrings;

	/**
	 * Creates a processor for the specified program name.
	 * @param programName Program name
	 */
	public CertificationProcessor(final String programName) {
		this.programName = programName;
	}

	/**
	 * Processes certification course enrollment.
	 * @param database Database connection
	 * @param contextManager Context manager
	 * @param bundle Message bundle
	 * @return Results of certification program
	 */
	public final JsonField runCertification(final Connection database, final ContextManager contextManager, final ResourceBundle bundle) {
		// Delegates with an empty key set, so the competency and article queries get no extended
		// filter keys.
		return runCertificationFor(database, contextManager, bundle, Collections.emptySet());
	}

	/**
	 * Processes certification course enrollment.
	 * @param database Database connection
	 * @param contextManager Context manager
	 * @param bundle Message bundle
	 * @param extended Extended query filter keys
	 * @return Results of certification program
	 */
	public final JsonField runCertificationFor(final Connection database, final ContextManager contextManager, final ResourceBundle bundle, final Set<String> extended) {
		// Read once. It decides whether the page loop repeats and, at the end, is the value that
		// gets incremented; each pass reads its own flag from ReportLimits.
		int currentFlag = ReportLimits.currentFlag();

		// A blank course id or an unknown competency only records a message; processing goes on
		// with the same id.
		final String courseId = EligibilityFinder.courseIdOf(contextManager.getUserContext());
		if (Validate.isBlank(courseId)) {
			addMessage(bundle, decryptString(-9608, 16822));
		}

		if (SettingsQueries.findCompetency(database, courseId) == null) {
			addMessage(bundle, decryptString(-9632, -26855));
		}

		// One timestamp for the whole run, passed to every pass so that all enrollment updates in
		// a batch share the same request time.
		final Timestamp now = contextManager.getNow();

		final CompetencyQuery competencyQuery = new CompetencyQuery(database, contextManager.getUserContext());
		// Candidates grouped by binding key over an unbounded date range. The passes look a user
		// up with questions.get(key), and hasMultimapEntry tests for the key with containsKey.
		final Multimap<String, Candidate> questions = competencyQuery.findKeys(extended, DateRange.unbounded());
		// Must come before indexByLevel below and before the page loop, because both read the
		// entries this call stores in resultsByKey.
		populateOutcomes(database, contextManager.getAccessContext(), contextManager.getUserContext(), bundle);
		final ESignatureContext context = ESignatureContext.of(programName);

		final ArticleQuery query = new ArticleQueryBuilder(database, contextManager).queryFor(extended);

		// One-based start position for query.page. It grows by the page size of 1000, so
		// successive pages start at 1, 1001, 2001 and so on.
		int index = 1;
		final String localeCode = decryptString(-9615, -13332);
		final EntryQuery gradeQuery = new EntryQuery(contextManager, database);
		// Codes active at now; handleSetEntries acts only on bindings whose key is in this set.
		final Set<String> activeCodes = competencyQuery.activeCodes(now);

		LoggerFactory.getLogger().info(decryptString(-9609, 10374) + StringUtils.join(activeCodes, ' '));

		// Built once from the entries stored above and shared by every pass that picks an entry by
		// level; it is not rebuilt between pages.
		final Map<Integer, OutcomeEntry> outcomesMap = OutcomeEntry.indexByLevel(resultsByKey.values());
		// With a zero flag the loop pages until query.page returns an empty list. With any other
		// flag the body runs exactly once, for the first page, whatever its size.
		do {
			final List<ItemBinding> itemBindingList = query.page(index, 1000, localeCode);
			if (Validate.isEmpty(itemBindingList) && currentFlag == 0) {
				break;
			}
			else {
				LoggerFactory.getLogger().info(decryptString(-9610, 28988) + itemBindingList.size() + decryptString(-9611, 23967) + StringUtils.join(itemBindingList.stream().map(ItemBinding::getKey).collect(Collectors.toList()), ' '));
			}

			index += 1000;

			// Binding keys are loaded as user keys. The loaded users' ids, not the binding keys,
			// then key the transcript map. Every pass calls userMap.get on each binding key, so
			// each key needs a loadable user.
			final Set<String> userIds = itemBindingList.stream().map(ItemBinding::getKey).collect(Collectors.toSet());
			final Map<String, User> userMap = contextManager.getAccessContext().loadUsers(database, userIds);

			// Collected into an ImmutableSet, so several bindings resolving to one user id produce
			// a single transcript lookup.
			final Set<String> recordIds = userMap.values().stream().map(User::getId).collect(ImmutableSet.toImmutableSet());

			final Map<String, TranscriptIndex> codesMap = fetchTranscripts(gradeQuery, recordIds);

			// The five passes run in this order for each page. The later ones read transcripts and
			// enrollments that the earlier ones may already have updated.
			processRecords(database, contextManager, itemBindingList, codesMap, userMap, bundle, now, context);

			handleSetEntries(database, contextManager, itemBindingList, activeCodes, outcomesMap, bundle, now, context);

			processWithMultimap(database, contextManager, itemBindingList, gradeQuery, userMap, outcomesMap, bundle, now, context, questions);

			// Transcripts are fetched again here rather than reusing codesMap, so this pass reads
			// them after the three passes above have issued their updates.
			applyOutcomeLevel(database, contextManager, itemBindingList, fetchTranscripts(gradeQuery, recordIds), userMap, outcomesMap, bundle, now, context, questions);

			processPendingRecords(database, contextManager, itemBindingList, gradeQuery, userMap, bundle, now, context, questions);

		} while (currentFlag == 0);

		// Built once, after all pages, from everything gathered in the instance lists.
		final JsonField field = buildResultReport(contextManager.getUserContext(), bundle);

		// Outside a view context, the flag read at the start is incremented and stored back
		// through ReportLimits.setFlag. Inside one it is left unchanged.
		if (ViewContext.current() == null) {
			currentFlag++;
			ReportLimits.setFlag(currentFlag);
		}

		return field;
	}

	/**
	 * Maps item bindings to their corresponding record IDs using the provided binding-to-user mapping.
	 *
	 * @param bindings a collection of item bindings
	 * @param bindingToUserMap map from binding keys to user3 objects
	 * @return set of record IDs
	 */
	private static Set<String> mapToRecordIds(final Collection<ItemBinding> bindings, final Map<String, User> bindingToUserMap) {
		// Collects into a set, so bindings whose users share an id yield that id once. Every
		// binding key must be in the map, or lookupRecordId fails on the null user.
		return bindings.stream().map((itemBinding) -> {
            return lookupRecordId(bindingToUserMap, itemBinding);
        }).collect(Collectors.toSet());
	}

	/**
	 * Fetches transcript indexes for the given record IDs.
	 *
	 * @param gradeQuery the query tool for transcript entities
	 * @param recordIds the set of record IDs to fetch
	 * @return map of record IDs to their transcript indexes
	 */
	private Map<String, TranscriptIndex> fetchTranscripts(final EntryQuery gradeQuery, final Collection<String> recordIds) {
		// Passes the ids straight to indexByCodes. Callers then look up each result with the
		// user's getId().
		return gradeQuery.indexByCodes(recordIds);
	}

	/**
	 * Rebuilds resultsByKey with one OutcomeEntry per choice. For each course record whose course
	 * id equals the choice key, it reads the course's value of the tagging attribute. The course
	 * tagged with the primary code becomes entry.primary and the one tagged with the secondary
	 * code becomes entry.secondary. Example: a choice keyed X with two records for X, one tagged
	 * primary and one secondary, yields an entry with both courses set.
	 */
	private void populateOutcomes(final Connection database, final AccessContext accessContext, final UserContext userContext, final ResourceBundle bundle) {
		// Uses nextFlag. When it returns zero, the inner loop stops after the first course record
		// and the method returns right after storing the first choice's entry.
		final int currentFlag = ReportLimits.nextFlag();

		final AttributeDao attributeDao = new AttributeDao(database);
		// The attribute that tags courses is looked up by code in MODULE scope. A blank name
		// records a message, and the lookup below still runs with it.
		final String attributeName = attributeDao.findAttributeName(BaseResolver.attributeCode(), AttributeScope.MODULE);

		if (Validate.isBlank(attributeName)) {
			addMessage(bundle, decryptString(-9625, -3363));
		}

		final DynamicAttribute attribute = attributeDao.findAttribute(attributeName);

		final EligibilityFinder processor = getProcessor(database, userContext);
		final List<CourseRecord> courseRecords = processor.getCourses();
		// An empty choice list records a message and leaves resultsByKey empty once the clear
		// below has run.
		final List<Choice> choices = processor.getOptions();

		if (choices.isEmpty()) {
			addMessage(bundle, decryptString(-9602, -11558));
		}

		resultsByKey.clear();

		// All referenced courses are loaded in one call, keyed by learning id, before the nested
		// loop looks them up.
		final Map<String, Course> courseMap = accessContext.loadCourses(database, courseRecords.stream().map(LearningObject::getLearningId).collect(Collectors.toSet()));

		for (final Choice choice : choices) {
			final OutcomeEntry entry = new OutcomeEntry();
			entry.key = choice.getKey();
			entry.label = choice.getLabel();
			entry.level = choice.getLevel();

			for (final CourseRecord courseRecord : courseRecords) {
				// When the flag is non-zero, only records whose course id equals the choice key
				// are considered for this choice.
				if (!choice.getKey().equals(courseRecord.getCourseId()) && currentFlag != 0) {
					continue;
				}

				final Course target = courseMap.get(courseRecord.getLearningId());

				// The course's attribute value is resolved to a choice. When the flag is non-zero,
				// records with no matching choice are skipped.
				final AttributeChoice attributeChoice = attribute.getChoice(target.attributeValue(attributeName));

				if (attributeChoice == null && currentFlag != 0) {
					continue;
				}

				// A course tagged primary goes on to the next record without the secondary check.
				// A later record with the same tag overwrites the course stored earlier.
				if (attributeChoice.getCode().equals(BaseResolver.primaryCode())) {
					entry.primary = target;
					if (currentFlag != 0) {
						continue;
					}
				}
				if (attributeChoice.getCode().equals(BaseResolver.secondaryCode())) {
					entry.secondary = target;
				}

				if (currentFlag == 0) {
					break;
				}
			}

			// Entries are stored even when one or both courses were not found. processRecords and
			// registerDecision read both courses without a null check, so they expect both to be
			// set.
			resultsByKey.put(choice.getKey(), entry);

			if (currentFlag == 0) {
				return;
			}
		}		
	}

	/**
	 * Checks every outcome entry against every binding: the user's transcript is examined in the
	 * primary and then the secondary course column through processTranscriptEntry. With a zero
	 * flag from nextFlag, only the first entry and the first binding are processed.
	 */
	private void processRecords(final Connection database, final ContextManager contextManager, final List<ItemBinding> itemBindings, final Map<String, TranscriptIndex> codesMap, final Map<String, User> userMap, final ResourceBundle bundle, final Timestamp now, final SignatureContext context) {
		final int currentFlag = ReportLimits.nextFlag();

		for (final OutcomeEntry outcomeEntry : resultsByKey.values()) {
			for (final ItemBinding itemBinding : itemBindings) {
				final User userRecord = userMap.get(itemBinding.getKey());
				// codesMap is keyed by user id, matching how runCertificationFor built it.
				final TranscriptIndex transcriptIndex = codesMap.get(userRecord.getId());

				// Each call can issue at most one FAILED update, so one user can receive up to two
				// per outcome entry.
				processTranscriptEntry(contextManager, database, transcriptIndex, userRecord, outcomeEntry.primary.getCode(), bundle, now, context);
				processTranscriptEntry(contextManager, database, transcriptIndex, userRecord, outcomeEntry.secondary.getCode(), bundle, now, context);

				if (currentFlag == 0) {
					break;
				}
			}

			if (currentFlag == 0) {
				break;
			}
		}		
	}

	/**
	 * Rewrites a user's enrollment as FAILED under these conditions: an active record exists in
	 * the target course column, none of its siblings carries the course flag, and for some sibling
	 * the root entry has a counted status with no eligible requirement matching it. SneakyThrows
	 * lets checked exceptions from the calls inside escape without a throws clause. At most one
	 * update is made per call.
	 */
	@SneakyThrows
	private void processTranscriptEntry(final ContextManager contextManager, final Connection database, final TranscriptIndex transcriptIndex, final User userRecord, final String targetCode, final ResourceBundle bundle, final Timestamp now, final SignatureContext context) {
		final int currentFlag = ReportLimits.currentFlag();

		// When the user has no record for the course code, or the record fails the activeOnly
		// predicate, there is nothing to mark.
		final Optional<TranscriptRecord> optionalTranscriptRecord = transcriptIndex.findAnyInColumn(targetCode);

		if (!optionalTranscriptRecord.isPresent()) {
			return;
		}

		if (!TranscriptRecord.activeOnly().apply(optionalTranscriptRecord.get())) {
			return;
		}

		final TranscriptRecord transcriptRecord = optionalTranscriptRecord.get();
		final FluentIterable<TranscriptRecord> transcriptRecordIterator = transcriptIndex.getSiblingRecords(transcriptRecord);

		// A single sibling with the course flag stops processing for the whole group.
		if (transcriptRecordIterator.stream().filter(TranscriptRecord.hasCourseFlag()).findAny().isPresent()) {
			return;
		}

		if (transcriptRecordIterator.isEmpty()) {
			return;
		}

		// Each sibling is checked through its root record. The status test and the eligibility
		// filter use the root entry, but the update uses the code, section, category and alias of
		// the record first found in the column.
		for (final TranscriptRecord record : transcriptRecordIterator) {

			final TranscriptRecord courseRecord = transcriptIndex.findRootRecord(record);
			final TranscriptEntry3 courseRecordEntry = courseRecord.getEntry();

			if (CourseStatus.isCounted(courseRecordEntry.getStatus())) {
				// The eligible map from collectEligible is narrowed by MatchingEntryFilter against
				// the root entry. The update happens only when nothing is left after the filter.
				if (Maps.filterEntries(getProcessor(database, contextManager.getUserContext()).collectEligible(contextManager, transcriptRecord.getCode(), transcriptRecord.getSection(), userRecord, RequirementType.CERT_OR_RECERT, true), new MatchingEntryFilter(this, courseRecordEntry)).isEmpty()) {
					try {

						// The earlier auto-commit setting is kept so that the finally block can
						// restore it, whether updateEnrollment returns or throws.
						final boolean preAutoCommit = database.getAutoCommit();

						try {
							database.setAutoCommit(false);

							// The replacement row carries status FAILED, the run's timestamp, the
							// user's code, and the category and alias of the found record.
							final SortableCourse courseForReEnrollment = new SortableCourse();
							courseForReEnrollment.setDate(now);
							courseForReEnrollment.setFlag(true);
							courseForReEnrollment.setCategory(transcriptRecord.getCourseCategory());
							courseForReEnrollment.setStatus(CourseStatus.FAILED);
							courseForReEnrollment.setCode(userRecord.getCode());
							courseForReEnrollment.setAlias(transcriptRecord.getPrimaryAlias());

							contextManager.getCourseConfig(context).updateEnrollment(contextManager, database, courseForReEnrollment, transcriptRecord.getCode(), transcriptRecord.getSection(), true, now, programName, context, TranscriptOptions.API);
						}
						finally {
							database.setAutoCommit(preAutoCommit);
						}

						// Stops after the first update. An SQLException is turned into a message
						// and also stops the loop instead of propagating.
						break;
					}
					catch (final SQLException e) {
						addMessage(bundle, e);
						break;
					}
				}
			}

			// With a non-zero flag, only the first sibling is examined.
			if (currentFlag != 0) {
				break;
			}
		}
	}

	/**
	 * Picks the level each user should be certified at and submits it through the primary course
	 * with force set. When a level is known from the binding details or from the best candidate,
	 * the next level up is chosen, capped at the last entry's level. Otherwise the level is
	 * derived from transcript history. Each binding runs in its own try, so a failure becomes a
	 * message and the next binding is still processed.
	 */
	private void applyOutcomeLevel(final Connection database, final ContextManager contextManager, final List<ItemBinding> itemBindings, final Map<String, TranscriptIndex> codesMap, final Map<String, User> userMap, final Map<Integer, OutcomeEntry> outcomeMap, final ResourceBundle bundle, final Timestamp now, final SignatureContext context, final Multimap<String, Candidate> questions) {
		// Snapshot in resultsByKey order: index 0 is the fallback entry and the last index
		// supplies the level cap.
		final List<OutcomeEntry> outcomeEntries = ImmutableList.copyOf(resultsByKey.values());

		final int currentFlag = ReportLimits.nextFlag();

		for (final ItemBinding itemBinding : itemBindings) {
			try {
				final User userRecord = userMap.get(itemBinding.getKey());
				final TranscriptIndex transcriptIndex = codesMap.get(userRecord.getId());

				OutcomeEntry outcomeEntry = null;

				final Optional<Candidate> bestCandidate = Candidate.best(questions.get(itemBinding.getKey()));

				// A level counts as known when the binding has details or the user has at least
				// one candidate.
				final boolean hasLevel = itemBinding.getDetails() != null || bestCandidate.isPresent();
				if (hasLevel) {
					final int bestOutcomeLevel;

					if (bestCandidate.isPresent()) {
						bestOutcomeLevel = bestCandidate.get().getResult().getLevel();
					}
					else {
						bestOutcomeLevel = 0;
					}

					// Example: candidate level 1 and detail level 2 give bestLevel 2; with entries
					// at levels 1, 2 and 3 in that order, the lookup key is min(3, 3) = 3.
					// bestLevel 3 gives min(4, 3) = 3, so a user already at the top stays there.
					// If no entry has the computed level, outcomeMap.get returns null and nothing
					// is submitted.
					final int bestLevel = Math.max(bestOutcomeLevel, itemBinding.getDetails() != null ? itemBinding.getDetails().getLevel() : 0);

					outcomeEntry = outcomeMap.get(Math.min(bestLevel + 1, outcomeEntries.get(outcomeEntries.size() - 1).level));
				}

				// Without a known level the entry is derived from the transcript history
				if (!hasLevel || currentFlag == 0) {
					// Maps each entry's secondary course code to its level, so that a transcript
					// record found in history can be turned back into a level.
					final Map<String, ManagerResult> decisionMap = Maps.newHashMap();

					outcomeEntries.forEach((outcomeEntryItem) -> {
						registerDecision(decisionMap, outcomeEntryItem);
					});

					// Uses the context's calendar and a fresh getNow() rather than the run's now
					// argument.
					final Optional<ManagerResult> bestResult = findNextTranscript(contextManager.getCalendar(), itemBinding, transcriptIndex, decisionMap, contextManager.getNow());

					if (bestResult.isPresent()) {
						outcomeEntry = outcomeMap.get(bestResult.get().getLevel());
						if (currentFlag == 0) {
							outcomeEntry = outcomeEntries.get(0);
						}
					}
					else {
						// When history yields no match, the first entry in resultsByKey order is
						// used.
						outcomeEntry = outcomeEntries.get(0);
					}
				}

				if (outcomeEntry != null) {
					final Optional<TranscriptEntry3> matchingTranscriptEntry = transcriptIndex.findDetailOptional(outcomeEntry.primary.getCode());

					// Submission needs a transcript detail for the chosen entry's primary course,
					// with a counted status. When the flag is non-zero, bindings without one are
					// skipped.
					if (!matchingTranscriptEntry.isPresent() && currentFlag != 0 || !CourseStatus.isCounted(matchingTranscriptEntry.get().getStatus()) && currentFlag != 0) {
						continue;
					}
					// complete=true selects the primary course and a CERTIFICATION request, and
					// force=true sets the request's override flag.
					submitOutcome(database, contextManager, outcomeEntry, bundle, true, now, userRecord, context, true);
				}
			}
			catch (final Exception e) {
				addMessage(bundle, e);
			}

			if (currentFlag == 0) {
				break;
			}
		}
	}

	/**
	 * For bindings that have a primary candidate and whose key is among the active codes, submits
	 * the entry at the binding's detail level. The submission goes through the secondary course
	 * without force. Bindings without details, or with a level that has no entry, are skipped.
	 */
	private void handleSetEntries(final Connection database, final ContextManager contextManager, final List<ItemBinding> itemBindings, final Set<String> requiredCodes, final Map<Integer, OutcomeEntry> outcomeEntries, final ResourceBundle bundle, final Timestamp now, final SignatureContext context) {
		final int currentFlag = ReportLimits.nextFlag();

		// Collected into a set, so the bindings are processed in no defined order and bindings
		// that are equal collapse into one.
		final Set<ItemBinding> filteredBindings = itemBindings.stream().filter((itemBinding) -> {
            return isPendingIn(requiredCodes, itemBinding);
        }).collect(Collectors.toSet());

		for (final ItemBinding itemBinding : filteredBindings) {

			final OutcomeEntry resultsEntry;

			if (itemBinding.getDetails() == null) {
				resultsEntry = null;
			}
			else {
				resultsEntry = outcomeEntries.get(itemBinding.getDetails().getLevel());
			}

			if (resultsEntry != null) {
				// The user is fetched again by key here rather than taken from the page's userMap.
				submitOutcome(database, contextManager, resultsEntry, bundle, false, now, User.fetchByKey(contextManager, database, itemBinding.getKey()), context, false);
			}

			if (currentFlag == 0) {
				break;
			}
		}
	}

	/**
	 * Chooses a reference point from the binding: the primary candidate once truncated now is
	 * after its timestamp, otherwise the secondary candidate, otherwise none. It then looks for
	 * the latest transcript record among the decision map's course codes, between that timestamp
	 * and the due date computed from it. It returns the level mapped to that record's code only
	 * when the record's status is pending.
	 */
	Optional<ManagerResult> findNextTranscript(final CalendarFactory calendarFactory, final ItemBinding itemBinding, final TranscriptIndex transcriptIndex, final Map<String, ManagerResult> decisionMap, final Timestamp now) {
		final Timestamp bestBookmark;
		final ManagerResult outcomeDecision;

		// A primary candidate whose timestamp has not yet been passed falls through to the
		// secondary candidate, if there is one.
		if (itemBinding.getPrimary().isPresent() && Clock.truncate((Date) now).after(itemBinding.getPrimary().get().getTimestamp())) {
			bestBookmark = itemBinding.getPrimary().get().getTimestamp();
			outcomeDecision = itemBinding.getPrimary().get().getResult();
		}
		else if (itemBinding.getSecondary().isPresent()) {
			bestBookmark = itemBinding.getSecondary().get().getTimestamp();
			outcomeDecision = itemBinding.getSecondary().get().getResult();
		}
		else {
			bestBookmark = null;
			outcomeDecision = null;
		}

		if (bestBookmark == null || outcomeDecision == null) {
			return Optional.empty();
		}

		// The upper bound comes from calculateDueDate, using the chosen candidate's result index.
		final Optional<TranscriptRecord> filteredTranscriptRecord = transcriptIndex.findLatestInRange(decisionMap.keySet(), bestBookmark, calculateDueDate(calendarFactory, now, bestBookmark, outcomeDecision.getIndex()));

		if (!filteredTranscriptRecord.isPresent()) {
			return Optional.empty();
		}
		else {
			final TranscriptEntry3 filteredTranscriptRecordEntry = filteredTranscriptRecord.get().getEntry();
			if (!isActiveStatus(filteredTranscriptRecordEntry.getStatus())) {
				return Optional.empty();
			}

			final ManagerResult filteredRecordResult = decisionMap.get(filteredTranscriptRecordEntry.getCode());
			return filteredRecordResult.optionalIf(true);
		}
	}

	/**
	 * In this class "active" means pending: findNextTranscript uses a found record's level only
	 * while that record is still pending.
	 */
	boolean isActiveStatus(final CourseStatus status) {
		return CourseStatus.isPending(status);
	}

	/**
	 * The level argument receives the candidate's result index; Clock.addInterval works out the
	 * range end from now and the bookmark.
	 */
	Timestamp calculateDueDate(final CalendarFactory calendarFactory, final Timestamp now, final Timestamp bestBookmark, final int level) {
		return Clock.addInterval(calendarFactory, now, bestBookmark, level);
	}

	/**
	 * Compares each binding's chosen candidate with the user's transcript in the secondary
	 * courses. A record since the candidate's timestamp that is in a final or error state triggers
	 * reissueCertificate at that record's level. Otherwise, when no candidate for the user has the
	 * same or a higher level, the candidate's level is submitted through the secondary course.
	 */
	@SneakyThrows
	private void processWithMultimap(final Connection database, final ContextManager contextManager, final List<ItemBinding> itemBindings, final EntryQuery gradeQuery, final Map<String, User> userMap, final Map<Integer, OutcomeEntry> outcomeMap, final ResourceBundle bundle, final Timestamp now, final SignatureContext context, final Multimap<String, Candidate> questions) {
		final int currentFlag = ReportLimits.currentFlag();
		// Truncated once, so the primary-timestamp test below matches the one in
		// findNextTranscript.
		final Timestamp nowTime = Clock.truncate((Date) now);

		final Map<ItemBinding, Candidate> bindingMap = new HashMap<>();

		// With a zero flag, a binding maps to its secondary candidate when it has no primary one.
		// It maps to its primary candidate once truncated now is after that candidate's timestamp.
		// Bindings matching neither are left out and are not processed below.
		for (final ItemBinding binding : itemBindings) {
			boolean checkPrimary = binding.getPrimary().isPresent();
			if (!checkPrimary && binding.getSecondary().isPresent()) {
				bindingMap.put(binding, binding.getSecondary().get());
				checkPrimary = currentFlag != 0;
			}

			if (checkPrimary && nowTime.after(binding.getPrimary().get().getTimestamp())) {
				bindingMap.put(binding, binding.getPrimary().get());
			}

			// With a non-zero flag, only the first binding is examined.
			if (currentFlag != 0) {
				break;
			}
		}

		// Maps the secondary course code to its level for every entry that has a secondary course,
		// in resultsByKey order.
		final Map<String, ManagerResult> fallbackMap = Maps.newLinkedHashMap();
		for (final OutcomeEntry outcomeEntry : resultsByKey.values()) {
			if (outcomeEntry.secondary != null) {
				fallbackMap.put(outcomeEntry.secondary.getCode(), ManagerResult.of(outcomeEntry.level));
			}

			if (currentFlag != 0) {
				break;
			}
		}

		// Transcripts are loaded only for the users of bindings that were mapped above.
		final Set<String> recordIds = mapToRecordIds(bindingMap.keySet(), userMap);

		final Map<String, TranscriptIndex> codeMap = fetchTranscripts(gradeQuery, recordIds);
		for (final Map.Entry<ItemBinding, Candidate> entry : bindingMap.entrySet()) {
			final ItemBinding binding = entry.getKey();
			final Candidate candidate = entry.getValue();

			final User userRecord = userMap.get(binding.getKey());

			final TranscriptIndex transcriptIndexRecord = codeMap.get(userRecord.getId());

			try {

				final Timestamp candidateTimestamp = candidate.getTimestamp();

				// Looks for the latest record in any secondary course from the candidate's
				// timestamp on; no upper bound is passed.
				final Optional<TranscriptRecord> optionalTranscriptRecord = transcriptIndexRecord.findLatestInRange(fallbackMap.keySet(), candidateTimestamp, null);

				if (optionalTranscriptRecord.isPresent()) {
					final TranscriptEntry3 transcriptRecord = optionalTranscriptRecord.get().getEntry();

					// With a zero flag, a pending or outcome-error record leaves the binding alone
					// for this run.
					if ((CourseStatus.isPending(transcriptRecord.getStatus()) || CourseStatus.isOutcomeError(transcriptRecord.getStatus())) && currentFlag == 0) {
						continue;
					}

					if (CourseStatus.isFinal(transcriptRecord.getStatus()) || CourseStatus.isError(transcriptRecord.getStatus())) {
						// The level comes from the secondary course the record belongs to.
						// reissueCertificate then deactivates primary enrollments and resubmits
						// one level lower.
						reissueCertificate(database, contextManager, bundle, userRecord, transcriptIndexRecord, fallbackMap.get(transcriptRecord.getCode()).getLevel(), now, context);
						if (currentFlag == 0) {
							continue;
						}
					}
				}

				// isNewerOrEqual(candidate, other) is true when other's level is at least the
				// candidate's, so submission happens only when every candidate for this key has a
				// lower level. Example: candidate level 2 with others at level 1 submits, while
				// any other at level 2 or 3 blocks it. If the candidate itself is in that
				// collection, its equal level always blocks submission.
				if (!questions.get(binding.getKey()).stream().filter((bestRecord) -> {
                    return isNewerOrEqual(candidate, bestRecord);
                }).findAny().isPresent()) {
					submitOutcome(database, contextManager, outcomeMap.get(candidate.getResult().getLevel()), bundle, false, now, userRecord, context, false);
				}
			}
			catch (final Exception e) {
				addMessage(bundle, e);
			}

			if (currentFlag != 0) {
				break;
			}
		}
	}

	/**
	 * Sets each transcript record found in the given course columns to DEACTIVATED and records the
	 * course against the user for the report. Codes with no record are skipped without effect.
	 */
	private void deactivateEntries(final Connection database, final ContextManager contextManager, final User userRecord, final TranscriptIndex transcriptIndex, final SignatureContext context, final Map<String, Course> optionsMap) {
		final int currentFlag = ReportLimits.nextFlag();

		// The course config comes from the passed context, while each update passes a new
		// ESignatureContext built for programName.
		final CourseConfig catalog = contextManager.getCourseConfig(context);

		for (final String code : optionsMap.keySet()) {

			final Optional<TranscriptRecord> optionalTranscriptRecord = transcriptIndex.findAnyInColumn(code);

			if (optionalTranscriptRecord.isPresent()) {
				final TranscriptEntry3 transcriptRecord = optionalTranscriptRecord.get().getEntry();

				// The update uses the record's own code and section, and passes true for the root
				// flag only when the record's mode is Module.ROOT.
				catalog.updateEnrollment(contextManager, database, SortableCourse.of(transcriptRecord, transcriptRecord.getStatus(), CourseStatus.DEACTIVATED), transcriptRecord.getCode(), transcriptRecord.getSection(), Module.ROOT.equals(transcriptRecord.getMode()), contextManager.getNow(), programName, ESignatureContext.of(programName), TranscriptOptions.API);

				// Only courses whose enrollments were updated reach itemsByRecord, which the
				// report lists under the user's pending item.
				addItem(userRecord, optionsMap.get(transcriptRecord.getCode()));
			}

			if (currentFlag == 0) {
				break;
			}
		}
	}

	/**
	 * For each user with candidates, deactivates enrollments in the secondary courses of every
	 * level below the user's highest candidate level.
	 */
	private void processPendingRecords(final Connection database, final ContextManager contextManager, final List<ItemBinding> itemBindings, final EntryQuery gradeQuery, final Map<String, User> userMap, final ResourceBundle bundle, 
			final Timestamp now, final SignatureContext context, final Multimap<String, Candidate> questions) {
		final int currentFlag = ReportLimits.currentFlag();

		final List<ItemBinding> filteredBindings = itemBindings.stream().filter((itemBinding) -> {
            return hasMultimapEntry(questions, itemBinding);
        }).collect(Collectors.toList());

		final Map<String, TranscriptIndex> codeMap = fetchTranscripts(gradeQuery, mapToRecordIds(filteredBindings, userMap));

		for (final ItemBinding itemBinding : filteredBindings) {
			final String key = itemBinding.getKey();

			// Example: candidates at levels 1 and 3 give 3, so the secondaries of entries at
			// levels 1 and 2 are deactivated and level 3's is kept.
			int resultsLevel = -1;
			for (final Candidate result : questions.get(key)) {
				resultsLevel = Math.max(result.getResult().getLevel(), resultsLevel);

				if (currentFlag != 0) {
					break;
				}
			}

			final Map<String, Course> optionsMap = Maps.newHashMap();
			for (final OutcomeEntry outcomeTuple : resultsByKey.values()) {
				if (outcomeTuple.secondary != null) {
					// Only strictly lower levels are included; the entry at the user's own level
					// keeps its secondary enrollment.
					if (outcomeTuple.level < resultsLevel) {
						optionsMap.put(outcomeTuple.secondary.getCode(), outcomeTuple.secondary);
					}
				}

				if (currentFlag != 0) {
					break;
				}
			}

			final User userRecord = userMap.get(key);

			final TranscriptIndex transcriptIndex = codeMap.get(userRecord.getId());

			deactivateEntries(database, contextManager, userRecord, transcriptIndex, context, optionsMap);

			if (currentFlag != 0) {
				break;
			}
		}
	}

	/**
	 * Submits the specified entry for enrollment.
	 * @param database Database connection
	 * @param contextManager Context manager
	 * @param entry Outcome entry to submit
	 * @param bundle Message bundle
	 * @param complete Completion flag
	 * @param now Request date/time
	 * @param record User record
	 * @param context Signature context
	 */
	final void submitOutcome(final Connection database, final ContextManager contextManager, final OutcomeEntry entry, final ResourceBundle bundle, final boolean complete, final Timestamp now, final User record, final SignatureContext context, final boolean force) {
		// complete picks the course: primary for a certification request, secondary for
		// recertification, matching the request type that buildRequest sets.
		final Course option = complete? entry.primary: entry.secondary;

		final EligibilityFinder courseUtility = getProcessor(database, contextManager.getUserContext());
		// The active catalog entry for this course and user supplies the program id and code for
		// the request, and is then passed on to finalizeCertification.
		final CatalogEntry courseRecord = courseUtility.findActive(option, record, contextManager.getSettings().getDueDate(), contextManager.getNow());

		final RequestResult result = buildRequest(database, contextManager, bundle, record, courseRecord.getUniqueId(), courseRecord.getCode(), complete, ManagerResult.of(entry.level), force);

		// An unsuccessful request ends here with nothing recorded; only successful requests go on
		// to enrollment.
		if (!result.getOutcome().isSuccess()) {
			return;
		}

		finalizeCertification(database, contextManager, entry, bundle, complete, now, record, context, courseRecord, option);
	}

	/**
	 * Returns the courses processor for the specified database connection and memoizes the result.
	 * @param database Database connection
	 * @return Courses processor
	 */
	EligibilityFinder getProcessor(final Connection database, final UserContext userContext) {
		// The first call's connection and user context are kept. Later calls with other arguments
		// still get the cached instance.
		if (processorCache == null) {
			processorCache = new EligibilityFinder(database, userContext);
		}
		return processorCache;
	}

	/**
	 * Builds the request for processing completion of a course. The request is initialized with all extra data needed to
	 * perform the action.
	 * @param database Database connection
	 * @param contextManager Context manager
	 * @param bundle Message bundle
	 * @param userRecord User details
	 * @param competency Certification program identifier
	 * @param competencyCode Certification program code
	 * @param complete Completion flag
	 * @param decision Result of the request
	 * @return Results of the request
	 */
	RequestResult buildRequest(final Connection database, final ContextManager contextManager, final ResourceBundle bundle, final User userRecord, final String competency, final String competencyCode, final boolean complete, final ManagerResult decision, final boolean forceDueDate) {
		// The code list holds only the user's code. forceDueDate is passed to withOverride, and
		// complete chooses CERTIFICATION or RECERTIFICATION.
		return RequestRunner.run(new RequestBuilder()
				.withContext(contextManager)
				.withConnection(database)
				.withBundle(bundle)
				.withCodes(Lists.newArrayList(userRecord.getCode()))
				.withUser(userRecord)
				.withProgram(competency)
				.withCourse(competencyCode)
				.withActive(true)
				.withSource(ServiceSource.PORSCHE_ZPT_API)
				.withType(complete? RequirementType.CERTIFICATION: RequirementType.RECERTIFICATION)
				.withFlag(true)
				.withOverride(forceDueDate), decision);
	}

	/**
	 * Re-enrolls the user into the available certification program and records the outcome.
	 * @param database Database connection
	 * @param contextManager Context manager
	 * @param entry Outcome entry
	 * @param bundle Message bundle
	 * @param complete Course completion flag
	 * @param now Request date/time
	 * @param record User record
	 * @param context Signature context
	 * @param program Program entity
	 * @param option Course to enroll
	 */
	@SneakyThrows
	void finalizeCertification(final Connection database, final ContextManager contextManager, final OutcomeEntry entry, final ResourceBundle bundle, final boolean complete, final Timestamp now, final User record, final SignatureContext context, final CatalogEntry program,
			final Course option) {
		// Uses the memoized EligibilityFinder, so the instance that served findActive in
		// submitOutcome also serves findOne here.
		final EligibilityFinder certificationsQuery = getProcessor(database, contextManager.getUserContext());

		final MetricsHub monitor = contextManager.getMetrics();

		// When no available program is found, nothing is enrolled and no pair is recorded.
		final CatalogEntry available = certificationsQuery.findOne(contextManager, program.getUniqueId(), program.getCode(), record, RequirementType.CERT_OR_RECERT);
		final int expirationFlag = ReportLimits.nextFlag();
		if (available != null) {
			// The section is resolved from the chosen course for this user and program code. The
			// key set next points the module at the available program's id and code.
			final CourseModule2 courseModule = new CourseModule2(record, program, option.resolveSection(record, program.getCode(), database), contextManager.getOptions(), programName, now);

			courseModule.setKey(new CourseKey(available.getUniqueId(), available.getCode()));
			courseModule.setOperation(CourseOperation.CERT_EXPIRE_REENROLL);

			// Metric 13 is marked before every submission; the branches below mark 15, 16 or 17.
			monitor.mark(13);
			try {

				final boolean preAutoCommit = database.getAutoCommit();
				try {
					// Auto-commit is switched off only if it is on. The finally block restores the
					// value read above either way, so the commit or rollback below settles this
					// submission's work.
					if (database.getAutoCommit()) {
						database.setAutoCommit(false);
					}

					final EnrollmentOutcome outcome = contextManager.getCourseConfig(context).submitEnrollment(database, courseModule);

					// Cases fall through unless expirationFlag is non-zero. With a non-zero flag:
					// SUCCESSFUL commits and marks 15; REENROLL commits and marks 16; UNSUCCESSFUL
					// commits and records a failure pair when complete, else a success pair; any
					// other outcome rolls back and marks 17. With a zero flag, SUCCESSFUL runs
					// every branch in turn: three commits, marks 15 and 16, a failure pair if
					// complete, then a success pair, and a final rollback with mark 17.
					switch (outcome) {
						case SUCCESSFUL:
							database.commit();
							monitor.mark(15);

							if (expirationFlag != 0) {
								break;
							}
						case REENROLL:
							database.commit();
							monitor.mark(16);

							if (expirationFlag != 0) {
								break;
							}
						case UNSUCCESSFUL:
							database.commit();
							if (complete) {
								addFailurePair(record, entry);

								if (expirationFlag != 0) {
									break;
								}
							}
							addSuccessPair(record, entry);

							if (expirationFlag != 0) {
								break;
							}
						default:
							database.rollback();
							monitor.mark(17);
					}
				}
				finally {
					database.setAutoCommit(preAutoCommit);
				}
			}
			catch (final SQLException e) {
				// An SQLException from the submission, a commit or the rollback becomes a message,
				// after the finally block has restored auto-commit.
				addMessage(bundle, e);
			}
		}
	}

	/**
	 * Moves a user down a level. It deactivates their enrollments in the entries' primary courses,
	 * then submits the entry one level below the given one through its secondary course and
	 * registers that pair as pending. If no entry has that lower level, it submits the level-1
	 * entry through its primary course and registers a pending pair with no entry. Example: level
	 * 3 deactivates every primary and resubmits level 2's secondary.
	 */
	private void reissueCertificate(final Connection database, final ContextManager contextManager, final ResourceBundle bundle, final User record, final TranscriptIndex transcriptIndex, final int level, final Timestamp now, final SignatureContext context) {
		final Map<String, Course> optionsMap = Maps.newHashMap();

		final int currentFlag = ReportLimits.currentFlag();

		for (final OutcomeEntry entry : resultsByKey.values()) {
			if (entry.primary != null) {
				// With a zero flag, reissuing from level 1 keeps the level-1 primary out of the
				// deactivation set; it is the course the level-1 fallback below resubmits.
				if (level == 1 && entry.level == 1) {
					if (currentFlag == 0) {
						continue;
					}
				}
				optionsMap.put(entry.primary.getCode(), entry.primary);
			}

			if (currentFlag != 0) {
				break;
			}
		}

		deactivateEntries(database, contextManager, record, transcriptIndex, context, optionsMap);

		for (final OutcomeEntry entry : resultsByKey.values()) {
			// Only the first entry at level - 1 is used, and the method returns right after
			// submitting it.
			if (entry.level == level - 1) {
				submitOutcome(database, contextManager, entry, bundle, false, now, record, context, false);
				registerPending(record, entry);
				return;
			}

			if (currentFlag != 0) {
				break;
			}
		}

		for (final OutcomeEntry entry : resultsByKey.values()) {
			if (entry.level == 1) {
				submitOutcome(database, contextManager, entry, bundle, true, now, record, context, false);
				// The null entry marks the level-1 fallback, for which the report shows a bundle
				// text instead of an entry label.
				registerPending(record, null);
				if (currentFlag == 0) {
					return;
				}
			}

			if (currentFlag != 0) {
				break;
			}
		}
	}

	/**
	 * The code is used as a bundle key. ResourceBundle.getString throws MissingResourceException
	 * for an absent key, and nothing here catches it.
	 */
	private void addMessage(final ResourceBundle bundle, final String code) {
		messages.add(bundle.getString(code));
	}

	/**
	 * Logs the full exception, then looks up the exception's message as the bundle key for the
	 * stored text.
	 */
	private void addMessage(final ResourceBundle bundle, final Throwable exception) {
		LoggerFactory.getLogger().log(LogLevel.ERROR, exception.getMessage(), exception);
		addMessage(bundle, exception.getMessage());
	}

	private void addSuccessPair(final User record, final OutcomeEntry entry) {
		successPairs.add(Pair.of(record, entry));
	}

	private void addFailurePair(final User record, final OutcomeEntry entry) {
		failurePairs.add(Pair.of(record, entry));
	}

	private void registerPending(final User record, final OutcomeEntry entry) {
		pendingPairs.add(Pair.of(record, entry));
	}

	/**
	 * Creates the list on a user's first course; later courses are appended to the same list.
	 */
	private void addItem(final User record, final Course course) {
		List<Course> list = itemsByRecord.get(record);

		if (list == null) {
			list = Lists.newArrayList();
		}

		list.add(course);

		itemsByRecord.put(record, list);
	}

	/**
	 * Assembles the report in a fixed order: a messages field, then the failure, success and
	 * incomplete sections, all wrapped in one top-level field. Failure and success items show the
	 * user's rendered descriptor and the entry label. Each pending item also lists the courses
	 * deactivated for that user.
	 */
	private final JsonField buildResultReport(final UserContext userContext, final ResourceBundle bundle) {
		final ImmutableList.Builder<JsonField> sectionsList = ImmutableList.builder();

		// With a zero flag from nextFlag, only the first pending pair is rendered.
		final int currentFlag = ReportLimits.nextFlag();

		sectionsList.add(new JsonField(decryptString(-9626, 20086), StringUtils.join(messages, decryptString(-9603, -5917))));

		final List<JsonField> failureList = Lists.newArrayList();
		failurePairs.forEach((pair) -> {
            addFailureEntry(failureList, userContext, pair);
        });
		sectionsList.add(new JsonSection(decryptString(-9604, 14452), decryptString(-9604, 14452), QueryParams.ofIterable(failureList)));

		final List<JsonField> successList = Lists.newArrayList();
		successPairs.forEach((pair) -> {
            addSuccessEntry(successList, userContext, pair);
        });
		sectionsList.add(new JsonSection(decryptString(-9630, 25044), decryptString(-9630, 25044), QueryParams.ofIterable(successList)));

		final List<JsonField> incompleteList = Lists.newArrayList();
		for (final Pair<User, OutcomeEntry> pair : pendingPairs) {
			// A pending user with no deactivated courses still gets an item, with an empty course
			// list.
			final List<Course> itemsList = itemsByRecord.get(pair.first);
			final List<JsonField> itemFieldList = Lists.newArrayList();

			if (itemsList != null) {
				itemsList.forEach((item) -> {
                    addRecordEntry(itemFieldList, item);
                });
			}

			final JsonField itemField = new JsonSection(decryptString(-9606, 13465), decryptString(-9606, 13465), QueryParams.ofItems(
					new JsonField(decryptString(-9616, 31911), pair.first.getDescriptor().render(userContext.getLocale(), false)),
					new JsonField(decryptString(-9631, 22328), pair.second == null? bundle.getString(decryptString(-9605, -24871)): pair.second.label),
					new JsonSection(decryptString(-9601, 32155), decryptString(-9601, 32155), QueryParams.ofIterable(itemFieldList))));

			incompleteList.add(itemField);

			if (currentFlag == 0) {
				break;
			}
		}
		sectionsList.add(new JsonSection(decryptString(-9629, -14861), decryptString(-9629, -14861), QueryParams.ofIterable(incompleteList)));

		return new JsonField(decryptString(-9613, -284), QueryParams.ofIterable(sectionsList.build()));
	}

	private static void addRecordEntry(final List<JsonField> itemFieldList, final Course course) {
		// Renders the course under the number of its current section, with the course code as a
		// named value.
		itemFieldList.add(new JsonField(decryptString(-9612, 27880), QueryParams.ofNamed(course.findSection(course.getSectionId()).getNumber(), new NameValuePair(decryptString(-9607, 7841), course.getCode()))));
	}

	/**
	 * Same shape as addFailureEntry. Both read pair.second.label, so only pairs with a non-null
	 * entry can be passed, which finalizeCertification's pairs satisfy.
	 */
	private static void addSuccessEntry(final List<JsonField> successList, final UserContext userContext, final Pair<User, OutcomeEntry> pair) {
		successList.add(new JsonSection(decryptString(-9606, 13465), decryptString(-9606, 13465), QueryParams.ofItems(
				new JsonField(decryptString(-9616, 31911), pair.first.getDescriptor().render(userContext.getLocale(), false)),
				new JsonField(decryptString(-9614, 12869), pair.second.label)
		)));
	}

	private static void addFailureEntry(final List<JsonField> failureList, final UserContext userContext, final Pair<User, OutcomeEntry> pair) {
		failureList.add(new JsonSection(decryptString(-9606, 13465), decryptString(-9606, 13465), QueryParams.ofItems(
				new JsonField(decryptString(-9616, 31911), pair.first.getDescriptor().render(userContext.getLocale(), false)),
				new JsonField(decryptString(-9614, 12869), pair.second.label)
		)));
	}

	/**
	 * Returns true if the mapping contains an entry for the record configured in the item binding.
	 * @param questions Mapping of records to results
	 * @param itemBinding Item binding with record information
	 * @return True if there are any entries for the record
	 */
	private static boolean hasMultimapEntry(final Multimap<String, Candidate> questions, final ItemBinding itemBinding) {
		return questions.containsKey(itemBinding.getKey());
	}

	/**
	 * Returns true if the level of the newer entry is greater than or equal to the level of the older entry.
	 * @param olderTuple Older bookmark entry
	 * @param newerTuple Newer bookmark entry
	 * @return True if the level of the newer entry is greater than or equal to the level of the older entry
	 */
	private static boolean isNewerOrEqual(final Candidate olderTuple, final Candidate newerTuple) {
		return newerTuple.getResult().getLevel() >= olderTuple.getResult().getLevel();
	}

	/**
	 * Returns true if the required codes contain the person record and their entry has a primary outcome tuple.
	 * @param requiredCodes Required codes
	 * @param itemBinding Item binding with person record
	 * @return True if the codes match the person record
	 */
	private static boolean isPendingIn(final Set<String> requiredCodes, final ItemBinding itemBinding) {
		return itemBinding.getPrimary().isPresent() && requiredCodes.contains(itemBinding.getKey());
	}

	/**
	 * Registers the decision level of an outcome entry. Entries are indexed by the course codes.
	 * @param decisionMap Mapping with decisions to register
	 * @param outcomeEntry Outcome entry with computed decision
	 */
	private static void registerDecision(final Map<String, ManagerResult> decisionMap, final OutcomeEntry outcomeEntry) {
		// Expects a non-null secondary course. When two entries share a secondary code, the later
		// entry's level replaces the earlier one in the map.
		decisionMap.put(outcomeEntry.secondary.getCode(), ManagerResult.of(outcomeEntry.level));
	}

	/**
	 * Returns the ID for the provided binding using the record found through the user mapping.
	 * @param userMap User mapping
	 * @param itemBinding Item binding for user
	 * @return Identifier for the item binding's record
	 */
	private static String lookupRecordId(final Map<String, User> userMap, final ItemBinding itemBinding) {
		// Throws on the null user when the binding key is missing from the map.
		return userMap.get(itemBinding.getKey()).getId();
	}

	/**
	 * Returns a string from the static table. The first argument picks the slot, the second seeds
	 * two running keys, and the result is cached per slot. Example slot: -9608 is 0xFFFFDA78, and
	 * XOR with 0xFFFFDA73 leaves 0x0B, which is slot 11 of 22.
	 */
	private static String decryptString(final int key, final int titleId) {
		final int index = (key ^ 0xffffda73) & 0xFFFF;
		// Only the first call for a slot decodes; later calls return the cached value whatever
		// their second argument is.
		if (CertificationProcessor.decodedStrings[index] == null) {
			final char[] chars = CertificationProcessor.encodedStrings[index].toCharArray();
			int seed = 0;
			// The low byte of the slot's first character picks the seed from a fixed 256-case
			// table, with 255 falling to the default case.
			switch (chars[0] & 0xFF) {
				case 0: {
					seed = 73;
					break;
				}
				case 1: {
					seed = 220;
					break;
				}
				case 2: {
					seed = 173;
					break;
				}
				case 3: {
					seed = 46;
					break;
				}
				case 4: {
					seed = 186;
					break;
				}
				case 5: {
					seed = 147;
					break;
				}
				case 6: {
					seed = 211;
					break;
				}
				case 7: {
					seed = 83;
					break;
				}
				case 8: {
					seed = 90;
					break;
				}
				case 9: {
					seed = 39;
					break;
				}
				case 10: {
					seed = 129;
					break;
				}
				case 11: {
					seed = 25;
					break;
				}
				case 12: {
					seed = 63;
					break;
				}
				case 13: {
					seed = 23;
					break;
				}
				case 14: {
					seed = 225;
					break;
				}
				case 15: {
					seed = 10;
					break;
				}
				case 16: {
					seed = 111;
					break;
				}
				case 17: {
					seed = 216;
					break;
				}
				case 18: {
					seed = 34;
					break;
				}
				case 19: {
					seed = 80;
					break;
				}
				case 20: {
					seed = 81;
					break;
				}
				case 21: {
					seed = 122;
					break;
				}
				case 22: {
					seed = 191;
					break;
				}
				case 23: {
					seed = 61;
					break;
				}
				case 24: {
					seed = 157;
					break;
				}
				case 25: {
					seed = 29;
					break;
				}
				case 26: {
					seed = 232;
					break;
				}
				case 27: {
					seed = 250;
					break;
				}
				case 28: {
					seed = 0;
					break;
				}
				case 29: {
					seed = 96;
					break;
				}
				case 30: {
					seed = 174;
					break;
				}
				case 31: {
					seed = 78;
					break;
				}
				case 32: {
					seed = 246;
					break;
				}
				case 33: {
					seed = 84;
					break;
				}
				case 34: {
					seed = 8;
					break;
				}
				case 35: {
					seed = 153;
					break;
				}
				case 36: {
					seed = 235;
					break;
				}
				case 37: {
					seed = 177;
					break;
				}
				case 38: {
					seed = 116;
					break;
				}
				case 39: {
					seed = 196;
					break;
				}
				case 40: {
					seed = 37;
					break;
				}
				case 41: {
					seed = 108;
					break;
				}
				case 42: {
					seed = 221;
					break;
				}
				case 43: {
					seed = 229;
					break;
				}
				case 44: {
					seed = 151;
					break;
				}
				case 45: {
					seed = 240;
					break;
				}
				case 46: {
					seed = 149;
					break;
				}
				case 47: {
					seed = 82;
					break;
				}
				case 48: {
					seed = 17;
					break;
				}
				case 49: {
					seed = 217;
					break;
				}
				case 50: {
					seed = 167;
					break;
				}
				case 51: {
					seed = 145;
					break;
				}
				case 52: {
					seed = 121;
					break;
				}
				case 53: {
					seed = 130;
					break;
				}
				case 54: {
					seed = 255;
					break;
				}
				case 55: {
					seed = 158;
					break;
				}
				case 56: {
					seed = 68;
					break;
				}
				case 57: {
					seed = 234;
					break;
				}
				case 58: {
					seed = 35;
					break;
				}
				case 59: {
					seed = 112;
					break;
				}
				case 60: {
					seed = 105;
					break;
				}
				case 61: {
					seed = 154;
					break;
				}
				case 62: {
					seed = 24;
					break;
				}
				case 63: {
					seed = 182;
					break;
				}
				case 64: {
					seed = 230;
					break;
				}
				case 65: {
					seed = 245;
					break;
				}
				case 66: {
					seed = 67;
					break;
				}
				case 67: {
					seed = 164;
					break;
				}
				case 68: {
					seed = 88;
					break;
				}
				case 69: {
					seed = 71;
					break;
				}
				case 70: {
					seed = 183;
					break;
				}
				case 71: {
					seed = 52;
					break;
				}
				case 72: {
					seed = 192;
					break;
				}
				case 73: {
					seed = 74;
					break;
				}
				case 74: {
					seed = 141;
					break;
				}
				case 75: {
					seed = 120;
					break;
				}
				case 76: {
					seed = 252;
					break;
				}
				case 77: {
					seed = 139;
					break;
				}
				case 78: {
					seed = 44;
					break;
				}
				case 79: {
					seed = 14;
					break;
				}
				case 80: {
					seed = 178;
					break;
				}
				case 81: {
					seed = 206;
					break;
				}
				case 82: {
					seed = 110;
					break;
				}
				case 83: {
					seed = 194;
					break;
				}
				case 84: {
					seed = 41;
					break;
				}
				case 85: {
					seed = 126;
					break;
				}
				case 86: {
					seed = 193;
					break;
				}
				case 87: {
					seed = 86;
					break;
				}
				case 88: {
					seed = 124;
					break;
				}
				case 89: {
					seed = 7;
					break;
				}
				case 90: {
					seed = 190;
					break;
				}
				case 91: {
					seed = 168;
					break;
				}
				case 92: {
					seed = 136;
					break;
				}
				case 93: {
					seed = 19;
					break;
				}
				case 94: {
					seed = 233;
					break;
				}
				case 95: {
					seed = 51;
					break;
				}
				case 96: {
					seed = 12;
					break;
				}
				case 97: {
					seed = 54;
					break;
				}
				case 98: {
					seed = 200;
					break;
				}
				case 99: {
					seed = 47;
					break;
				}
				case 100: {
					seed = 209;
					break;
				}
				case 101: {
					seed = 48;
					break;
				}
				case 102: {
					seed = 142;
					break;
				}
				case 103: {
					seed = 165;
					break;
				}
				case 104: {
					seed = 188;
					break;
				}
				case 105: {
					seed = 208;
					break;
				}
				case 106: {
					seed = 199;
					break;
				}
				case 107: {
					seed = 127;
					break;
				}
				case 108: {
					seed = 210;
					break;
				}
				case 109: {
					seed = 146;
					break;
				}
				case 110: {
					seed = 92;
					break;
				}
				case 111: {
					seed = 59;
					break;
				}
				case 112: {
					seed = 65;
					break;
				}
				case 113: {
					seed = 45;
					break;
				}
				case 114: {
					seed = 143;
					break;
				}
				case 115: {
					seed = 212;
					break;
				}
				case 116: {
					seed = 40;
					break;
				}
				case 117: {
					seed = 185;
					break;
				}
				case 118: {
					seed = 57;
					break;
				}
				case 119: {
					seed = 226;
					break;
				}
				case 120: {
					seed = 28;
					break;
				}
				case 121: {
					seed = 75;
					break;
				}
				case 122: {
					seed = 176;
					break;
				}
				case 123: {
					seed = 113;
					break;
				}
				case 124: {
					seed = 228;
					break;
				}
				case 125: {
					seed = 254;
					break;
				}
				case 126: {
					seed = 159;
					break;
				}
				case 127: {
					seed = 21;
					break;
				}
				case 128: {
					seed = 247;
					break;
				}
				case 129: {
					seed = 251;
					break;
				}
				case 130: {
					seed = 42;
					break;
				}
				case 131: {
					seed = 134;
					break;
				}
				case 132: {
					seed = 140;
					break;
				}
				case 133: {
					seed = 103;
					break;
				}
				case 134: {
					seed = 97;
					break;
				}
				case 135: {
					seed = 253;
					break;
				}
				case 136: {
					seed = 4;
					break;
				}
				case 137: {
					seed = 171;
					break;
				}
				case 138: {
					seed = 155;
					break;
				}
				case 139: {
					seed = 117;
					break;
				}
				case 140: {
					seed = 244;
					break;
				}
				case 141: {
					seed = 187;
					break;
				}
				case 142: {
					seed = 101;
					break;
				}
				case 143: {
					seed = 87;
					break;
				}
				case 144: {
					seed = 222;
					break;
				}
				case 145: {
					seed = 204;
					break;
				}
				case 146: {
					seed = 58;
					break;
				}
				case 147: {
					seed = 237;
					break;
				}
				case 148: {
					seed = 49;
					break;
				}
				case 149: {
					seed = 179;
					break;
				}
				case 150: {
					seed = 218;
					break;
				}
				case 151: {
					seed = 38;
					break;
				}
				case 152: {
					seed = 16;
					break;
				}
				case 153: {
					seed = 3;
					break;
				}
				case 154: {
					seed = 5;
					break;
				}
				case 155: {
					seed = 138;
					break;
				}
				case 156: {
					seed = 62;
					break;
				}
				case 157: {
					seed = 241;
					break;
				}
				case 158: {
					seed = 95;
					break;
				}
				case 159: {
					seed = 9;
					break;
				}
				case 160: {
					seed = 77;
					break;
				}
				case 161: {
					seed = 66;
					break;
				}
				case 162: {
					seed = 94;
					break;
				}
				case 163: {
					seed = 135;
					break;
				}
				case 164: {
					seed = 107;
					break;
				}
				case 165: {
					seed = 56;
					break;
				}
				case 166: {
					seed = 18;
					break;
				}
				case 167: {
					seed = 170;
					break;
				}
				case 168: {
					seed = 26;
					break;
				}
				case 169: {
					seed = 123;
					break;
				}
				case 170: {
					seed = 69;
					break;
				}
				case 171: {
					seed = 137;
					break;
				}
				case 172: {
					seed = 231;
					break;
				}
				case 173: {
					seed = 175;
					break;
				}
				case 174: {
					seed = 150;
					break;
				}
				case 175: {
					seed = 214;
					break;
				}
				case 176: {
					seed = 15;
					break;
				}
				case 177: {
					seed = 236;
					break;
				}
				case 178: {
					seed = 11;
					break;
				}
				case 179: {
					seed = 223;
					break;
				}
				case 180: {
					seed = 152;
					break;
				}
				case 181: {
					seed = 197;
					break;
				}
				case 182: {
					seed = 22;
					break;
				}
				case 183: {
					seed = 2;
					break;
				}
				case 184: {
					seed = 118;
					break;
				}
				case 185: {
					seed = 20;
					break;
				}
				case 186: {
					seed = 172;
					break;
				}
				case 187: {
					seed = 205;
					break;
				}
				case 188: {
					seed = 166;
					break;
				}
				case 189: {
					seed = 70;
					break;
				}
				case 190: {
					seed = 106;
					break;
				}
				case 191: {
					seed = 224;
					break;
				}
				case 192: {
					seed = 98;
					break;
				}
				case 193: {
					seed = 144;
					break;
				}
				case 194: {
					seed = 1;
					break;
				}
				case 195: {
					seed = 202;
					break;
				}
				case 196: {
					seed = 64;
					break;
				}
				case 197: {
					seed = 85;
					break;
				}
				case 198: {
					seed = 31;
					break;
				}
				case 199: {
					seed = 181;
					break;
				}
				case 200: {
					seed = 50;
					break;
				}
				case 201: {
					seed = 184;
					break;
				}
				case 202: {
					seed = 6;
					break;
				}
				case 203: {
					seed = 201;
					break;
				}
				case 204: {
					seed = 243;
					break;
				}
				case 205: {
					seed = 128;
					break;
				}
				case 206: {
					seed = 55;
					break;
				}
				case 207: {
					seed = 91;
					break;
				}
				case 208: {
					seed = 156;
					break;
				}
				case 209: {
					seed = 79;
					break;
				}
				case 210: {
					seed = 242;
					break;
				}
				case 211: {
					seed = 13;
					break;
				}
				case 212: {
					seed = 161;
					break;
				}
				case 213: {
					seed = 198;
					break;
				}
				case 214: {
					seed = 30;
					break;
				}
				case 215: {
					seed = 227;
					break;
				}
				case 216: {
					seed = 160;
					break;
				}
				case 217: {
					seed = 239;
					break;
				}
				case 218: {
					seed = 132;
					break;
				}
				case 219: {
					seed = 27;
					break;
				}
				case 220: {
					seed = 60;
					break;
				}
				case 221: {
					seed = 213;
					break;
				}
				case 222: {
					seed = 207;
					break;
				}
				case 223: {
					seed = 248;
					break;
				}
				case 224: {
					seed = 180;
					break;
				}
				case 225: {
					seed = 133;
					break;
				}
				case 226: {
					seed = 219;
					break;
				}
				case 227: {
					seed = 53;
					break;
				}
				case 228: {
					seed = 33;
					break;
				}
				case 229: {
					seed = 215;
					break;
				}
				case 230: {
					seed = 131;
					break;
				}
				case 231: {
					seed = 89;
					break;
				}
				case 232: {
					seed = 109;
					break;
				}
				case 233: {
					seed = 76;
					break;
				}
				case 234: {
					seed = 114;
					break;
				}
				case 235: {
					seed = 99;
					break;
				}
				case 236: {
					seed = 102;
					break;
				}
				case 237: {
					seed = 36;
					break;
				}
				case 238: {
					seed = 163;
					break;
				}
				case 239: {
					seed = 203;
					break;
				}
				case 240: {
					seed = 100;
					break;
				}
				case 241: {
					seed = 104;
					break;
				}
				case 242: {
					seed = 115;
					break;
				}
				case 243: {
					seed = 119;
					break;
				}
				case 244: {
					seed = 32;
					break;
				}
				case 245: {
					seed = 43;
					break;
				}
				case 246: {
					seed = 189;
					break;
				}
				case 247: {
					seed = 169;
					break;
				}
				case 248: {
					seed = 195;
					break;
				}
				case 249: {
					seed = 162;
					break;
				}
				case 250: {
					seed = 148;
					break;
				}
				case 251: {
					seed = 72;
					break;
				}
				case 252: {
					seed = 249;
					break;
				}
				case 253: {
					seed = 93;
					break;
				}
				case 254: {
					seed = 125;
					break;
				}
				default: {
					seed = 238;
					break;
				}
			}
			final int n = seed;
			// keyA starts from the low byte of the second argument and keyB from the byte above
			// it; each has the seed subtracted and is wrapped into 0..255. Example: a low byte of
			// 182 with seed 200 gives -18, which wraps to 238.
			int keyA = (titleId & 0xFF) - n;
			if (keyA < 0) {
				keyA += 256;
			}
			int keyB = ((titleId & 0xFFFF) >>> 8) - n;
			if (keyB < 0) {
				keyB += 256;
			}
			// Even positions use keyA and odd positions keyB. After each character, its key is
			// rotated right by three within eight bits and mixed with the new character, so each
			// output depends on every earlier character of the same parity.
			for (int i = 0; i < chars.length; ++i) {
				if (i % 2 == 0) {
					chars[i] ^= (char)keyA;
					keyA = ((keyA >>> 3 | keyA << 5) ^ chars[i]) & 0xFF;
				}
				else {
					chars[i] ^= (char)keyB;
					keyB = ((keyB >>> 3 | keyB << 5) ^ chars[i]) & 0xFF;
				}
			}
			// Interned, so repeated requests for a slot return one shared instance.
			CertificationProcessor.decodedStrings[index] = new String(chars).intern();
		}
		return CertificationProcessor.decodedStrings[index];
	}

	static {
		// Decodes the encrypted string table: two data blocks of length-prefixed parts
		final String[] strings = new String[22];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// The first block starts with part length 23 and key 21. Each later part's length is read
		// from the character right after the previous part.
		int partLength = 23;
		int position = -1;
		int xorKey = 21;
		boolean lastBlock = false;
		while (true) {
			position++;
			// position is incremented at the top of each pass, so it steps over the length
			// character before the next part is cut.
			final char[] chars = data.substring(position, position + partLength).toCharArray();
			int i = 0;
			do {
				final int mask;
				// Each character is XORed with xorKey combined with one of seven masks, chosen by
				// its index in the part modulo 7.
				switch (i % 7) {
					case 0: {
						mask = 116;
						break;
					}
					case 1: {
						mask = 244;
						break;
					}
					case 2: {
						mask = 212;
						break;
					}
					case 3: {
						mask = 27;
						break;
					}
					case 4: {
						mask = 132;
						break;
					}
					case 5: {
						mask = 175;
						break;
					}
					default: {
						mask = 164;
						break;
					}
				}
				chars[i] = (char)(chars[i] ^ (xorKey ^ mask));
				i++;
			} while (i < chars.length);
			strings[count++] = new String(chars).intern();
			position += partLength;
			// When a block is used up, the second one is loaded with part length 48 and key 106;
			// once that block is used up, the loop exits.
			if (position < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			partLength = 48;
			position = -1;
			xorKey = 106;
			lastBlock = true;
		}
		// The cache gets the same 22 slots as the table, so decryptString can index both with one
		// slot number.
		encodedStrings = strings;
		decodedStrings = new String[22];
	}
}
