/*
 * Database task that imports one report definition out of a list read from an archive. First it
 * publishes a CourseImportEvent for the job's source, holding the definition and its position as a
 * fraction of the list. Then it passes the entry to ArchiveImportJob.processEntry on the given
 * connection.
 */
package com.lorlator.external.skillsoft.olsa;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.db.CheckedTask;
import com.lorlator.core.ContextManager;
import com.lorlator.external.skillsoft.olsa.event.CourseImportEvent;
import com.lorlator.external.skillsoft.olsa.event.SourceEvent;
import com.lorlator.util.source.ArchiveSource;

import java.sql.Connection;
import java.util.List;

import org.apache.commons.lang3.math.Fraction;

class SignatureTask implements CheckedTask<Void> {
    final ReportDefinition report;
    final int index;
    final List reports;
    final ContextManager session;
    final ArchiveSource progress;
    final SignatureContext signer;
    final ArchiveImportJob job;

    SignatureTask(ArchiveImportJob report2, ReportDefinition report3, int index2, List reports2, ContextManager session2,
            ArchiveSource as, SignatureContext signer2) {
        this.job = report2;
        this.report = report3;
        this.index = index2;
        this.reports = reports2;
        this.session = session2;
        this.progress = as;
        this.signer = signer2;
    }

    @Override
    public final Void perform(Connection c) {
        // The fraction is index over list size, and Fraction.getFraction leaves it unreduced, so
        // index 2 of four reports gives 2/4. A list of size zero makes getFraction throw
        // ArithmeticException.
        ArchiveImportJob.getProgressMonitor(this.job).publish(new SourceEvent(ArchiveImportJob.getReport(this.job).source.getName(),
                new CourseImportEvent(this.report, Fraction.getFraction(this.index, this.reports.size()))));
        ArchiveImportJob.processEntry(this.job, c, this.session, this.progress, this.report, this.signer);
        return null;
    }
}
