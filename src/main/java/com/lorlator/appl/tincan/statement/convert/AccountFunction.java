/*
 * Converts a JSON account into an xAPI Account built from its name and home page, as one of the
 * StatementConverters functions; a null account gives null.
 */
package com.lorlator.appl.tincan.statement.convert;

import com.lorlator.appl.tincan.json.TincanJsonAccount;

import gov.adlnet.xapi.model.Account;

class AccountFunction extends ConverterFunction<TincanJsonAccount,Account> {

	final StatementConverters owner1;

	AccountFunction(StatementConverters owner) {
		super(owner);
		owner1 = owner;
	}

	@Override
	public Account convert(TincanJsonAccount jsonAccount) {
		if (jsonAccount == null) {
			return null;
		}
		return new Account(jsonAccount.getName(), jsonAccount.getHomePage());
	}

}
