/*
 * Submits an e-signature request for one file as a task. Each submit builds a Restriction from the
 * stored file name and wraps it in a SignatureRequestService with the archive context, title,
 * owner, notification flag and a class constant. It then hands that service to the executor with
 * ESignatureHelper.current(). The constant is unmasked once by decode when the class is
 * initialized.
 */
package com.lorlator.custom.esignature;

import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.filter.AccessEvaluator;
import com.lorlator.archive.ArchiveContext;
import com.lorlator.archive.ArchiveHandler;
import com.lorlator.net.ServiceResponse;
import com.lorlator.task.TaskExecutor;
import com.lorlator.task.TaskResult;
import com.lorlator.task.request.SignatureRequestService;

public class SignatureRequest implements ArchiveHandler {

    private final TaskExecutor executor;

    private final String title;

    private final String fileName;

    private final AccessEvaluator owner;

    private final boolean notifyOnComplete;

    public SignatureRequest(TaskExecutor executor,
                            String title,
                            String fileName,
                            AccessEvaluator owner,
                            boolean notifyOnComplete) {
        this.executor = executor;
        this.title = title;
        this.fileName = fileName;
        this.owner = owner;
        this.notifyOnComplete = notifyOnComplete;
    }

    @Override
    public final ServiceResponse submit(ArchiveContext ctx) {
        Restriction r = new Restriction(fileName);
        SignatureRequestService signatureRequestService =
                new SignatureRequestService(ctx, seo, title, r, null, null, owner, notifyOnComplete);
        executor.run(signatureRequestService, ESignatureHelper.current());
        // Callers always receive null, because the task's outcome is not turned into a
        // ServiceResponse here.
        return null;
    }

    @Override
    public final TaskResult newResult() {
        return new TaskResult();
    }

    /**
     * Set when the class is initialized, so every SignatureRequestService built in submit gets the
     * same interned string.
     */
    private static final String seo = decode("");

    // Reverses the XOR masking applied to each character of the stored constant.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 220;
                    break;
                case 1:
                    key = 191;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 208;
                    break;
                case 4:
                    key = 245;
                    break;
                case 5:
                    key = 98;
                    break;
                default:
                    key = 76;
                    break;
            }
            // Each character is XORed with 72 XOR the key for its position modulo 7. Positions 0,
            // 7 and 14 share one key, and position 9 uses the case-2 key. XOR undoes itself, so
            // applying the same mask again gives back the input.
            chars[i] = (char) (chars[i] ^ (72 ^ key));
        }
        return new String(chars).intern();
    }
}
