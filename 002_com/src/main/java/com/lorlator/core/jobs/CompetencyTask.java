/*
 * Base for competency background tasks that walk a set of codes and process enrollment records for
 * each. execute loads the code set once and makes each code the current catalogCode in turn. For
 * each, it rebuilds expandedCodes from the target code and, when the catalog reader has entries,
 * related equivalence-rule courses. It then fetches competencies through the subclass, loads
 * records, hands them to processRecords, and clears caches at the end. applyRules is the shared
 * per-record evaluation ending in the onEntry hook. A static guard, accessed through setGuard,
 * getGuard and checkGuard, decides whether several loops here and in subclasses stop after one
 * pass.
 */
package com.lorlator.core.jobs;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.gson.JsonObject;
import com.lorlator.objects.ObjectType;
import com.lorlator.appl.catalog.model2.Order;
import com.lorlator.core.ContextManager;
import com.lorlator.core.competency.EquivalenceFilter;
import com.lorlator.core.competency.OrderCourseMapper;
import com.lorlator.core.maintenance.EnrollmentRecord;
import com.lorlator.core.maintenance.EnrollmentService;
import com.lorlator.core.maintenance.EntryValue;
import com.lorlator.core.maintenance.RecordUpdater;
import com.lorlator.dao.appl.catalog.cache.CacheUtils;
import com.lorlator.dao.appl.terms.AcceptedTermsDao;
import com.lorlator.dao.competency.GrantQueryDao;
import com.lorlator.dao.competency.CourseLookup;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.util.CollectionHelper;
import com.lorlator.util.cache.AbstractTask;
import com.lorlator.util.cache.PreloadType;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public abstract class CompetencyTask extends AbstractTask {
    /**
     * Not final: execute overwrites it with each code in turn, so the getters return the code
     * being processed.
     */
    protected String catalogCode;
    protected final String targetCode;
    protected final String sourceCode;
    private final Timestamp effectiveDate;
    protected final ContextManager context;
    private final boolean cascade;
    /**
     * Filled on the first loadCodes call and reused afterwards.
     */
    private Set<String> cachedCodes;
    /**
     * Equivalence rules found by loadRelatedCodes for the current code; reset to empty on each
     * call.
     */
    protected List<Order> rules;
    /**
     * Working set rebuilt by refreshCodes for each code: the target code plus, with cascade,
     * related course ids.
     */
    protected Set<String> expandedCodes = Sets.newHashSet();
    /**
     * Set to false by this constructor; CompetencyExpiryUpdateTask replaces it after this
     * constructor returns.
     */
    protected boolean useOverride;
    

    // guard value consulted by the loop exits of the tasks in this package
    private static int initState = 0;
    static {
    	// initState is already 0 here, so checkGuard returns 22 and the guard stays 0 until
    	// setGuard is called.
    	if (checkGuard() == 0) {
			setGuard(112);
		}
    }

    public CompetencyTask(ContextManager context, String name, PreloadType type, String authUserCode, JsonObject json,
			String catalogCode, String targetCode, String sourceCode, Timestamp effectiveDate, boolean cascade) {
		super(name, type, authUserCode, json, true);
		this.useOverride = false;
		this.rules = Lists.newArrayList();
		this.context = context;
		this.catalogCode = catalogCode;
		this.targetCode = targetCode;
		this.sourceCode = sourceCode;
		this.effectiveDate = effectiveDate;
		this.cascade = cascade;
	}

    @Override
    public void execute(Connection conn)  {
		int isSuccess = checkGuard();
    	if ((catalogCode == null) || (targetCode == null) ) {
			return;
    	}

		// This local cascade comes from whether the catalog reader has any entries, not from the
		// cascade field.
		boolean cascade = newCatalogReader(conn).count() > 0;

		// Codes come from the initial catalogCode; later iterations change catalogCode but reuse
		// the cached set.
		Set<String> codes = loadCodes(conn);
		for (String code : codes) {
			catalogCode = code;
			refreshCodes(conn, cascade);
			Set<String> competencies = fetchCodes(conn);
			// Codes with no competencies are skipped while the guard check is nonzero; otherwise
			// processing runs even for an empty set and the loop ends after it.
			if (CollectionUtils.isEmpty(competencies) && isSuccess != 0) {
				continue;
			}
			EnrollmentService engine  = newEngine(conn);
			processRecords(conn, engine, findRecords(engine, competencies), competencies);
			if (isSuccess == 0) {
				break;
			}
		}
		
		// Reached after the loop whether it finished or broke, but not after the early return
		// above.
		this.context.clearCaches();
	}
    
    protected abstract void processRecords(Connection conn, EnrollmentService loader, List<EnrollmentRecord> records, 
    		Set<String> competencies);		

    /**
     * Current time from the context, used by applyRules as the evaluation time.
     */
    public long getProcessingTime() {
		return this.context.currentTimeMillis();
	}
    
    protected Set<String> loadCodes(Connection conn) {
        if (this.cachedCodes == null) {
            AcceptedTermsDao accessModel = new AcceptedTermsDao(conn);
            // Copied into an immutable set so later changes to catalogCode do not alter the codes
            // being iterated.
            this.cachedCodes = ImmutableSet.copyOf(accessModel.findIds(getCatalogCode(), true));
        }

        return this.cachedCodes;
    }


    private Set<String> collectCodes(List<EnrollmentRecord> records) {
		// keysOf returns a raw Set, so the cast is unchecked; the result holds every entry key
		// across all records.
		return (Set) records.stream()
				.map(CompetencyTask::keysOf)
				.flatMap(Collection::stream)
				.collect(Collectors.toSet());
	}
	
	protected void applyRules(Connection conn, EnrollmentService engine, List<EnrollmentRecord> records, GrantQueryDao ruleEngine, Set<String> competencies) {
		// Holds only the current catalog code, used to load rule lookups for it.
		Set<String> catalogCodes = Sets.newHashSet(getCatalogCode());
		int isSuccess = checkGuard();
		RecordUpdater updater = newUpdater(conn).withBatchMode(true);
		if (records.isEmpty()) {
			return;
		}
		// Lookups keyed by catalog code; the current code's value feeds each record's entry map.
		Map<String, CourseLookup> initialRuleValues = ruleEngine.loadLookups(Sets.newHashSet(), catalogCodes);
		List parsedRules = engine.loadEntries(getCatalogCode(), collectCodes(records));
		for (EnrollmentRecord entry : records) {
			// Per record: build its entry map, apply it, evaluate a summary at the processing
			// time, then pass the summary to onEntry; each step uses the result of the one before.
			Map<String, EntryValue> ruleOutcome = engine.buildEntryMap(entry, getCatalogCode(), parsedRules,
					initialRuleValues.get(getCatalogCode()));
			engine.applyEntries(entry, ruleOutcome, false, initialRuleValues);
			Map<String, EntryValue> summary = engine.evaluate(entry, getProcessingTime(), ruleOutcome,
					initialRuleValues, true, false);
			onEntry(engine, updater, entry, summary, conn);
			// With a nonzero guard isSuccess is 0, so only the first record is processed.
			if (isSuccess == 0) {
				break;
			}
		}
	}
    
	protected void onEntry(EnrollmentService loader, RecordUpdater updater, EnrollmentRecord entry, Map<String, EntryValue> summary, Connection conn) {
		// hook for subclasses to perform additional processing per entry
	}
	
	/**
	 * Returns the competency codes to process for the current catalog code.
	 */
	protected abstract Set<String> fetchCodes(Connection conn);
	
	EnrollmentService newEngine(Connection connection) {
		return new EnrollmentService(this.context, connection, context.getSite(), LoggerFactory.getLogger());
	}
	
	List<EnrollmentRecord> findRecords(EnrollmentService engine, Set<String> competencies) {
		return engine.loadRecords(competencies);
	}
	
	protected String getCatalogCode() {
		return catalogCode;
	}

	protected String getTargetCode() {
		return targetCode;
	}

	protected String getSourceCode() {
		return sourceCode;
	}

	protected Timestamp getEffectiveDate() {
		return effectiveDate;
	}

	protected ContextManager getContext() {
		return context;
	}

	protected boolean isCascade() {
		return cascade;
	}

	RecordUpdater newUpdater(Connection connection) {
		return new RecordUpdater(context, connection);
	}
	
	/**
	 * Returns course ids of catalog entries for the target course that pass the equivalence filter
	 * against permitted rule targets of the current code; returns an empty set, with rules
	 * cleared, when there are no entries.
	 */
	protected Set<String> loadRelatedCodes(Connection conn) {
		this.rules = Lists.newArrayList();
		CacheUtils catalogModel = newCatalogReader(conn);
		List catalogEntries = catalogModel.findByCourse(getTargetCode());
		if (catalogEntries.isEmpty()) {
			return Collections.emptySet();
		}
		Set<String> targetIds = context.getPermittedObjects(this.catalogCode, conn).getIds(ObjectType.EQUIVALENCY_RULE_TARGET_INCLUDE_INACTIVE);
		this.rules = CollectionHelper.filter(catalogEntries, new EquivalenceFilter(this, targetIds));
		return new HashSet<>(Lists.transform(this.rules, new OrderCourseMapper(this)));
	}

	ApprovalDao newRuleLoader(Connection conn) {
		return new ApprovalDao(conn);
	}

	CacheUtils newCatalogReader(Connection conn) {
		return new CacheUtils(context, conn);
	}

	protected void refreshCodes(Connection conn, boolean findCascade) {
		// Cleared first so codes from the previous catalog code do not carry over.
		expandedCodes.clear();
		expandedCodes.add(getTargetCode());
		if (findCascade) {
			expandedCodes.addAll(loadRelatedCodes(conn));
		}
	}

	private static Set keysOf(EnrollmentRecord entry) { return entry.entries.keySet(); }

	public static void setGuard(int state) {
		  CompetencyTask.initState = state;
	}

	public static int getGuard() {
	  	return CompetencyTask.initState;
	}

	public static int checkGuard() {
		// Maps the guard to a loop flag: a guard of 0 gives 22, any other value gives 0.
		return getGuard() == 0 ? 22 : 0;
	}

}
