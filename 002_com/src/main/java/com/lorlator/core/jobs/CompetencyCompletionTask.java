package com.lorlator.core.jobs;

import com.google.gson.JsonObject;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.competency.EnrollmentStatus;
import com.lorlator.core.competency.RecordEntry;
import com.lorlator.core.indexing.RecordLoader;
import com.lorlator.core.indexing.Summary;
import com.lorlator.core.indexing.TranscriptRecord;
import com.lorlator.core.indexing.ValueResolver;
import com.lorlator.dao.jobprofile.CompetencyStatusDao;
import com.lorlator.dao.competency.RuleQuery;
import com.lorlator.util.tracking.JobType;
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
		this(context, generateId(context.getInstanceName()), authUserCode,
			 CompletionConfig.toJson(settings, deduce));
	}

	public CompetencyCompletionTask(ContextManager context, String name, String authUserCode, JsonObject data) {
		super(context, name, JobType.COMPETENCY_COMPLETION_FOR_USER, authUserCode, data,
			  CompletionConfig.RECORD.read(data), context.getCompetencySettings().isCascadeEnabled(),
			  CompletionConfig.USE_OVERRIDE.read(data).booleanValue());
		this.recordActivity = this.useOverride;
		this.recordDetails = this.useOverride;
	}

    @Override
    public void execute(Connection conn) {
		if ((this.catalogCode == null) || (this.targetCode == null)) {
			return;
		}
    	this.enrolledCodes = CompetencyStatusDao.collectCourseIds(this.context, conn, this.targetCode, null, new HashSet<>());
        super.execute(conn);

        boolean schedule = this.recordActivity;
        if (!schedule) {
            EnrollmentStatus progress = this.newCompletionWriter(conn);
            progress.run(LoggerFactory.getLogger());
        }
    }
    
    @Override
    protected void processRecords(Connection conn, RecordLoader engine, List<RecordEntry> records,
			Set<String> competencies) {

    	super.processRecords(conn, engine, records, competencies);
    	
    	RuleQuery ruleEngine = newLoader(conn);
 		applyRules(conn, engine, records, ruleEngine, competencies);
	}

	@Override
	protected void onEntry(RecordLoader loader, ValueResolver updater, RecordEntry entry, Map<String, Summary> summary, Connection conn) {
		User user = User.load(this.context, conn, this.getCatalogCode());
		if (user.isArchived()) return;
		this.applyDetails(updater, loader, entry, summary);
	}

	private void applyDetails(ValueResolver updater, RecordLoader loader, RecordEntry entry, Map<String, Summary> summary) {
		int isSuccess = getGuard();
		if (this.recordDetails) {
			updater.updateSelected(loader, entry, summary, summary == null ?
					null : summary.keySet());
			if (isSuccess == 0) {
				return;
			}
		}
		updater.updateAll(loader, entry, summary);
	}

	EnrollmentStatus newCompletionWriter(Connection connection) {
		return new EnrollmentStatus(this.getContext(), connection).setEnabled(true);
	}

	@Override
	protected Collection<RecordEntry> filterCandidates(Collection<RecordEntry> entries, RecordLoader engine) {
		return entries;
	}

    @Override
    protected void refreshCodes(Connection conn, boolean findCascade) {
        super.refreshCodes(conn, findCascade);
        expandedCodes.addAll(this.enrolledCodes);
    }

}
