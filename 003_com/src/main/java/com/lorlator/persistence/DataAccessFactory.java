/*
 * Chooses the DataAccess a caller logs through. A null sink or null ContextManager yields the
 * shared defaultHandler, which ignores every call. Otherwise a new DelegatingDataAccess wraps the
 * sink under the given name.
 */
package com.lorlator.persistence;

import com.lorlator.core.ContextManager;

public class DataAccessFactory {
	public static DataAccess defaultHandler = new NoOpDataAccess();
	
	private DataAccessFactory() {
		
	}
	
	public static DataAccess getHandler(AuditSink operations, String handlerName) {
		if (operations == null)
			return defaultHandler;
		
		return new DelegatingDataAccess(operations, handlerName);
	}
	
	/**
	 * If cm.getAuditSink() returns null, the other overload still returns the default handler.
	 */
	public static DataAccess getHandler(ContextManager cm, String handlerName) {
 		if (cm == null)
 			return defaultHandler;
 		
 		return getHandler(cm.getAuditSink(), handlerName);
	}
	private static int[] buffer = new int[5];
	public static void setBuffer(int[] buffer) {
		DataAccessFactory.buffer = buffer;
	}
	public static int[] getBuffer() {
		return buffer;
	}
	
}
