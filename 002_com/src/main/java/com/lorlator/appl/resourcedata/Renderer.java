/*
 * Defines the contract for producing a string from a resource, given a render request, a database
 * connection, a content context, a render flag and a signature context.
 */
package com.lorlator.appl.resourcedata;

import com.lorlator.appl.af.resource.RenderRequest;
import com.lorlator.appl.af.resource.Resource2;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContentContext;

import java.sql.Connection;

interface Renderer {

	String render(RenderRequest ctx, Connection conn, ContentContext cctx,
			Resource2 res, boolean toRender, SignatureContext sigCtx);

}
