/*
 * Contract for a named request handler that can be enabled or disabled and exposes its options,
 * config and accepted content types. It dispatches a map from each parameter name to its values,
 * together with a method string.
 */
package com.lorlator.core;

import com.lorlator.api.request.RequestConfig;
import com.lorlator.api.request.RequestOptions;
import com.lorlator.net.DispatchResult;

import java.util.Map;

import javax.mail.internet.ContentType;

public interface RequestContext {

	DispatchResult dispatch( Map<String, String[ ]> paramMap, String method );

	boolean isEnabled( );

	String getName( );

	RequestOptions getOptions( );

	RequestConfig getConfig( );

	Iterable<ContentType> getContentTypes( );

}
