/*
 * Pairs each key with a rewritten form of itself, for bulk key renames in the S3 store.
 */
package com.lorlator.storage.s3;

import com.google.common.base.Function;
import com.lorlator.util.Pair;

/**
 * Pairs each key with the key after replacing the first match of a pattern
 */
class KeyRewriter implements Function<String,Pair<String,String>> {
    final S3Store store;
    final String replacement;
    final String pattern;
    
    KeyRewriter( S3Store store, String replacePrefix, String withReplacePrefix ) {
        this.store = store;
        this.pattern = replacePrefix;
        this.replacement = withReplacePrefix;
    }
    
    /**
     * replaceFirst treats pattern as a regular expression and replacement as a template that may
     * use $ group references. With pattern "old/" and replacement "new/", "old/a/old/b" maps to
     * ("old/a/old/b", "new/a/old/b"). A key with no match is paired with itself.
     */
    public Pair<String,String> apply( String key ) {
        return new Pair<String,String>( 
                key, 
                key.replaceFirst( 
                    pattern,
                    replacement
                )
        );
    }
}
