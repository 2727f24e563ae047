package com.lorlator.mekp.client;

import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.objects.ObjectType;

/**
 * The client side of the synchronization with the host; owner of the result a requester reports
 * for each record it synchronized.
 */
public class MekpClientSyncManager {

	/**
	 * The outcome of synchronizing one record: its id, its kind and the host's response code.
	 */
	public static class MekpRecordSyncResult {

		private final String id;
		private final ObjectType type;
		private final MekpResponseCode responseCode;

		public MekpRecordSyncResult(String id, ObjectType type, MekpResponseCode responseCode) {
			this.id = id;
			this.type = type;
			this.responseCode = responseCode;
		}
	}
}
