/*
 * Contract for one portal API: prepare checks or readies the request, then execute fills the
 * response, and ServiceCall calls them in that order.
 */
package com.lorlator.S.api;

import com.lorlator.S.context.PortalApiContext;
import com.lorlator.portal.request.Target2;
import com.lorlator.portal.response.Tracker;

public interface ServiceHandler<T1 extends Target2,T extends Tracker<?>> {
	
	public void prepare(PortalApiContext context, T1 input) throws Exception;
	
	public void execute(PortalApiContext context, T1 input, T output) throws Exception;

}
