/*
 * Exposes an already fetched S3 object as a Guava ByteSource. Reading opens the object's content
 * stream, and size comes from the metadata content length without reading any data.
 */
package com.lorlator.storage.s3;

import com.amazonaws.services.s3.model.S3Object;
import com.google.common.io.ByteSource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Streams the content of an S3 object
 */
class S3ObjectSource extends ByteSource {

    final S3Object object;
    final S3Store store;
    
    S3ObjectSource( S3Store store, S3Object object ) {
        this.store = store;
        this.object = object;
    }
    
    public InputStream openStream() throws IOException {
        return object.getObjectContent();
    }
    
    public long size() throws IOException {
        return object.getObjectMetadata().getContentLength();
    }
}
