/*
 * Lets the upload of one cache entry through S3Store.upload run as a Runnable. Because run cannot
 * throw checked exceptions, an IOException is rethrown wrapped in a RuntimeException.
 */
package com.lorlator.storage.s3;

import com.lorlator.cache.CacheEntry;

import java.io.IOException;

/**
 * Uploads a cache entry through the S3 store
 */
class UploadTask implements Runnable {

    final CacheEntry file;
    final S3Store tap;
    
    UploadTask( S3Store tap, CacheEntry file ) {
        this.tap = tap;
        this.file = file;
    }
    
    public void run() {
        try {
            S3Store.upload( tap, file );
        }
        catch (IOException e) {
            throw new RuntimeException( e );
        }
    }
}
