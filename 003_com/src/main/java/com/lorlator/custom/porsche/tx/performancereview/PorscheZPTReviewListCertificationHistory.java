/*
 * Implements a transaction whose only step is to build a PorscheZPTCertificationHistoryContext
 * from the TransactionContext and run CertificationOperation.FETCH_HISTORY on it. No request
 * parameter selects a different operation. A public NAME constant is assigned once by the static
 * initializer when the class loads.
 */
package com.lorlator.custom.porsche.tx.performancereview;

import com.lorlator.errors.ProcessingException;
import com.lorlator.errors.RequestException;
import com.lorlator.custom.porsche.award.CertificationOperation;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.sql.SQLException;

public final class PorscheZPTReviewListCertificationHistory implements Transaction {
	
	/**
	 * Being static final, NAME is written exactly once, in the static block below.
	 */
	public static final String NAME;

	// the text is stored XOR-masked and decoded here
	static {
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 111;
					break;
				case 1:
					mask = 207;
					break;
				case 2:
					mask = 9;
					break;
				case 3:
					mask = 64;
					break;
				case 4:
					mask = 214;
					break;
				case 5:
					mask = 50;
					break;
				default:
					mask = 114;
					break;
			}
			chars[i] = (char) (chars[i] ^ (204 ^ mask));
			i++;
		} while (i < chars.length);
		NAME = new String(chars).intern();
	}
	
	@Override
	public final void execute(TransactionContext context) throws IOException, SQLException, RequestException, AuthenticationRequiredException, ProcessingException {
		
		// The wrapper is created per call and dropped afterwards, so concurrent executions share
		// no context.
		PorscheZPTCertificationHistoryContext performanceReviewContext = new PorscheZPTCertificationHistoryContext(context);
		CertificationOperation.FETCH_HISTORY.run(performanceReviewContext);
	}
}
