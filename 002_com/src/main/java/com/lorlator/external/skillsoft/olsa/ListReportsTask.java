/*
 * Database task that lists the stored report entries matching one query's filter, limited to the
 * Skillsoft content provider.
 */
package com.lorlator.external.skillsoft.olsa;

import com.lorlator.db.CheckedTask;
import com.lorlator.dao.skillsoft.OlsaReportDao;

import java.sql.Connection;
import java.util.List;

class ListReportsTask implements CheckedTask<List<ReportEntry>> {
    final ReportQuery source;

    ListReportsTask(ReportQuery source2) {
        this.source = source2;
    }

    @Override
    public final List<ReportEntry> perform(Connection c) throws Exception {
        // A new DAO is built on the connection passed in for this run, so the task keeps no
        // connection between runs.
        return new OlsaReportDao(c).findReports(this.source.filter, new ContentProvider[] { ContentProvider.Skillsoft });
    }
}
