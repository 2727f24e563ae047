package com.lorlator.resource;

import com.google.common.io.ByteSource;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>A {@link ByteSource} implementation backed by a {@link Supplier2} of
 * {@link InputStream}.</p>
 * 
 */

final class SupplierByteSource extends ByteSource {
    final Supplier2<? extends InputStream> supplier;
    
    SupplierByteSource(Supplier2<? extends InputStream> supplier) {
        this.supplier = supplier;
    }

    @Override
    public final InputStream openStream() throws IOException {
        return supplier.get();
    }
}
