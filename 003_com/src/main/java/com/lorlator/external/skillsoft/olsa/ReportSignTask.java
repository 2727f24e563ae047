/*
 * Database task that signs one report. It first tells the signer's listener what share of the
 * items this step covers, then calls ReportSigner.sign on the task's connection.
 */
package com.lorlator.external.skillsoft.olsa;

import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.core.ContextManager;
import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.external.skillsoft.olsa.records.Allocation;
import com.lorlator.external.skillsoft.olsa.records.Callback2;
import com.lorlator.external.skillsoft.olsa.records.Scope;
import com.lorlator.util.source.ArchiveSource;

import java.sql.Connection;
import java.util.List;

import org.apache.commons.lang3.math.Fraction;

/**
 * Signs a report.
 */
class ReportSignTask implements CheckedConnectionTask<Void> {
  final ReportSigner owner;
  final int count;
  final ContextManager session;
  final ArchiveSource archive;
  final ESignature2 signature;
  final ReportFlags flags;
  final List items;

  ReportSignTask(ReportSigner owner, ReportFlags flags, int count,
      List items, ContextManager session, ArchiveSource archive,
      ESignature2 signature) {
    this.owner = owner;
    this.count = count;
    this.flags = flags;
    this.items = items;
    this.session = session;
    this.archive = archive;
    this.signature = signature;
  }

  /**
   * {@inheritDoc}
   */
  @Override public final Void perform(Connection connection) {
    // The callback and the current item both come from the signer, so they reflect the signer's
    // state when perform runs.
    Callback2 c = ReportSigner.callbackOf(owner);
    Scope s;
    // The allocation is count over the number of items; for example, a count of 2 with 5 items
    // gives 2/5. Fraction.getFraction throws ArithmeticException when the item list is empty.
    s = new Scope(ReportSigner.currentItem(owner).settings.getName(),
        new Allocation(flags,
        Fraction.getFraction(count, items.size())));
    // The scope is sent before signing, so the listener learns of the step even if signing then
    // fails.
    c.accept(s);
    ReportSigner.sign(owner, connection, session, archive, flags,
        signature);
    return null;
  }
}
