package com.lorlator.custom.virtualclassroom.sessions;

import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.CourseIdMapper;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.database.QueryCallable;
import com.netdimensions._2016._04.webexvirtualclassroom.Requests;

import java.sql.Connection;

/**
 * Carries out a sessions document of the meeting server's requests on a connection of the
 * handler's context: the handler reads its modules and catalog through it, in the locale of the
 * context.
 */
class ProcessRequestsTask implements QueryCallable<Object> {

	final SessionSyncHandler owner;
	final Object request;

	ProcessRequestsTask(final SessionSyncHandler handler, final Object request) {
		this.owner = handler;
		this.request = request;
	}

	@Override
	public Object call() throws Exception {
		final ContextManager context = SessionSyncHandler.getSessionContext(owner);
		final Connection connection = context.getConnection();
		// The DAOs and locale must be set on the owner before handleRequests, which reads them.
		// The finally block hands the connection back even when handling throws.
		try {
			SessionSyncHandler.setCatalogDao(owner, new CatalogDao(connection));
			SessionSyncHandler.setModuleDao(owner, new CourseIdMapper(connection));
			SessionSyncHandler.setLocale(owner, context.getLocale());
			// The cast happens here, so a request of any other type fails with ClassCastException
			// inside the try.
			SessionSyncHandler.handleRequests(owner, connection, (Requests) request);
		} finally {
			context.releaseConnection(connection);
		}
		// The result is always null.
		return null;
	}
}
