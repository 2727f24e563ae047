/*
 * Loads remote data for an input context by building a fresh DataLoadContext on each call. The
 * context holds the stored host, access filter, encryption flag and conflict policy. It is run
 * through the ImportRunner, and only the response from that run is handed back. createResult gives
 * the caller an empty ParseNode to fill.
 */
package com.lorlator.q.remote;

import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.query.AccessFilter;
import com.lorlator.core.competency.policy.ConflictPolicy;
import com.lorlator.importer.loader.DataLoadContext;
import com.lorlator.importer.loader.RequestOptions;
import com.lorlator.net.NetResponse;
import com.lorlator.importer.ImportRunner;
import com.lorlator.dataimport.ParseNode;
import com.lorlator.resource.InputContext;
import com.lorlator.resource.Processor;

import java.io.IOException;

public class RemoteRequestFactory implements Processor {

	private ImportRunner client;
	private String host;
	private final AccessFilter authSource;
	private final boolean encrypted;
	private final ConflictPolicy cache;

	public RemoteRequestFactory(ImportRunner client, String host, AccessFilter tokensource,
			boolean encrypted, ConflictPolicy cache) {
		this.client = client;
		this.host = host;
		this.authSource = tokensource;
		this.encrypted = encrypted;
		this.cache = cache;
	}

	@Override
	public NetResponse process(InputContext imports) throws IOException {

		// New options are built on every call, pairing a false flag with the conflict policy set
		// at construction.
		RequestOptions options = new RequestOptions(false, cache);

		DataLoadContext context = new DataLoadContext(imports, message, host, options, null,
				null, authSource, encrypted);
		// The signature context is read at each call rather than stored at construction, so it is
		// whatever current() returns at that moment.
		ESignatureContext sig = ESignatureContext.current();
		// Only the response field of the run result is returned, and any other data in that result
		// is discarded.
		return client.run(context, sig).response;
	}

	@Override
	public ParseNode createResult() {
		return new ParseNode();
	}

	private static final String message;
	// decodes the obfuscated text at class load
	 static { char[] chars = "".toCharArray(); int i = 0; do { chars[i] = (char) (chars[i] ^ (8 ^ (i%7 == 0 ?205:(i%7==1?25:(i%7==2?43:(i%7==3?24:(i%7==4?17:(i%7==5?140:48)))))))); i++; } while (i < chars.length); message = new String(chars).intern(); }

}
