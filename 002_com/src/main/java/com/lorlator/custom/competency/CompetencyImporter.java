/*
 * Starts a competency import by submitting a lookup request to the gateway instead of answering
 * the request directly. fetch bundles the incoming request with a loader name computed once in a
 * static initializer, the course key, the approval options, the overwrite flag and a
 * CompetencyDataLoader pointed at the data path. The gateway can later ask that loader for its
 * executable, a CompetencyImportJob. fetch itself returns null, and create supplies an empty
 * Response.
 */
package com.lorlator.custom.competency;

import com.lorlator.appl.workflow.ApprovalWorkflow;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.net.JsonResponse;
import com.lorlator.service.Gateway;
import com.lorlator.service.Response;
import com.lorlator.service.lookup.LookupRequest;
import com.lorlator.io.Request;
import com.lorlator.io.ResponseSource;

public class CompetencyImporter implements ResponseSource {
   
   /**
    * Computed once when the class loads and shared by every instance as the name sent with each
    * lookup request.
    */
   private static final String loaderName;
   
    static {
        String s = "";
        final char[] charArr = s.toCharArray();
        final int length = charArr.length;
        int i = 0;
        // Each character is XOR-ed with 81 and a key cycling over seven values
        do {
            int key = 0;
            switch (i % 7) {
            case 0:
                key = 196;
                break;
            case 1:
                key = 100;
                break;
            case 2:
                key = 242;
                break;
            case 3:
                key = 169;
                break;
            case 4:
                key = 197;
                break;
            case 5:
                key = 163;
                break;
            default:
                key = 213;
                break;
            }
            charArr[i] = (char) (charArr[i] ^ (81 ^ key));
            i++;
        } while (i < length);
        // Interning gives the computed name the JVM's canonical string instance.
        loaderName = new String(charArr).intern();
    }
    
	private final Gateway service;
	private final String courseKey;
	private final String dataPath;
	private final ApprovalWorkflow options;
	private final boolean overwrite;
	
	public CompetencyImporter(Gateway service, String courseKey, String dataPath, ApprovalWorkflow options, boolean overwrite) {
		this.service = service;
		this.courseKey = courseKey;
		this.dataPath = dataPath;
		this.options = options;
		this.overwrite = overwrite;
	}
	
	@Override
	public final JsonResponse fetch(Request request) {
		// A new loader is built on each fetch, so every submission carries its own loader holding
		// this importer's data path.
		CompetencyDataLoader dataLoader = new CompetencyDataLoader(dataPath);
		service.submit(new LookupRequest(request, loaderName, courseKey, dataLoader, null, null,options,overwrite),ESignature.defaultContext());
		// The submission's outcome is not passed back; callers always receive null here.
		return null;
	}

	@Override
	public final Response create() {
		return new Response();
	}
}
