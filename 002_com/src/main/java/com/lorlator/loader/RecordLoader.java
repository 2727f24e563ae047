/*
 * Looks up an ExamDefinition by key through ExamDefinition.lookup on the transaction's connection,
 * without using the context manager.
 */
package com.lorlator.loader;

import com.lorlator.appl.assessment.ExamDefinition;
import com.lorlator.transaction.TransactionContext;

public class RecordLoader extends Loader<ExamDefinition, String> {

	@Override
	public ExamDefinition load(TransactionContext txObjectRequest, String key) {
		return ExamDefinition.lookup(txObjectRequest.getConnection(), key);
	}

}
