package com.lorlator.archive;

import com.lorlator.io.OutputLocator;

/**
 * Owner of a {@link ZipExtractor}: where the extracted entries are written, and whether they are
 * written encrypted.
 */
class Archiver {

    /**
     * Both fields are final, so an extractor sees the same storage and encrypt setting for the
     * Archiver's whole lifetime.
     */
    final OutputLocator storage;
    final boolean encrypt;

    Archiver(OutputLocator storage, boolean encrypt) {
        this.storage = storage;
        this.encrypt = encrypt;
    }
}
