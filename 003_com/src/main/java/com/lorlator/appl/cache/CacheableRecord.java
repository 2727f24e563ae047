/*
 * Base class for persisted records that may be held in a cache. delete and save run the subclass's
 * SQL step and then removeFromCache, so a cached copy is dropped after each successful write. A
 * process-wide static flag, read through isCacheEnabled, tells cache code whether caching is on.
 * The RecordContext is transient and is not serialized, while the signature strategy, marked
 * @Cached, is.
 */
package com.lorlator.appl.cache;

import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.error.AppException;
import com.lorlator.errors.SaveException;

import java.io.Serializable;
import java.sql.Connection;

public abstract class CacheableRecord
implements Serializable {
    private static final long serialVersionUID = -1541977689115432195L;
    /**
     * Static, so one value is shared by every record and by every cache class that reads it.
     * setCacheEnabled changes it for the whole JVM.
     */
    private static boolean cacheEnabled = false;
    protected transient RecordContext owner;
    @Cached
    protected ESignature2 signatureStrategy = ESignature.defaultStrategy();

    static {
        if (!CacheableRecord.isCacheDisabled()) {
            CacheableRecord.setCacheEnabled(true);
        }
    }

    protected CacheableRecord(RecordContext context) {
        this.owner = context;
    }

    protected abstract void sqlDelete(Connection connection) throws AppException;

    protected abstract String primaryKey();

    public abstract void removeFromCache();

    /**
     * The eviction follows the SQL delete. If sqlDelete throws, removeFromCache is not reached and
     * any cached copy stays.
     */
    public final void delete(Connection connection) throws AppException {
        this.sqlDelete(connection);
        this.removeFromCache();
    }

    protected abstract void sqlSave(Connection connection, String userId) throws SaveException;

    /**
     * Same order as delete: if sqlSave throws SaveException, the cache is left untouched.
     */
    public final void save(Connection connection, String userId) throws SaveException {
        this.sqlSave(connection, userId);
        this.removeFromCache();
    }

    public ESignature2 getSignatureStrategy() {
        return this.signatureStrategy;
    }

    public void setSignatureStrategy(ESignature2 signatureStrategy) {
        this.signatureStrategy = signatureStrategy;
    }

    public static void setCacheEnabled(boolean c) {
        CacheableRecord.cacheEnabled = c;
    }

    public static boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * Always the negation of isCacheEnabled.
     */
    public static boolean isCacheDisabled() {
        return CacheableRecord.isCacheEnabled() == false;
    }
}
