/*
 * Fetches transcript entries for a transcript's owner and item through TranscriptDao; a null
 * transcript yields an empty list without querying.
 */
package com.lorlator.loader;

import com.lorlator.appl.learning.record.TranscriptEntry;
import com.lorlator.dao.appl.TranscriptDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.transcript.Transcript;

import java.util.ArrayList;
import java.util.List;

public class TranscriptListLoader extends Loader<List<TranscriptEntry>, Transcript> {

	@Override
	public List<TranscriptEntry> load(TransactionContext txObjectRequest, Transcript filterData) {
		// Each null call gets its own new ArrayList.
		if (null == filterData) {
			return new ArrayList<TranscriptEntry>();
		}
		return new TranscriptDao(txObjectRequest.getConnection()).findEntries(filterData.getOwnerId(), filterData.getItemId());
	}

}
