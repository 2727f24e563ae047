/*
 * Revokes competencies after a transcript status change. The job data carries the catalog, target
 * and secondary codes, the effective date and the cascade flag. The inherited execute walks each
 * code, and fetchCodes supplies revocable course ids from the expanded codes. processRecords runs
 * the shared rule pass, whose onEntry hook revokes for users who are not suspended. A revocation
 * sync task is scheduled afterwards.
 */
package com.lorlator.core.jobs;

import com.google.common.collect.Sets;
import com.google.gson.JsonObject;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.competency.ReportStrings;
import com.lorlator.core.maintenance.EnrollmentRecord;
import com.lorlator.core.maintenance.EnrollmentService;
import com.lorlator.core.maintenance.EntryValue;
import com.lorlator.core.maintenance.RecordUpdater;
import com.lorlator.dao.competency.ApplicationDao;
import com.lorlator.dao.competency.GrantQueryDao;
import com.lorlator.util.cache.PreloadType;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RevocationTask extends CompetencyTask {

    public RevocationTask(ContextManager context, String catalogCode,
                          String targetCode, String sourceCode, Timestamp effectiveDate, String authUserCode, boolean cascade) {
        this(context, keyFor(context.getSite()), authUserCode,
                ReportStrings.toJson(catalogCode, targetCode, sourceCode, effectiveDate, cascade));
    }

    public RevocationTask(ContextManager context, String name, String authUserCode, JsonObject data) {
        super(context, name, PreloadType.COMPETENCY_REVOCATION_BY_TRANSCRIPT_STATUS_CHANGE, authUserCode, data,
                ReportStrings.UserField.read(data), ReportStrings.CourseField.read(data),
                ReportStrings.SecondaryField.read(data), ReportStrings.TimeField.read(data),
                ReportStrings.IncludeField.read(data).booleanValue());
    }

	@Override
	public void execute(Connection conn) {
		super.execute(conn);
        // catalogCode holds the value left by the inherited loop, so the sync targets the last
        // code processed, or the original one if the loop did not run.
        CompetencyRevocationSync task = new CompetencyRevocationSync(this.context, null, null, this.catalogCode, this.getRequestorUserId());
        this.context.getTaskScheduler().schedule(conn, task);
	}

    @Override
    protected void processRecords(Connection conn, EnrollmentService engine, List<EnrollmentRecord> records, Set<String> competencies) {
        GrantQueryDao ruleEngine = new GrantQueryDao(conn);
        ruleEngine.restrictTo(new String[]{});
        applyRules(conn, engine, records, ruleEngine, competencies);
    }

	@Override
	protected void onEntry(EnrollmentService loader, RecordUpdater updater, EnrollmentRecord entry, Map<String, EntryValue> summary, Connection conn) {
		User user = User.load(this.context, conn, this.getCatalogCode());
		// Suspended users are left untouched; others have the current code revoked against the
		// target code.
		if (user.isSuspended()) return;
		updater.revoke(loader, entry, summary, Sets.newHashSet(this.getCatalogCode()), this.targetCode);
	}

	@Override
	protected Set<String> fetchCodes(Connection conn) {
		// Revocable course ids among the expanded codes for the current catalog code.
		return Sets.newHashSet(ApplicationDao.findRevocableCourseIds(conn,
				new ArrayList<>(this.expandedCodes), this.getCatalogCode()));
	}


}
