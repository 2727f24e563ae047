/*
 * Carries a list of per-record sync results as a response message, and keeps one static int array
 * that the other response classes also read and replace.
 */
package com.lorlator.mekp.client.response;

import com.lorlator.mekp.client.MekpClientSyncManager.MekpRecordSyncResult;
import com.lorlator.mekp.common.messages.ResponseMessage;

import java.util.List;

public class DataSynchronizationResponse extends ResponseMessage {
    private static int [] scratch = null;

    /**
     * Stored as given, not copied, so later changes to the caller's list show through getRecords.
     */
    private List<MekpRecordSyncResult> records;

    public DataSynchronizationResponse(List<MekpRecordSyncResult> records) {
        super();
        this.records = records;
    }

    public List<MekpRecordSyncResult> getRecords() {
        return records;
    }

    public static void setScratch(final int[] scratch) {
        DataSynchronizationResponse.scratch = scratch;
    }

    public static int[] getScratch() {
        return scratch;
    }

    // Make sure the shared scratch array exists once the class is loaded.
    static {
        if (getScratch() == null) {
            setScratch(new int[5]);
        }
    }

}
