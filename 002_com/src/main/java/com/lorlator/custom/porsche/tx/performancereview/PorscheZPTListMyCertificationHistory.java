/*
 * Transaction that wraps the request in a PorscheZPTCertificationHistoryContext and runs
 * ConditionTerm.FETCH_HISTORY on it, with no request parameter choosing the operation. A static
 * block fills the public text constant once, when the class is initialised, before any instance
 * runs.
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

public final class PorscheZPTListMyCertificationHistory implements Transaction{
	/**
	 * Final and public; it is assigned only at the loop's exit, after every character has been
	 * processed, and the result is interned.
	 */
	public static final String text;

	// Decodes the constant by XOR with a position-dependent key
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int seed = 215;
		boolean decodeNext = length <= 1;
		while (true) {
			if (decodeNext) {
				int key;
				// The mask for a character is seed XOR one of seven keys chosen by index mod 7, so
				// the mask pattern repeats every seven characters.
				switch (index % 7) {
					case 0:
						key = 163;
						break;
					case 1:
						key = 93;
						break;
					case 2:
						key = 159;
						break;
					case 3:
						key = 243;
						break;
					case 4:
						key = 151;
						break;
					case 5:
						key = 196;
						break;
					default:
						key = 92;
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


	public PorscheZPTListMyCertificationHistory() {

	}

	@Override
	public final void execute(TransactionContext request)
			throws IOException, SQLException, CatalogException,
			AuthenticationRequiredException, ValidationException {

		final PorscheZPTCertificationHistoryContext ch = new PorscheZPTCertificationHistoryContext(request);

		ConditionTerm.FETCH_HISTORY.run(ch);
	}	
}
