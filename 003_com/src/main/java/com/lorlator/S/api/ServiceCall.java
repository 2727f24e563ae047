/*
 * Runs one portal API call. It holds the context, request, response and handler, and execute binds
 * the request to the transaction context, then calls the handler's prepare and execute in that
 * order. Failures are recorded on the response and rethrown as ApiException2 under the call's
 * name.
 */
package com.lorlator.S.api;

import com.lorlator.S.context.PortalApiContext;
import com.lorlator.portal.exception.ApiException2;
import com.lorlator.portal.request.Target2;
import com.lorlator.portal.response.Tracker;
import com.lorlator.appl.LocalizedException;

public class ServiceCall<T1 extends Target2,T extends Tracker<?>> {
	
	/**
	 * This is the API name in every ApiException2 the call throws; unlike the other fields it has
	 * no setter.
	 */
	private final String name;
	
	private PortalApiContext context;
	
	private T1 request;
	
	private T response;
	
	private ServiceHandler<T1,T> handler;

	public ServiceCall(PortalApiContext context, T1 request, T response,ServiceHandler<T1,T> handler, String name) {
		this.name = name;
		this.context = context;
		this.request = request;
		this.response = response;
		this.handler = handler;
		
	}

	public ServiceHandler<T1,T> getHandler() {
		return handler;
	}

	public void setHandler(ServiceHandler<T1,T> handler) {
		this.handler = handler;
	}

	public T getResponse() {
		return response;
	}

	public void setResponse(T response) {
		this.response = response;
	}

	public T1 getRequest() {
		return request;
	}

	public void setRequest(T1 request) {
		this.request = request;
	}

	public PortalApiContext getContext() {
		return context;
	}

	public void setContext(PortalApiContext context) {
		this.context = context;
	}
	
	public void execute()throws ApiException2{
		try
		{
			request.bind(context.getContext());
			handler.prepare(context, request);
			handler.execute(context, request, response);
			
		}
		catch(LocalizedException e)
		{
			// LocalizedException messages are rendered with the transaction context's bundle,
			// while other exceptions pass on their raw message.
			response.setError(e);
			throw new ApiException2(name, e.localize(context.getContext().getBundle())); 
		}
		catch(Exception e){
			response.setError(e);
			throw new ApiException2(name, e.getMessage());
		}

	}

}
