// Stands in for the wiki server's SOAP API (com.atlassian.confluence.rpc), which no registry serves:
// only what the wiki administration code calls.
package com.atlassian.confluence.rpc.soap.beans;

/**
 * A wiki user as the SOAP API passes it: user name, full name, e-mail and profile URL.
 */
public class RemoteUser {
	private final String name;
	private final String fullname;
	private final String email;
	private final String url;

	public RemoteUser(final String name, final String fullname, final String email, final String url) {
		this.name = name;
		this.fullname = fullname;
		this.email = email;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getFullname() {
		return fullname;
	}

	public String getEmail() {
		return email;
	}

	public String getUrl() {
		return url;
	}
}
