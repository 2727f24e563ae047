/*
 * Base for objects persisted through SQL and also held in a cache. delete and save are final and
 * run the subclass's SQL step before removeFromCache, so a DataException or SaveException leaves
 * the cached copy in place. dbSession is transient, and signature carries GsonSkip and starts as
 * an empty ESignatureContext.
 */
package com.lorlator.appl.cache2;

import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.DataException;
import com.lorlator.errors.SaveException;

import java.io.Serializable;
import java.sql.Connection;

public abstract class SqlCachedObject implements Serializable {
	private static final long serialVersionUID = -1541977689115432195L;

	protected transient AccessContext dbSession;
	@GsonSkip
	protected SignatureContext signature = ESignatureContext.empty();
	
	protected SqlCachedObject(AccessContext dbSession) {
		this.dbSession = dbSession;
	}
	
	protected abstract void sqlDelete(Connection db) throws DataException;
	
	protected abstract String primaryKey();
	public abstract void removeFromCache();
	
	public final void delete(Connection db) throws DataException {
		sqlDelete(db);
		removeFromCache();
	}
	
	protected abstract void sqlSave(Connection db, String user) throws SaveException;
	public final void save(Connection db, String user) throws SaveException {
		sqlSave(db, user);
		removeFromCache();
	}
	public SignatureContext getSignature() {
		return signature;
	}
	public void setSignature(SignatureContext signature) {
		this.signature = signature;
	}
	/**
	 * Static, so one array is shared by all subclasses and by the caches that read it through
	 * getFlags; it stays null until setFlags is called.
	 */
	private static int[] flags = null;
	static {
		if ( flags != null ) flags = new int[1];
	}
	public static void setFlags(int[] flags) {
		SqlCachedObject.flags = flags;
	}
	public static int[] getFlags() {
		return flags;
	}


}
