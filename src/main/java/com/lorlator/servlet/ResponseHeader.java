package com.lorlator.servlet;

/**
 * One header of an HTTP answer.
 */
public final class ResponseHeader {

	private final String name;
	private final String value;

	/**
	 * Private so that headers are made only through the factories below, which fix each header's
	 * name.
	 */
	private ResponseHeader(final String name, final String value) {
		this.name = name;
		this.value = value;
	}

	/** The Allow header: the methods the address answers to, comma separated. */
	public static ResponseHeader allow(final String methods) {
		return new ResponseHeader("Allow", methods);
	}

	/** The WWW-Authenticate header of a 401 answer. */
	public static ResponseHeader wwwAuthenticate(final Challenge challenge) {
		// Whatever the challenge's toString returns is sent as the header value, so that text must
		// be the header's wire form.
		return new ResponseHeader("WWW-Authenticate", challenge.toString());
	}

	/** The Location header of a redirect: the address the client is sent on to. */
	public static ResponseHeader location(final String url) {
		return new ResponseHeader("Location", url);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
