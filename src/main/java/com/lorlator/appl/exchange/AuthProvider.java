package com.lorlator.appl.exchange;

/**
 * How an Exchange server account signs in, where it is not by password: an account's type holds
 * either the name of one of these or the name of the Exchange version it signs in to by password.
 */
public enum AuthProvider {
	/** Exchange Online through an Azure application: tenant, client id and client secret. */
	ExchangeOnline_OAuth2
}
