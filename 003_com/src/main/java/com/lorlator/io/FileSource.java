/*
 * Supplies a new FileInputStream on the given file on each call.
 */
package com.lorlator.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

final class FileSource implements Supplier2<InputStream> {

    final File file;

    FileSource(File name) {
        this.file = name;
    }

    @Override
    public final InputStream get() throws FileNotFoundException {
        return new FileInputStream(file);
    }

}
