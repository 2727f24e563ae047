package com.lorlator.appl.transcript.request;

import com.lorlator.appl.query.AccessFilter;
import com.lorlator.core.ContextManager;
import com.lorlator.importer.ImportRunner;
import com.lorlator.importer.LoadPolicy;
import com.lorlator.importer.load.LoadParameters;

public class DefaultTranscriptRequest extends BaseTranscriptRequest {

	private final boolean autoRefresh;
	
	/**
	 * autoRefresh is unboxed into a primitive field, so passing null throws a NullPointerException
	 * here.
	 */
	public DefaultTranscriptRequest(final ContextManager context, String transcriptId, Boolean autoRefresh, final String baseUrl, final ImportRunner requestFactory, final AccessFilter settings, final boolean secure) {
		
		// The endpoint is always null for this request type.
		super(context, transcriptId, baseUrl, null, requestFactory, settings, secure);
		
		this.autoRefresh = autoRefresh;
		
	}
	
	@Override
	protected LoadParameters createRequestParams() {
		// This runs on every execute, so the user id is read from whatever session is current at
		// that moment.
		return new LoadParameters(
			context.getSystem().getConfiguration().getRoot(), 
			null, 
			true, 
			false, 
			context.getSession().getUserId(), 
			false,
			autoRefresh
		);
	}
	
	@Override
	protected LoadPolicy createPolicy() {
		// Supplies the shared LoadPolicy.NULL constant instead of building a policy.
		return LoadPolicy.NULL;
	}
	
	
}
