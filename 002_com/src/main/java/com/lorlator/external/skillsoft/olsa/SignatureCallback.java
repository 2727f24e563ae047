/*
 * Archive reader that passes each opened archive source to ArchiveImportJob.processArchive,
 * together with the session and signature context captured at construction.
 */
package com.lorlator.external.skillsoft.olsa;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContextManager;
import com.lorlator.util.source.ArchiveSource;
import com.lorlator.util.archive.ArchiveReader;

import java.io.IOException;

class SignatureCallback implements ArchiveReader<Void> {
    final ContextManager session;
    final SignatureContext signer;
    final ArchiveImportJob job;

    SignatureCallback(ArchiveImportJob report2, ContextManager session2, SignatureContext signer2) {
        this.job = report2;
        this.session = session2;
        this.signer = signer2;
    }

    @Override
    public final Void read(ArchiveSource src) throws IOException {
        ArchiveImportJob.processArchive(this.job, this.session, src, this.signer);
        // Returns null only to satisfy the Void result type.
        return null;
    }
}
