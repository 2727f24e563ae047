/*
 * Runs a certification operation chosen by the request. The incoming TransactionContext is wrapped
 * in a PorscheZPTCertificationHistoryContext, the value of the parameter keyed "LIST" is read from
 * it, and that value is resolved to a CertificationOperation constant that then runs. It
 * dispatches the same way as the my-certification transaction.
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

public final class PorscheZPTReviewCertificationHistory implements Transaction {
	
	public static final String NAME;

	// the text is stored XOR-masked and decoded here
	static {
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 207;
					break;
				case 1:
					mask = 175;
					break;
				case 2:
					mask = 136;
					break;
				case 3:
					mask = 72;
					break;
				case 4:
					mask = 9;
					break;
				case 5:
					mask = 12;
					break;
				default:
					mask = 13;
					break;
			}
			chars[i] = (char) (chars[i] ^ (132 ^ mask));
			i++;
		} while (i < chars.length);
		NAME = new String(chars).intern();
	}
	
	@Override
	public final void execute(TransactionContext context) throws IOException, SQLException, RequestException, AuthenticationRequiredException, ProcessingException {
		
		PorscheZPTCertificationHistoryContext performanceReviewContext = new PorscheZPTCertificationHistoryContext(context);
		// The lookup key is the enum constant's own name, so the request must send a parameter
		// called LIST whose value names one CertificationOperation constant.
		String operationName = performanceReviewContext.getParameter(CertificationOperation.LIST.name());
		// An unknown or differently-cased name makes valueOf throw IllegalArgumentException, and a
		// null value makes it throw NullPointerException, before any operation runs.
		CertificationOperation.valueOf(operationName).run(performanceReviewContext);
	}
}
