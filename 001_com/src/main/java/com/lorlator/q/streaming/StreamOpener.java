/*
 * Handles one request by wrapping it in a JobRequest and running that on a JobRunner. The job runs
 * together with the current ESignatureHelper. The label, access evaluator, corruption-check flag
 * and send mode set at construction go into every job. Each call creates fresh options and fresh
 * settings.
 */
package com.lorlator.q.streaming;

import com.lorlator.appl.filter.AccessEvaluator;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.connector.Request;
import com.lorlator.util.RequestHandler;
import com.lorlator.core.delivery.mode.SendMode;
import com.lorlator.net.JsonResponse;
import com.lorlator.service.JobRunner;
import com.lorlator.service.RequestSettings;
import com.lorlator.service.job.JobOptions;
import com.lorlator.service.job.JobRequest;

import java.io.IOException;

public class StreamOpener implements RequestHandler {
    private final AccessEvaluator config;
    private JobRunner session;
    private String label;
    private final boolean secure;
    private final SendMode store;
    /**
     * Text passed into each JobRequest; the static block decodes it once at class load.
     */
    private static final String notification;

    /**
     * checkForCorruption is kept as secure and storage as store; both are passed to every job.
     */
    public StreamOpener(JobRunner session, String label, AccessEvaluator configuration, boolean checkForCorruption, SendMode storage) {
        this.session = session;
        this.label = label;
        this.config = configuration;
        this.secure = checkForCorruption;
        this.store = storage;
    }

    @Override
    public JsonResponse handle(Request request) throws IOException {
        // The first option is always false; only the send mode comes from this instance.
        JobOptions options = new JobOptions(false, this.store);
        // The two null slots of JobRequest are always left empty here.
        JobRequest stream = new JobRequest(request, notification, this.label, options, null, null, this.config, this.secure);
        // Only the response field of the run result is returned to the caller.
        return session.run(stream, ESignatureHelper.current()).response;
    }

    @Override
    public RequestSettings createSettings() {
        // A new default settings object is made for each call, so no state is shared between
        // requests.
        return new RequestSettings();
    }

    // Decodes the stored message text.
    static {
        String initialData = "";
        char[] cArray = initialData.toCharArray();
        int length = cArray.length;
        boolean continueLoop = true;
        char[] tempData = cArray;
        int index = 0;
        while (continueLoop) {
            int tempIndex = index++;
            char currentChar = tempData[tempIndex];
            int keyValue = -1;
            // Seven position-dependent keys, one for each index modulo 7.
            switch (tempIndex % 7) {
                case 0:
                    keyValue = 104;
                    break;
                case 1:
                    keyValue = 175;
                    break;
                case 2:
                    keyValue = 143;
                    break;
                case 3:
                    keyValue = 57;
                    break;
                case 4:
                    keyValue = 211;
                    break;
                case 5:
                    keyValue = 37;
                    break;
                case 6:
                    keyValue = 196;
                    break;
            }
            // Uses mask 37 XOR key; applying the same XOR again gives back the input.
            tempData[tempIndex] = (char) (currentChar ^ (37 ^ keyValue));
            continueLoop = length > index;
        }
        notification = new String(tempData).intern();
    }
}
