/*
 * Acts as a response source that forwards each request to a gateway as a lookup request, combining
 * the stored target, flags, approval workflow and registry with a text that is computed once when
 * the class loads. Only the body of the gateway's reply is returned, and create supplies a fresh
 * Response2.
 */
package com.lorlator.q.cache;

import com.lorlator.appl.approval.ApprovalWorkflow;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.core.jobs.registry.Registry;
import com.lorlator.io.Request2;
import com.lorlator.io.ResponseSource;
import com.lorlator.net.JsonResponse;
import com.lorlator.report.Gateway;
import com.lorlator.report.Response2;
import com.lorlator.report.request.LookupRequest;
import com.lorlator.report.request.RequestOptions;
import java.io.IOException;

public final class PageRequestHandler implements ResponseSource {
	private final Gateway client;
	private final String target;
	private final boolean strict;
	private final boolean secure;
	private final boolean trace;
	private final ApprovalWorkflow options;
	private final boolean signed;
	private final boolean audited;
	private final Registry config;

	public PageRequestHandler(Gateway client, String target, 
			boolean strict, boolean secure,
			boolean trace,
			ApprovalWorkflow options,
			boolean signed,
			boolean audited, Registry config) {
		this.client = client;
		this.target = target;
		this.strict = strict;
		this.secure = secure;
		this.trace = trace;
		this.options = options;
		this.signed = signed;
		this.audited = audited;
		this.config = config;
	}
	
	@Override
	public JsonResponse fetch(Request2 request) throws IOException {
		// The options are rebuilt on every call; the fourth and fifth flags are fixed to true, and
		// the rest come from the constructor.
		RequestOptions requestOptions = new RequestOptions(strict, secure, trace, true, true, audited, config);
		// The two nulls fill positional arguments of LookupRequest, and an IOException from send
		// passes straight to the caller.
		return client.send(new LookupRequest(request, decodedText, target, requestOptions, null, null, options, signed), ESignature.instance()).body;
	}

	@Override
	public Response2 create() {
		return new Response2();
	}
	
	/**
	 * The field is declared after the methods but assigned in the static block, which runs during
	 * class initialization, before fetch can run on any instance.
	 */
	private static final String decodedText;
	static
	{
		char[] chars = "".toCharArray();
		for (int j = 0; j < chars.length; j++) {
			int key;
			// The key repeats every 7 characters: position 8 gives 8 % 7 = 1 and uses 59, and
			// position 14 gives 0 and uses 169.
			switch (j % 7) {
				case 0:
					key = 169;
					break;
				case 1:
					key = 59;
					break;
				case 2:
					key = 31;
					break;
				case 3:
					key = 88;
					break;
				case 4:
					key = 247;
					break;
				case 5:
					key = 222;
					break;
				default:
					key = 37;
					break;
			}
			// Each character is XORed with 106 combined with its position's key, and the cast
			// keeps the result a 16-bit char.
			chars[j] = (char) (chars[j] ^ (106 ^ key));
		}
		// intern returns the pooled canonical instance of the built string.
		decodedText = new String(chars).intern();
	} 
}
