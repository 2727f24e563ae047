/*
 * Loads one transcript entry by key through a TranscriptDao2 built on the transaction's
 * connection, creating a new DAO for each call.
 */
package com.lorlator.loader;

import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.dao.course.TranscriptDao2;
import com.lorlator.transaction.TransactionContext;

public class TranscriptLoader extends Loader<TranscriptEntry3, String> {

	@Override
	public TranscriptEntry3 load(TransactionContext txObjectRequest, String key) {
		return new TranscriptDao2(txObjectRequest.getConnection())
			.findEntry(key);
	}

}
