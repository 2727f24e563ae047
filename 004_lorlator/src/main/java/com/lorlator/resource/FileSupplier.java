package com.lorlator.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * <p>
 * Adapts a {@link File} to a {@link Supplier2} of {@link InputStream}.
 * </p>
 */
final class FileSupplier implements Supplier2<InputStream> {
    final File file;

    FileSupplier(final File file) {
        this.file = file;
    }

    @Override
    public final InputStream get() throws FileNotFoundException {
        return new FileInputStream(file);
    }
}
