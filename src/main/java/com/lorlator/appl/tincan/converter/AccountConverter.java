/*
 * Converts a JSON account into an xAPI Account built from its name and home page; a null account
 * gives null, so an agent without one keeps none.
 */
package com.lorlator.appl.tincan.converter;

import com.lorlator.appl.tincan.json.TincanJsonAccount;

import gov.adlnet.xapi.model.Account;

class AccountConverter extends Converter<TincanJsonAccount, Account> {

  final TincanConverter converter;

  AccountConverter(TincanConverter converter) {
    super(converter);
    this.converter = converter;
  }

  @Override
  protected Account convert(TincanJsonAccount jsonAccount) {
    if (jsonAccount == null)
      return null;
    return new Account(jsonAccount.getName(), jsonAccount.getHomePage());
  }
}
