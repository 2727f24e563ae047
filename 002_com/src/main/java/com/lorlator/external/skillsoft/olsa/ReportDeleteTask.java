/*
 * Database task that deletes one stored OLSA report, chosen by ID, through OlsaReportDao.
 */
package com.lorlator.external.skillsoft.olsa;

import com.lorlator.db.CheckedTask;
import com.lorlator.dao.skillsoft.OlsaReportDao;

import java.sql.Connection;

class ReportDeleteTask implements CheckedTask<Object> {
    final int reportId;
    final OlsaImportManager manager;

    ReportDeleteTask(OlsaImportManager report2, int reportId2) {
        this.manager = report2;
        this.reportId = reportId2;
    }

    @Override
    public final Object perform(Connection c) throws Exception {
        new OlsaReportDao(c).deleteReport(this.reportId);
        // Returns null because CheckedTask needs a result even for work done only for its side
        // effect.
        return null;
    }
}
