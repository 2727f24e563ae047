/*
 * Opens a stream for a request by building a FileRequest for the stored file name and running it
 * through the Connector, with signing settings resolved from the connector's settings. It returns
 * the service response from that call. The access evaluator and flag given at construction are
 * passed unchanged into every request. createConfig gives back a new default ConnectorConfig on
 * each call.
 */
package com.lorlator.archive;

import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.filter.AccessEvaluator;
import com.lorlator.connector.Connector;
import com.lorlator.connector.ConnectorConfig;
import com.lorlator.connector.request.FileId;
import com.lorlator.connector.request.FileRequest;
import com.lorlator.core.ContextManager;
import com.lorlator.net.ServiceResponse;

import java.io.IOException;

public class ConnectorStream
        implements StreamProvider {

    private Connector connector;

    private String fileName;

    private AccessEvaluator options;

    boolean flag;

    /**
     * Computed once in the static block and interned; the same value is passed as the second
     * FileRequest argument on every open.
     */
    private static final String NAME;

    static {
        // decode the XOR-masked constant
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 189;
                    break;
                case 1:
                    key = 134;
                    break;
                case 2:
                    key = 219;
                    break;
                case 3:
                    key = 165;
                    break;
                case 4:
                    key = 71;
                    break;
                case 5:
                    key = 21;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (193 ^ key));
            index++;
        } while (index < chars.length);
        NAME = new String(chars).intern();
    }

    public ConnectorStream(ContextManager ctx, Connector connector, String fileName,
                           AccessEvaluator options, boolean flag) {
        this.connector = connector;
        this.fileName = fileName;
        this.options = options;
        this.flag = flag;
    }

    @Override
    public ServiceResponse open(StreamRequest request)
            throws IOException {
        // A new FileId is created for each open and handed to the request.
        FileId fid = new FileId();

        ServiceResponse response = null;
        // execute returns a result whose response field is passed back as-is; the two null
        // arguments go through unchanged.
        response = this.connector.execute(
                new FileRequest(request, NAME, this.fileName, fid,
                        null, null, this.options, this.flag),
                ESignatureHelper.resolve(this.connector.settings)).response;
        return response;
    }

    @Override
    public ConnectorConfig createConfig() {
        return new ConnectorConfig();
    }
}
