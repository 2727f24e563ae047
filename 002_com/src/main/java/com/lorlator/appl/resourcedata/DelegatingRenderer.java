/*
 * Renders a resource by loading it through the given connection and signature context with the
 * request's options, then returning the resource's text.
 */
package com.lorlator.appl.resourcedata;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContentContext;

import java.sql.Connection;

class DelegatingRenderer implements Renderer {

	final ReportBuilder delegate;

	DelegatingRenderer(ReportBuilder delegate) {
		this.delegate = delegate;
	}

	@Override
	public String render(ReportContext2 ctx, Connection conn, ContentContext cctx, Resource2 res, boolean render,
			SignatureContext sigCtx) {
		// The second argument to load is null. Loading must happen before getText so the returned
		// text reflects the loaded state.
		res.load(conn, null, sigCtx, ctx.getOptions());
		return res.getText();
	}

}
