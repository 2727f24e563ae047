/*
 * Carries the list of per-record sync results and holds a class-wide activation counter that the
 * other response classes read and change; computeStatusCode maps that counter to a status.
 */
package com.lorlator.mekp.client.response;

import com.lorlator.mekp.client.MekpClientSyncManager;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.util.cache.factory.ResultItem;

import java.util.List;

public class DataSynchronizationResponse extends ResponseMessage implements ResultItem {
	private List<MekpClientSyncManager.MekpRecordSyncResult> records;

	static {
		// The counter is still 0 when this runs, so the status is 0x3b and the counter is set to
		// 3; after that the status stays 0 until the counter is set back to 0.
		if (computeStatusCode() != 0) {
			DataSynchronizationResponse.setActivationCount(3);
		}
	}

	public DataSynchronizationResponse (List<MekpClientSyncManager.MekpRecordSyncResult> records) {
		this.records = records;
	}
	
	public List<MekpClientSyncManager.MekpRecordSyncResult> getRecords() {
		return records;
	}

	private static int activationCount;

	public static void setActivationCount(int activationCount) {
		DataSynchronizationResponse.activationCount = activationCount;
	}

	public static int getActivationCount() {return activationCount;}

	public static int computeStatusCode() {
		if (getActivationCount() == 0) {
			return 0x3b;
		}
		return 0;
	}
}
