/*
 * Opener that turns a Content spec into a DataLoadRequest and runs it through an HttpClient2,
 * returning the content of the response. The endpoint, access checker and verbose flag come from
 * the constructor; the token comes from the class's static initializer.
 */
package com.lorlator.io;

import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.core.ContextManager;
import com.lorlator.cache2.HttpClient2;
import com.lorlator.cache2.ResponseState;
import com.lorlator.dataload.loaders.DataLoadRequest;
import com.lorlator.dataload.loaders.RequestOptions;

import java.io.IOException;

public class Fetcher implements Opener {

    /**
     * Stores the client, endpoint string, access checker and verbose flag for use in every open
     * call.
     */
    public Fetcher(ContextManager ctx, HttpClient2 client, String resolver, AccessChecker resolverStrategies, boolean verbose) {
        this.client = client;
        endpoint = resolver;
        options = resolverStrategies;
        this.verbose = verbose;
    }

    @Override
    public com.lorlator.net.Content open(Content spec) throws IOException {
        RequestOptions requestOptions = new RequestOptions();
        DataLoadRequest request = new DataLoadRequest(spec, token, endpoint, requestOptions, null, null, options, verbose);
        return client.execute(request, ESignature.of(client.config)).content;
    }

    @Override
    public ResponseState newState() {
        return new ResponseState();
    }

    /**
     * Package-visible and not final, so a change after construction affects later open calls.
     */
    boolean verbose;

    private HttpClient2 client;
    private String endpoint;
    private AccessChecker options;

    /**
     * Set once by the static initializer below and passed into every request.
     */
    private static final String token;

    static {
        char[] value = "".toCharArray();
        int end = value.length;
        int i = 0;
        int prime = 156;

        // decodes the constant; the first character is decoded before the length is checked
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 169;
                    break;
                case 1:
                    mask = 238;
                    break;
                case 2:
                    mask = 92;
                    break;
                case 3:
                    mask = 77;
                    break;
                case 4:
                    mask = 162;
                    break;
                case 5:
                    mask = 6;
                    break;
                default:
                    mask = 203;
                    break;
            }
            value[i] = (char) (value[i] ^ (prime ^ mask));
            ++i;
        } while (i < end);

        token = new String(value).intern();
    }

}
