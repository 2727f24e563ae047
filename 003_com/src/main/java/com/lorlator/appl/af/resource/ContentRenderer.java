/*
 * Declares one rendering step that turns a resource record into a content string, using the
 * request, connection and signature.
 */
package com.lorlator.appl.af.resource;

import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.core.RequestContext;

import java.sql.Connection;

interface ContentRenderer{
	String render(RenderRequest request, Connection con, RequestContext ctx, Record resource, boolean isLoggedIn, ESignature2 esignature);
}
