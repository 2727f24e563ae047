package com.lorlator.appl.cache;

/**
 * Where cached records are held: a record saved or deleted is removed from it by its key.
 */
public interface RecordContext {

    /**
     * Takes the key of the record that was saved or deleted.
     */
    void remove(String key);
}
