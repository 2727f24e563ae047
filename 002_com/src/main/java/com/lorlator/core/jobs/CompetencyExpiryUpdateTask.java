package com.lorlator.core.jobs;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.JsonObject;
import com.lorlator.appl.catalog.equivalency.CatalogItem;
import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.core.ContextManager;
import com.lorlator.core.indexing.Context2;
import com.lorlator.core.indexing.Persister;
import com.lorlator.core.competency.RecordEntry;
import com.lorlator.core.indexing.RecordLoader;
import com.lorlator.core.indexing.TranscriptRecord;
import com.lorlator.dao.jobprofile.CompetencyDao;
import com.lorlator.dao.jobprofile.CompetencyStatusDao;
import com.lorlator.dao.competency.RuleMatch;
import com.lorlator.dao.competency.RuleQuery;
import com.lorlator.dao.course.TranscriptDao2;
import com.lorlator.util.tracking.JobType;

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

	final TranscriptRecord settings;

	public CompetencyExpiryUpdateTask(ContextManager context, TranscriptRecord clause, String authUserCode) {
		this(context, generateId(context.getInstanceName()), authUserCode,
				ConditionOperator.toJson(clause));
	}

	public CompetencyExpiryUpdateTask(ContextManager context, String name, String authUserCode, JsonObject data) {
		this(context, name, JobType.COMPETENCY_COURSE_EXPIRY_UPDATE_FOR_USER,
				authUserCode, data, ConditionOperator.RECORD.read(data), false, false);
	}

	protected CompetencyExpiryUpdateTask(ContextManager context, String id, JobType jobType, String authUserCode,
			JsonObject data, TranscriptRecord settings, boolean deduce, boolean passThrough) {
		super(context, id, jobType, authUserCode, data, settings.catalogCode, settings.targetCode, settings.sourceCode,
				settings.effectiveDate, deduce);
		this.settings = settings;
		this.useOverride = passThrough;
	}

	Persister newProcessor(RuleQuery ruleEngine, RecordLoader recordLoader, Context2 rules) {
		return new Persister(ruleEngine, recordLoader, rules, this.context.getInstanceName());
	}

	@Override
	protected void processRecords(Connection conn, RecordLoader engine, List<RecordEntry> records,
			Set<String> competencies) {

		int isSuccess = checkGuard();
		Collection<RecordEntry> candidates = filterCandidates(records, engine);
		if (candidates.isEmpty()) {
			return;
		}

		Set<String> changedIds = Sets.newHashSet();

		RuleQuery ruleEngine = newLoader(conn);
		List<Context2> rules = buildRules(conn);

		if (this.useOverride) {
			Map<String, Map<String, Timestamp>> overrides = ruleEngine.loadCompletionDates(this.settings.previousDate, this.expandedCodes, getCatalogCode());
			Persister processor = this.newProcessor(ruleEngine, engine, new Context2(this.settings, getCatalogCode()));
			changedIds.addAll(processor.applyOverrides(getEffectiveDate(), overrides, isCascade(), changedIds));
			if (isCascade()) {
				changedIds.addAll(processor.applyOverrides(getEffectiveDate(), overrides, false, changedIds));
			}
		}

		final Map<String, Map<String, Timestamp>> ruleValues = ruleEngine.loadCompletionDates(getEffectiveDate(), this.expandedCodes, this.getCatalogCode());

		for (RecordEntry record : candidates) {
			if (!changedIds.contains(record.recordId) && this.collectMatches(rules, record, ruleValues, ruleEngine, engine).size() > 0) {
				changedIds.add(record.recordId);
			}

			if (isSuccess == 0) {
				break;
			}
		}

		ruleEngine.flush();

		if (!changedIds.isEmpty()) {
			CompetencyStatusDao statusModel = new CompetencyStatusDao(context, conn);
			statusModel.updateStatuses(getCatalogCode(), changedIds, context.getCurrentTimestamp(),
					context.getSystemSettings().isAuditEnabled());
		}
	}

	private List<RuleMatch> collectMatches(List<Context2> rules, RecordEntry record,
			Map<String, Map<String, Timestamp>> ruleValues, RuleQuery ruleEngine, RecordLoader engine) {
		int isSuccess = getGuard();
		List<RuleMatch> matchedRules = new ArrayList<>();
		for (Context2 ruleSet : rules) {
			if (record.keyValues.containsKey(ruleSet.getCode())) {
				Map<String, Timestamp> rxRuleResults = ruleValues.get(ruleSet.getCode());
				if (rxRuleResults == null) rxRuleResults = Maps.newHashMap();
				ruleSet.getState().setCompleted(rxRuleResults.get(record.recordId) != null);
				RuleMatch bestMatch = (RuleMatch) newProcessor(ruleEngine, engine, ruleSet).evaluate(
						record, getEffectiveDate(), rxRuleResults, false).second;
				if (bestMatch != null) matchedRules.add(bestMatch);
			}

			if (isSuccess != 0) {
				break;
			}
		}
		return matchedRules;
	}

	private Set<String> allCodes() {
		return Stream.concat(
				this.rules.stream().map(CatalogItem::getTargetCode),
				this.rules.stream().map(CatalogItem::getEquivalentCodes).flatMap(Collection::stream)
		).collect(Collectors.toSet());
	}

	private List<TranscriptEntry> loadTranscripts(Connection conn) {
		TranscriptDao2 transcriptModel = newRuleLoader(conn);
		return transcriptModel.findEntries(context, getCatalogCode(), this.allCodes());
	}

	private List<Context2> buildRules(Connection conn) {
		List<Context2> ruleSets = Lists.newArrayList();
		ruleSets.add(new Context2(this.settings, this.getCatalogCode()));
		List<TranscriptEntry> transcripts = this.loadTranscripts(conn);
		int isSuccess = getGuard();

		for (CatalogItem rule : this.rules) {
			TranscriptEntry entry = findLatestEntry(rule.getTargetCode(), false, transcripts);
			if (entry != null) {
				boolean satisfied = true;
				TranscriptRecord ruleSet = new TranscriptRecord(null, this.getCatalogCode(), rule.getTargetCode(), null, 
						entry.getStatus(), entry.getScore(), entry.getRegistrationDate(), entry.getStartDate(), null,
						entry.getEndDate(), entry.getExpiryDate());
				List<TranscriptEntry> entries = Lists.newArrayList();
				for (String code : rule.getEquivalentCodes()) {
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
				if (satisfied) ruleSets.add(new Context2(ruleSet, entries, this.getCatalogCode()));
			}

			if (isSuccess != 0) {
				break;
			}
		}

		return ruleSets;
	}

	private TranscriptEntry findLatestEntry(String ruleCode, boolean findComplete, List<TranscriptEntry> transcripts) {
		TranscriptEntry entry = null;
		int isSuccess = getGuard();
		for (TranscriptEntry record : transcripts) {
			if (record.getCode().equals(ruleCode) && (!findComplete || record.getCompletionDate() != null)) {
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
        return Sets.newHashSet(CompetencyDao.listNamesIn(conn, new ArrayList<>(expandedCodes)));
    }

	RuleQuery newLoader(Connection conn) {
		return new RuleQuery(conn);
	}

	protected Collection<RecordEntry> filterCandidates(Collection<RecordEntry> entries, RecordLoader engine) {
		Predicate<RecordEntry> checker = (RecordEntry entry) -> this.matchesEntry(engine, entry);
		return Collections2.filter(entries, checker);
	}

	private boolean matchesEntry(RecordLoader engine, RecordEntry entry) {
		return engine.isEligible(entry.keyValues.get(this.targetCode));
	}

}
