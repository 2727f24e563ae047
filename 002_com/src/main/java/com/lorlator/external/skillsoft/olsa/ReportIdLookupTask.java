/*
 * Database task that looks up the stored report ID for one source through OlsaReportDao and
 * returns the DAO's Integer unchanged.
 */
package com.lorlator.external.skillsoft.olsa;

import com.lorlator.db.CheckedTask;
import com.lorlator.dao.skillsoft.OlsaReportDao;

import java.sql.Connection;

class ReportIdLookupTask implements CheckedTask<Integer> {
    final ConditionOperator key;
    final OlsaImportManager manager;

    ReportIdLookupTask(OlsaImportManager report2, ConditionOperator key2) {
        this.manager = report2;
        this.key = key2;
    }

    @Override
    public final Integer perform(Connection c) {
        return new OlsaReportDao(c).findReportId(this.key);
    }
}
