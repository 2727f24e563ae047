package com.lorlator.custom.webex;

import com.lorlator.dao.appl.CourseIdMapper;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.graph.ConnectionCallback;
import com.netdimensions._2016._04.webexvirtualclassroom.Requests;

import java.sql.Connection;

/**
 * Carries out a sessions document of the meeting server's requests on a connection: the handler
 * reads its modules and catalog through it, in the locale of the context.
 */
class WebExRequestTask implements ConnectionCallback<Object> {

	final WebExSessionHandler owner;
	final Object request;

	WebExRequestTask(final WebExSessionHandler handler, final Object request) {
		this.owner = handler;
		this.request = request;
	}

	@Override
	public Object perform(final Connection connection) {
		// The catalog, module DAO and locale are set on the owner before dispatchRequests uses
		// them. The connection is not released here; the caller that passes it keeps it.
		WebExSessionHandler.setCatalog(owner, new CatalogDao(connection));
		WebExSessionHandler.setModuleDao(owner, new CourseIdMapper(connection));
		WebExSessionHandler.setLocale(owner, WebExSessionHandler.getContext(owner).getLocale());
		WebExSessionHandler.dispatchRequests(owner, connection, (Requests) request);
		return null;
	}
}
