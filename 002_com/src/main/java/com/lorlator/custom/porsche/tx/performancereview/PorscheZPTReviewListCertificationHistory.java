/*
 * Runs ConditionTerm.FETCH_HISTORY against a PorscheZPTCertificationHistoryContext built from the
 * request; the operation is fixed and not taken from a request parameter. Its public text constant
 * is filled by the static block, which XOR-decodes a character array once at class initialisation.
 */
package com.lorlator.custom.porsche.tx.performancereview;

import com.lorlator.exception.CatalogException;
import com.lorlator.exception.ValidationException;
import com.lorlator.custom.porsche.conditions.ConditionTerm;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.sql.SQLException;

public final class PorscheZPTReviewListCertificationHistory implements Transaction{
	/**
	 * Static and final, so it is assigned exactly once, at the point where the decoding loop ends.
	 */
	public static final String text;

	// Decodes the constant by XOR with a position-dependent key
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int seed = 105;
		boolean decodeNext = length <= 1;
		while (true) {
			if (decodeNext) {
				int key;
				switch (index % 7) {
					case 0:
						key = 124;
						break;
					case 1:
						key = 207;
						break;
					case 2:
						key = 197;
						break;
					case 3:
						key = 45;
						break;
					case 4:
						key = 233;
						break;
					case 5:
						key = 222;
						break;
					default:
						key = 135;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
				index++;
				decodeNext = false;
				continue;
			}
			if (length <= index) {
				text = new String(chars).intern();
				break;
			}
			decodeNext = true;
		}
	}
	
	
	public PorscheZPTReviewListCertificationHistory() {

	}

	@Override
	public final void execute(TransactionContext request)
			throws IOException, SQLException, CatalogException,
			AuthenticationRequiredException, ValidationException {

		final PorscheZPTCertificationHistoryContext ch = new PorscheZPTCertificationHistoryContext(request);

		// Same call as PorscheZPTListMyCertificationHistory: the context is the only input passed
		// on.
		ConditionTerm.FETCH_HISTORY.run(ch);
	}	
}
