/*
 * Runs a transcript load as a Processor. Each process call builds a DataLoadContext from the
 * fields fixed at construction, plus request parameters and a load policy supplied by the
 * subclass. It hands that context to the ImportRunner together with an e-signature context for the
 * runner's environment, then returns the result's response.
 */
package com.lorlator.appl.transcript.request;

import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.query.AccessFilter;
import com.lorlator.core.ContextManager;
import com.lorlator.net.Response2;
import com.lorlator.importer.ImportRunner;
import com.lorlator.importer.ImportResult;
import com.lorlator.dataimport.ParseNode;
import com.lorlator.importer.LoadPolicy;
import com.lorlator.importer.loader.DataLoadContext;
import com.lorlator.importer.load.LoadParameters;
import com.lorlator.resource.InputContext;
import com.lorlator.resource.Processor;

import java.util.HashMap;

public abstract class BaseTranscriptRequest implements Processor {

	protected final ContextManager context;
	
	protected final ImportRunner requestFactory;
	
	private String baseUrl;
	
	private final String transcriptId;
	
	/**
	 * Created once per request object, so createResult returns this same instance on every call.
	 */
	private final ParseNode store = new ParseNode();
	
	private final String endpoint;
	
	private final AccessFilter settings;
	
	private final boolean secure;
	
	private static final String lookupKey = ""
		.intern();
	
	protected BaseTranscriptRequest(ContextManager context, String transcriptId, String baseUrl, String endpoint, ImportRunner requestFactory, AccessFilter settings, boolean secure) {
		
		super();
		
		this.context = context;
		this.transcriptId = transcriptId;
		this.baseUrl = baseUrl;
		this.endpoint = endpoint;
		this.requestFactory = requestFactory;
		this.settings = settings;
		this.secure = secure;
		
	}
	
	@Override
	public ParseNode createResult() {
		return store;
	}
	
	@Override
	public final Response2 process(final InputContext input) {

		// Only the response part of the ImportResult reaches callers; execute is package-private,
		// so code in this package can read the whole result.
		return execute(input).response;
		
	}

	ImportResult execute(final InputContext input) {
		
		// A new context is built on every call, so both abstract factories run again each time,
		// createRequestParams before createPolicy, and the header map always starts empty.
		final DataLoadContext srv = new DataLoadContext(
			input,
			lookupKey,
			transcriptId,
			createRequestParams(),
			endpoint,
			baseUrl,
			new HashMap<String, String>(),
			settings,
			secure,
			createPolicy()
		);
		
		// The e-signature context comes from the runner's own environment, not from the input.
		return requestFactory.run(srv, ESignatureContext.create(requestFactory.environment));
		
	}
	
	protected abstract LoadParameters createRequestParams();
	
	protected abstract LoadPolicy createPolicy();

}
