package com.lorlator.storage.s3;

import com.amazonaws.SdkClientException;
import com.amazonaws.services.s3.AmazonS3;
import com.lorlator.cache.CacheEntry;

import java.io.File;
import java.io.IOException;

/**
 * A file store in an Amazon S3 bucket: paths lose the application's context prefix and become
 * object keys under the store's root folder. Cache entries are written to the local store
 * directory first (at the entry's path, as on the local store) and uploaded from there.
 */
public class S3Store {
    private final AmazonS3 client;
    private final String bucket;
    private final String root;
    private final String contextPrefix;
    private final File localDir;

    public S3Store( AmazonS3 client, String bucket, String root, String contextPrefix, File localDir ) {
        this.client = client;
        this.bucket = bucket;
        this.root = root;
        this.contextPrefix = contextPrefix;
        this.localDir = localDir;
    }

    /**
     * The path without the context prefix, as the cache backends resolve it
     */
    static String resolvePath( S3Store store, String path ) {
        String prefix = store.contextPrefix;
        // Only the prefix followed by "/" is removed: with prefix "app", "app/img/a.png" gives
        // "img/a.png", while "apple/x" stays as it is.
        if (prefix != null && !prefix.isEmpty() && path.startsWith( prefix + "/" )) {
            return path.substring( prefix.length() + 1 );
        }
        return path;
    }

    /**
     * The object key of a path: forward slashes, no leading slash, under the root folder
     */
    static String toKey( S3Store store, String path ) {
        // Backslashes become slashes and every leading slash is dropped: \docs\a.txt gives
        // "docs/a.txt".
        String key = path.replace( '\\', '/' );
        while (key.startsWith( "/" )) {
            key = key.substring( 1 );
        }
        if (store.root == null || store.root.isEmpty()) {
            return key;
        }
        // Exactly one slash joins root and key: root "files" or "files/" with "a.txt" both give
        // "files/a.txt".
        return store.root.endsWith( "/" ) ? store.root + key : store.root + "/" + key;
    }

    /**
     * Puts the local file of the cache entry into the bucket under the entry's key
     */
    static void upload( S3Store store, CacheEntry entry ) throws IOException {
        // The same resolved path names both the local file and the object key, so the two stay
        // matched.
        String path = resolvePath( store, entry.getKey() );
        try {
            store.client.putObject( store.bucket, toKey( store, path ), new File( store.localDir, path ) );
        }
        catch (SdkClientException e) {
            throw new IOException( e );
        }
    }
}
