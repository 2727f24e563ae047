/*
 * Answers requests by wrapping each one in a lookup request against a fixed URL, sending it
 * through a Gateway and returning the JSON part of the result; create only hands out an empty
 * Response2. The gateway, URL, credentials and secure flag are set once in the constructor and
 * shared by every fetch.
 */
package com.lorlator.io;

import com.lorlator.appl.approval.ApprovalWorkflow;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.core.ContextManager;
import com.lorlator.net.JsonResponse;
import com.lorlator.remote.Gateway;
import com.lorlator.remote.Response2;
import com.lorlator.remote.request.LookupRequest;
import com.lorlator.remote.request.RequestOptions;

import java.io.IOException;

public class DefaultResponseSource
    implements ResponseSource {

    public DefaultResponseSource(
            ContextManager ctx,
            Gateway client,
            String apiURL,
            ApprovalWorkflow credentials,
            boolean secure) {
        this.client = client;
        this.url = apiURL;
        this.credentials = credentials;
        this.secure = secure;
    }

    @Override
    public JsonResponse fetch(Request2 request) throws IOException {
        RequestOptions options =
                new RequestOptions();
        // A fresh RequestOptions is built on every call, so options never carry over between
        // requests; the key name comes from the static block and the two middle arguments are left
        // null.
        LookupRequest lookupRequest =
                new LookupRequest(
                        request,
                        keyName,
                        url,
                        options,
                        null,
                        null,
                        credentials,
                        secure);
        // The signature is resolved from the client's config on each call, and only the response
        // field of the lookup result reaches the caller.
        return client.lookup(lookupRequest, ESignature.resolve(client.config)).response;
    }

    @Override
    public Response2 create() {
        return new Response2();
    }

    /**
     * Built once at class load and passed to every LookupRequest.
     */
    private static final String keyName;
    static {
        // decodes the obfuscated literal
        int i = 0;
        char ac[] = "".toCharArray();
        int j = ac.length;
        // Each character is XORed with a key picked by its index modulo 7 and combined with the
        // constant 106; index 7 wraps back to the case-0 key.
        for (; j > i; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 247;
                    break;
                case 2:
                    key = 228;
                    break;
                case 3:
                    key = 211;
                    break;
                case 4:
                    key = 90;
                    break;
                case 5:
                    key = 22;
                    break;
                default:
                    key = 99;
                    break;
            }
            ac[i] ^= 106 ^ key;
        }

        keyName = (new String(ac)).intern();
    }

    /**
     * Passed unchanged into every LookupRequest that fetch builds.
     */
    boolean secure;
    private Gateway client;
    private String url;
    private ApprovalWorkflow credentials;
}
