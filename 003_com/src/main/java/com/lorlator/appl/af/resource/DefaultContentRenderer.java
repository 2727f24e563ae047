/*
 * Renders a resource by loading its content with the request's render context and the given
 * signature, then returning that content.
 */
package com.lorlator.appl.af.resource;

import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.core.RequestContext;

import java.sql.Connection;

class DefaultContentRenderer implements ContentRenderer {
	final ResourceManager renderer;
	
	DefaultContentRenderer(ResourceManager renderer){
		this.renderer = renderer;
	}

	@Override
	public String render(RenderRequest request, Connection con,
			RequestContext ctx, Record resource, boolean isLoggedIn, ESignature2 esignature) {
		// Content is loaded before it is read; ctx, isLoggedIn and the stored ResourceManager are
		// not used by this method.
		resource.loadContent(con, null, esignature, request.getRenderContext());
		return resource.getContent();
	}

}
