/*
 * Recomputes competency grants for records tied to a course; it is used alone for expiry updates
 * and as the base of the completion task. For each catalog code chosen by CompetencyTask.execute,
 * processRecords filters candidate records. It builds transcript groups from the stored settings
 * plus the equivalence rules held in rules. It matches each record against those groups using
 * grant times loaded for expandedCodes, then applies the changed record ids through
 * ApplicationDao. When useOverride is set, a match pass using grant times as of the settings' end
 * time runs first.
 */
package com.lorlator.core.jobs;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.JsonObject;
import com.lorlator.appl.catalog.model2.Order;
import com.lorlator.appl.transcript.TranscriptItem;
import com.lorlator.core.ContextManager;
import com.lorlator.core.competency.ExpiryMapper;
import com.lorlator.core.maintenance.TranscriptGroup;
import com.lorlator.core.maintenance.CompetencyMatcher;
import com.lorlator.core.maintenance.EnrollmentRecord;
import com.lorlator.core.maintenance.EnrollmentService;
import com.lorlator.core.maintenance.TranscriptRecord;
import com.lorlator.dao.competency.SettingsQueries;
import com.lorlator.dao.competency.ApplicationDao;
import com.lorlator.dao.competency.CompetencyMatch;
import com.lorlator.dao.competency.GrantQueryDao;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.util.cache.PreloadType;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CompetencyExpiryUpdateTask extends CompetencyTask {

	/**
	 * Transcript settings from the job data; its user, course, secondary id and start time fill
	 * the base fields, and its end time bounds the override grant lookup.
	 */
	final TranscriptRecord settings;

	public CompetencyExpiryUpdateTask(ContextManager context, TranscriptRecord clause, String authUserCode) {
		this(context, keyFor(context.getSite()), authUserCode,
				ExpiryMapper.toJson(clause));
	}

	public CompetencyExpiryUpdateTask(ContextManager context, String name, String authUserCode, JsonObject data) {
		this(context, name, PreloadType.COMPETENCY_COURSE_EXPIRY_UPDATE_FOR_USER,
				authUserCode, data, ExpiryMapper.Record.read(data), false, false);
	}

	protected CompetencyExpiryUpdateTask(ContextManager context, String id, PreloadType jobType, String authUserCode,
			JsonObject data, TranscriptRecord settings, boolean deduce, boolean passThrough) {
		// settings must not be null, since its fields are read directly here.
		super(context, id, jobType, authUserCode, data, settings.userId, settings.courseId, settings.secondaryId,
				settings.startTime, deduce);
		this.settings = settings;
		// Assigned after super so it replaces the false the base constructor sets.
		this.useOverride = passThrough;
	}

	/**
	 * Package-private factory; one matcher is created per transcript group.
	 */
	CompetencyMatcher newProcessor(GrantQueryDao ruleEngine, EnrollmentService recordLoader, TranscriptGroup rules) {
		return new CompetencyMatcher(ruleEngine, recordLoader, rules, this.context.getSite());
	}

	@Override
	protected void processRecords(Connection conn, EnrollmentService engine, List<EnrollmentRecord> records,
			Set<String> competencies) {

		// checkGuard gives 22 while the shared guard is 0, so the candidate loop visits every
		// record; with a nonzero guard it gives 0 and the loop stops after the first.
		int isSuccess = checkGuard();
		// An empty candidate set skips loading rules and grant times altogether.
		Collection<EnrollmentRecord> candidates = filterCandidates(records, engine);
		if (candidates.isEmpty()) {
			return;
		}

		// Ids of records with a change, shared by the override passes and the loop below, which
		// skips any id already present.
		Set<String> changedIds = Sets.newHashSet();

		GrantQueryDao ruleEngine = newLoader(conn);
		List<TranscriptGroup> rules = buildRules(conn);

		if (this.useOverride) {
			Map<String, Map<String, Timestamp>> overrides = ruleEngine.loadGrantTimes(this.settings.endTime, this.expandedCodes, getCatalogCode());
			CompetencyMatcher processor = this.newProcessor(ruleEngine, engine, new TranscriptGroup(this.settings, getCatalogCode()));
			changedIds.addAll(processor.matchAll(getEffectiveDate(), overrides, isCascade(), changedIds));
			if (isCascade()) {
				// With cascade on, a second pass runs with the cascade flag false and adds its ids
				// too.
				changedIds.addAll(processor.matchAll(getEffectiveDate(), overrides, false, changedIds));
			}
		}

		// Grant times as of the effective date, keyed by course id and then record id, which is
		// how collectMatches reads them.
		final Map<String, Map<String, Timestamp>> ruleValues = ruleEngine.loadGrantTimes(getEffectiveDate(), this.expandedCodes, this.getCatalogCode());

		for (EnrollmentRecord record : candidates) {
			// A record counts as changed when at least one transcript group yields a best match.
			if (!changedIds.contains(record.recordId) && this.collectMatches(rules, record, ruleValues, ruleEngine, engine).size() > 0) {
				changedIds.add(record.recordId);
			}

			if (isSuccess == 0) {
				break;
			}
		}

		ruleEngine.flush();

		// No status update when nothing changed; otherwise every changed id is applied for the
		// current catalog code in the system language.
		if (!changedIds.isEmpty()) {
			ApplicationDao statusModel = new ApplicationDao(context, conn);
			statusModel.apply(getCatalogCode(), changedIds, context.getActorId(),
					context.getSystemSettings().getLanguage());
		}
	}

	private List<CompetencyMatch> collectMatches(List<TranscriptGroup> rules, EnrollmentRecord record,
			Map<String, Map<String, Timestamp>> ruleValues, GrantQueryDao ruleEngine, EnrollmentService engine) {
		// Uses the raw guard: when it is 0 every group is checked, otherwise only the first.
		int isSuccess = getGuard();
		List<CompetencyMatch> matchedRules = new ArrayList<>();
		for (TranscriptGroup ruleSet : rules) {
			// Only groups whose course appears among the record's entries are matched; a course
			// missing from ruleValues becomes an empty map, so the group's granted flag is false.
			if (record.entries.containsKey(ruleSet.getCourseId())) {
				Map<String, Timestamp> rxRuleResults = ruleValues.get(ruleSet.getCourseId());
				if (rxRuleResults == null) rxRuleResults = Maps.newHashMap();
				ruleSet.getState().setGranted(rxRuleResults.get(record.recordId) != null);
				CompetencyMatch bestMatch = newProcessor(ruleEngine, engine, ruleSet).match(
						record, getEffectiveDate(), rxRuleResults, false).second;
				if (bestMatch != null) matchedRules.add(bestMatch);
			}

			if (isSuccess != 0) {
				break;
			}
		}
		return matchedRules;
	}

	/**
	 * Union of each rule's customer code and all of its line item codes; duplicates collapse in
	 * the set.
	 */
	private Set<String> allCodes() {
		return Stream.concat(
				this.rules.stream().map(Order::getCustomerCode),
				this.rules.stream().map(Order::getLineItems).flatMap(Collection::stream)
		).collect(Collectors.toSet());
	}

	private List<TranscriptItem> loadTranscripts(Connection conn) {
		ApprovalDao transcriptModel = newRuleLoader(conn);
		// Transcripts of the current catalog code, limited to those codes.
		return transcriptModel.findTranscripts(context, getCatalogCode(), this.allCodes());
	}

	private List<TranscriptGroup> buildRules(Connection conn) {
		List<TranscriptGroup> ruleSets = Lists.newArrayList();
		// The group built from the stored settings always comes first, even when no rule is
		// satisfied.
		ruleSets.add(new TranscriptGroup(this.settings, this.getCatalogCode()));
		List<TranscriptItem> transcripts = this.loadTranscripts(conn);
		int isSuccess = getGuard();

		for (Order rule : this.rules) {
			// A rule counts only when its own code has a transcript entry; the last matching entry
			// in list order supplies status, dates and score.
			TranscriptItem entry = findLatestEntry(rule.getCustomerCode(), false, transcripts);
			if (entry != null) {
				boolean satisfied = true;
				TranscriptRecord ruleSet = new TranscriptRecord(null, this.getCatalogCode(), rule.getCustomerCode(), null, 
						entry.getStatus().intValue(), entry.getStartDate(), entry.getEndDate(), entry.getScore(), null,
						entry.getCompletionStatus(), entry.getExpiryDate());
				List<TranscriptItem> entries = Lists.newArrayList();
				for (String code : rule.getLineItems()) {
					// Each line item needs a completed entry, and a missing one marks the rule
					// unsatisfied; with a guard of 0 every line item is checked, otherwise only
					// the first.
					entry = this.findLatestEntry(code, true, transcripts);
					if (entry == null) {
						satisfied = false;
						if (isSuccess == 0) continue;
					}
					entries.add(entry);
					if (isSuccess != 0) {
						break;
					}
				}
				// An unsatisfied rule adds no group.
				if (satisfied) ruleSets.add(new TranscriptGroup(ruleSet, entries, this.getCatalogCode()));
			}

			if (isSuccess != 0) {
				break;
			}
		}

		return ruleSets;
	}

	/**
	 * Returns the last record in list order whose course id equals ruleCode and, when findComplete
	 * is set, has a completion date; null if none. With a nonzero guard only the first record is
	 * examined.
	 */
	private TranscriptItem findLatestEntry(String ruleCode, boolean findComplete, List<TranscriptItem> transcripts) {
		TranscriptItem entry = null;
		int isSuccess = getGuard();
		for (TranscriptItem record : transcripts) {
			if (record.getCourseId().equals(ruleCode) && (!findComplete || record.getCompletionDate() != null)) {
				entry = record;
			}
			if (isSuccess != 0) {
				break;
			}
		}
		return entry;
	}

	@Override
    protected Set<String> fetchCodes(Connection conn) {
        // Competency codes defined within the expanded codes, as rebuilt by refreshCodes for the
        // current catalog code.
        return Sets.newHashSet(SettingsQueries.listCompetencyCodesIn(conn, new ArrayList<>(expandedCodes)));
    }

	GrantQueryDao newLoader(Connection conn) {
		return new GrantQueryDao(conn);
	}

	/**
	 * Keeps records whose entry for the target course the engine reports as active;
	 * Collections2.filter returns a live view over the input, not a copy.
	 */
	protected Collection<EnrollmentRecord> filterCandidates(Collection<EnrollmentRecord> entries, EnrollmentService engine) {
		Predicate<EnrollmentRecord> checker = (EnrollmentRecord entry) -> this.matchesEntry(engine, entry);
		return Collections2.filter(entries, checker);
	}

	private boolean matchesEntry(EnrollmentService engine, EnrollmentRecord entry) {
		return engine.isActive(entry.entries.get(this.targetCode));
	}

}
