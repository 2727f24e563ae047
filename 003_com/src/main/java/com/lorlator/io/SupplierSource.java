/*
 * Adapts a Supplier2 to a Guava ByteSource.
 */
package com.lorlator.io;

import com.google.common.io.ByteSource;

import java.io.IOException;
import java.io.InputStream;

final class SupplierSource extends ByteSource {

    SupplierSource(Supplier2 src) {
        supplier = src;
    }

    @Override
    public final InputStream openStream() throws IOException {
        // Throws ClassCastException if the supplier returns something that is not an InputStream.
        return (InputStream) supplier.get();
    }

    final Supplier2 supplier;

}
