/*
 * JavaMail authenticator that answers every credential request from the session with the fixed
 * username and password given at construction, as a new PasswordAuthentication each time.
 */
package com.lorlator.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class PasswordAuthenticator extends Authenticator
{
	private final String	username;
	private final String	password;

	public PasswordAuthenticator(final String username, final String password) {
		this.username = username;
		this.password = password;
	}

	public PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(this.username, this.password);
	}
}
