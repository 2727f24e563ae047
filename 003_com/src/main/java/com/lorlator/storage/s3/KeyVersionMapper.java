/*
 * Turns a cache path into a KeyVersion for an S3 bulk-delete request: S3Store first resolves the
 * path, then converts the result to an object key.
 */
package com.lorlator.storage.s3;

import com.amazonaws.services.s3.model.DeleteObjectsRequest.KeyVersion;
import com.google.common.base.Function;

class KeyVersionMapper implements Function<String,KeyVersion> {
    final S3Store store;
    
    KeyVersionMapper( S3Store store ) {
        this.store = store;
    }
    
    public KeyVersion apply( String path ) {
        return new KeyVersion( 
            S3Store.toKey(
                store,
                S3Store.resolvePath( 
                    store,
                    path 
                ) 
            ) 
        );
    }
}
