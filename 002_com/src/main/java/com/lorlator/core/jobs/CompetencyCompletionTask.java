/*
 * Extends the expiry update flow with a per-user completion pass. Construction reads transcript
 * settings and a flag from JSON. The site's include-all setting becomes the cascade flag, and the
 * stored flag becomes useOverride, which also sets recordActivity and recordDetails. execute
 * gathers related course ids into enrolledCodes before the inherited pass, so refreshCodes can add
 * them. It then applies rules through onEntry for each record and writes completions directly when
 * recordActivity is false.
 */
package com.lorlator.core.jobs;

import com.google.gson.JsonObject;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.competency.CompletionMapper;
import com.lorlator.core.maintenance.CompletionDao;
import com.lorlator.core.maintenance.EnrollmentRecord;
import com.lorlator.core.maintenance.EnrollmentService;
import com.lorlator.core.maintenance.EntryValue;
import com.lorlator.core.maintenance.TranscriptRecord;
import com.lorlator.core.maintenance.RecordUpdater;
import com.lorlator.dao.competency.ApplicationDao;
import com.lorlator.dao.competency.GrantQueryDao;
import com.lorlator.util.cache.PreloadType;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompetencyCompletionTask extends CompetencyExpiryUpdateTask {
	final boolean recordActivity;
	final boolean recordDetails;
    Set<String> enrolledCodes;

	public CompetencyCompletionTask(ContextManager context, TranscriptRecord settings, String authUserCode, boolean deduce) {
		this(context, keyFor(context.getSite()), authUserCode,
			 CompletionMapper.toJson(settings, deduce));
	}

	public CompetencyCompletionTask(ContextManager context, String name, String authUserCode, JsonObject data) {
		super(context, name, PreloadType.COMPETENCY_COMPLETION_FOR_USER, authUserCode, data,
			  CompletionMapper.Record.read(data), context.getSettings().isIncludeAll(),
			  CompletionMapper.Flag.read(data).booleanValue());
		// useOverride was just set by the superclass constructor from the stored flag, so both
		// fields copy that flag.
		this.recordActivity = this.useOverride;
		this.recordDetails = this.useOverride;
	}

    @Override
    public void execute(Connection conn) {
		// Returning here also skips the completion writer and leaves enrolledCodes null.
		if ((this.catalogCode == null) || (this.targetCode == null)) {
			return;
		}
    	// Must run before super.execute, because refreshCodes, called from there for each code,
    	// adds enrolledCodes to expandedCodes.
    	this.enrolledCodes = ApplicationDao.findRelatedCourseIds(this.context, conn, this.targetCode, null, new HashSet<>());
        super.execute(conn);

        boolean schedule = this.recordActivity;
        // The completion writer runs, with auto-commit on, only when recordActivity is false.
        if (!schedule) {
            CompletionDao progress = this.newCompletionWriter(conn);
            progress.process(LoggerFactory.getLogger());
        }
    }
    
    @Override
    protected void processRecords(Connection conn, EnrollmentService engine, List<EnrollmentRecord> records,
			Set<String> competencies) {

    	// The inherited expiry pass runs first, then the shared rule pass whose per-entry hook is
    	// onEntry below.
    	super.processRecords(conn, engine, records, competencies);
    	
    	GrantQueryDao ruleEngine = newLoader(conn);
 		applyRules(conn, engine, records, ruleEngine, competencies);
	}

	@Override
	protected void onEntry(EnrollmentService loader, RecordUpdater updater, EnrollmentRecord entry, Map<String, EntryValue> summary, Connection conn) {
		// The user is loaded by the current catalog code, which the inherited execute set to the
		// code being processed; suspended users get no updates.
		User user = User.load(this.context, conn, this.getCatalogCode());
		if (user.isSuspended()) return;
		this.applyDetails(updater, loader, entry, summary);
	}

	private void applyDetails(RecordUpdater updater, EnrollmentService loader, EnrollmentRecord entry, Map<String, EntryValue> summary) {
		// getGuard returns the raw guard: when it is 0, a detailed update is followed by a return
		// and the full update is skipped; otherwise both run. Without recordDetails only the full
		// update runs.
		int isSuccess = getGuard();
		if (this.recordDetails) {
			// summary may be null, in which case null is passed as the selected keys.
			updater.updateSelected(loader, entry, summary, summary == null ?
					null : summary.keySet(), getCatalogCode());
			if (isSuccess == 0) {
				return;
			}
		}
		updater.update(loader, entry, summary, getCatalogCode());
	}

	CompletionDao newCompletionWriter(Connection connection) {
		return new CompletionDao(this.getContext(), connection).withAutoCommit(true);
	}

	/**
	 * Every record is kept, unlike the parent, which keeps only records whose target entry is
	 * active.
	 */
	@Override
	protected Collection<EnrollmentRecord> filterCandidates(Collection<EnrollmentRecord> entries, EnrollmentService engine) {
		return entries;
	}

    @Override
    protected void refreshCodes(Connection conn, boolean findCascade) {
        super.refreshCodes(conn, findCascade);
        // Adds the related course ids found at the start of execute to the freshly rebuilt code
        // set.
        expandedCodes.addAll(this.enrolledCodes);
    }

}
