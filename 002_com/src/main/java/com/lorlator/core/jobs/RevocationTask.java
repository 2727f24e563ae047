package com.lorlator.core.jobs;

import com.google.common.collect.Sets;
import com.google.gson.JsonObject;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.competency.RecordEntry;
import com.lorlator.core.indexing.RecordLoader;
import com.lorlator.core.indexing.Summary;
import com.lorlator.core.indexing.ValueResolver;
import com.lorlator.dao.jobprofile.CompetencyStatusDao;
import com.lorlator.dao.competency.RuleQuery;
import com.lorlator.util.tracking.JobType;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RevocationTask extends CompetencyTask {

    public RevocationTask(ContextManager context, String catalogCode,
                          String targetCode, String sourceCode, Timestamp effectiveDate, String authUserCode, boolean cascade) {
        this(context, generateId(context.getInstanceName()), authUserCode,
                ConditionTypeMap.toJson(catalogCode, targetCode, sourceCode, effectiveDate, cascade));
    }

    public RevocationTask(ContextManager context, String name, String authUserCode, JsonObject data) {
        super(context, name, JobType.COMPETENCY_REVOCATION_BY_TRANSCRIPT_STATUS_CHANGE, authUserCode, data,
                ConditionTypeMap.CATALOG_CODE.read(data), ConditionTypeMap.TARGET_CODE.read(data),
                ConditionTypeMap.SOURCE_CODE.read(data), ConditionTypeMap.EFFECTIVE_DATE.read(data),
                ConditionTypeMap.CASCADE.read(data).booleanValue());
    }

	@Override
	public void execute(Connection conn) {
		super.execute(conn);
        CompetencyRevocationSync task = new CompetencyRevocationSync(this.context, null, null, this.catalogCode, this.getRequestorUserId());
        this.context.getJobQueue().submit(conn, task);
	}

    @Override
    protected void processRecords(Connection conn, RecordLoader engine, List<RecordEntry> records, Set<String> competencies) {
        RuleQuery ruleEngine = new RuleQuery(conn);
        ruleEngine.setIncludedTypes(new String[]{});
        applyRules(conn, engine, records, ruleEngine, competencies);
    }

	@Override
	protected void onEntry(RecordLoader loader, ValueResolver updater, RecordEntry entry, Map<String, Summary> summary, Connection conn) {
		User user = User.load(this.context, conn, this.getCatalogCode());
		if (user.isArchived()) return;
		updater.revoke(loader, entry, summary, Sets.newHashSet(this.getCatalogCode()), this.targetCode);
	}

	@Override
	protected Set<String> fetchCodes(Connection conn) {
		return Sets.newHashSet(CompetencyStatusDao.queryCourseIds(conn,
				new ArrayList<>(this.expandedCodes), this.getCatalogCode()));
	}


}
