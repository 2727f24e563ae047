/*
 * Response source that runs a lookup request through the gateway on each fetch. The request
 * carries the report name, workflow session and header flag, a fresh result holder and a
 * class-wide output name, and it is executed with the shared ESignature instance. The output name
 * is built once in the static initializer. create returns a new, empty Response2.
 */
package com.lorlator.q.lookup;

import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.workflow.ApprovalWorkflow;
import com.lorlator.net.JsonResponse;
import com.lorlator.report.Gateway;
import com.lorlator.report.Response2;
import com.lorlator.report.request.LookupRequest;
import com.lorlator.report.request.ResultHolder;
import com.lorlator.io.Request2;
import com.lorlator.io.ResponseSource;

import java.io.IOException;

public final class ReportGenerator2 implements ResponseSource
{
	private final Gateway lookup;
	private final String reportName;
	private final ApprovalWorkflow session;
	private final boolean includeHeader;
	/**
	 * Assigned once by the static initializer before any instance exists, then shared by every
	 * fetch.
	 */
	private static final String outputName;
	
	public ReportGenerator2(Gateway lookup, String reportName, ApprovalWorkflow session, boolean includeHeader) {
		this.lookup = lookup;
		this.reportName = reportName;
		this.session = session;
		this.includeHeader = includeHeader;
	}
	@Override
	public JsonResponse fetch(Request2 request) throws IOException
	{
		// A new ResultHolder is built on each call, so no result state carries over from one fetch
		// to the next.
		lookup.execute(new LookupRequest(request, outputName, reportName, new ResultHolder(), null, null, session, includeHeader), ESignature.instance());		
		
		return null;
	}
	@Override
	public Response2 create() {
		return new Response2();
	}
	
	 static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		// a string of at most one character is decoded before the length is checked
		boolean decodeFirst = length <= 1;
		while (decodeFirst || index < length) {
			decodeFirst = false;
			int key;
			// The key repeats every seven characters, so indices 0 and 7 both use the first case.
			switch (index % 7) {
				case 0:
					key = 3;
					break;
				case 1:
					key = 22;
					break;
				case 2:
					key = 30;
					break;
				case 3:
					key = 235;
					break;
				case 4:
					key = 115;
					break;
				case 5:
					key = 128;
					break;
				default:
					key = 184;
					break;
			}
			// XOR is its own inverse, so applying this step twice with the same key restores the
			// original character.
			chars[index] = (char) (chars[index] ^ (114 ^ key));
			index++;
		}
		// intern returns the pooled canonical instance of the built string.
		outputName = new String(chars).intern();
	}
}
