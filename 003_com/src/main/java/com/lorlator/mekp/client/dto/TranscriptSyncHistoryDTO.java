/*
 * Holds one transcript sync attempt: the constructor copies its arguments into final fields,
 * storing configuredEntityName as the description, and the getters return them unchanged. The
 * constructor also reads a static shared string set during class initialization. If that string is
 * null, it passes the static errorMessage to ViewContext.reportError, but the object is still
 * built.
 */
package com.lorlator.mekp.client.dto;

import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.SyncType;
import com.lorlator.mekp.common.tx.dto.MekpSyncPropertiesDTO;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;

public class TranscriptSyncHistoryDTO {
    private final String transcriptId;
    private final String requestId;
    private final String description;
    private final Timestamp syncTime;
    private final SyncType syncType;
    private final MekpResponseCode responseCode;
    private final MekpSyncPropertiesDTO.SyncMethod syncMethod;
    private final String statusMessage;

    public TranscriptSyncHistoryDTO(String transcriptId, String requestId, String configuredEntityName, Timestamp syncTime,
                                    SyncType syncType, MekpResponseCode responseCode,
                                    MekpSyncPropertiesDTO.SyncMethod syncMethod, String statusMessage) {
        // The value is read first, but the null check waits until every field is set, so a
        // reported error never leaves the object half-filled.
        String sharedValue = getSharedValue();
        this.transcriptId = transcriptId;
        this.description = configuredEntityName;
        this.requestId = requestId;
        this.syncTime = syncTime;
        this.syncType = syncType;
        this.responseCode = responseCode;
        this.syncMethod = syncMethod;
        this.statusMessage = statusMessage;
        // This is null only if setSharedValue(null) ran after class initialization, because the
        // static block stores a non-null value.
        if (sharedValue == null) {
            ViewContext.reportError(errorMessage);
        }
    }

    public String getTranscriptId() {
        return transcriptId;
    }

    public String getRequestId() {
        return requestId;
    }

    public Timestamp getSyncTime() {
        return syncTime;
    }

    public SyncType getSyncType() {
        return syncType;
    }

    public MekpResponseCode getResponseCode() {
        return responseCode;
    }

    public MekpSyncPropertiesDTO.SyncMethod getSyncMethod() {
        return syncMethod;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getDescription() {
        return description;
    }
    static {
        // sharedValue is declared below without an initializer, so this assignment is not
        // overwritten later.
        setSharedValue("");
        char[] charArray = "".toCharArray();
        // Decodes the embedded message with a rotating XOR key.
        for (int i = 0, length = charArray.length; true; i++) {
            if (length <= i) {
                errorMessage = new String(charArray).intern();
                break;
            }
            // The key byte is picked by i % 7, so the key repeats every seven characters.
            charArray[i] = (char) ((71 ^ (i % 7 != 0 ? i % 7 != 1 ? i % 7 != 2 ? i % 7 != 3 ? i % 7 != 4 ? i % 7 != 5 ? 98 : 70 : 109 : 219 : 215 : 137 : 165)) ^ charArray[i]);
        }
    }

    private static final String errorMessage;

    public static void setSharedValue(String sharedValue) {
        TranscriptSyncHistoryDTO.sharedValue = sharedValue;
    }

    public static String getSharedValue() {
        return sharedValue;
    }

    private static String sharedValue;
}
