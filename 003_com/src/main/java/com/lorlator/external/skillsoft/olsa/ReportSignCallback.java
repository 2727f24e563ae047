/*
 * Archive loader that signs the archive it is given, handing it to ReportSigner.signArchive along
 * with the session and signature held from construction.
 */
package com.lorlator.external.skillsoft.olsa;

import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.core.ContextManager;
import com.lorlator.util.source.ArchiveSource;
import com.lorlator.util.zip.ArchiveLoader;

import java.io.IOException;

/**
 * Signs an item archive.
 */
class ReportSignCallback implements ArchiveLoader<Void> {
  final ReportSigner owner;
  final ContextManager session;
  final ESignature2 signature;

  ReportSignCallback(ReportSigner owner, ContextManager session,
      ESignature2 signature) {
    this.owner = owner;
    this.session = session;
    this.signature = signature;
  }

  /**
   * {@inheritDoc}
   */
  @Override public final Void load(ArchiveSource archive) throws IOException {
    // Returns null because the loader's Void type has no value to produce.
    ReportSigner.signArchive(owner, session, archive, signature);
    return null;
  }
}
