/*
 * Collects the eight values of a ConnectorRequest; each setter stores its argument and returns the
 * same builder so calls chain, and build passes every value to the constructor.
 */
package com.lorlator.external.skillsoft.olsa;

/**
 * Builds a {@link ConnectorRequest} one value at a time.
 */
public class ConnectorRequestBuilder {

	private String clientId;
	private String clientSecret;
	private int count;
	private int start;
	private boolean licensedOnly;
	private String launchMode;
	private String product;
	private String prefix;

	/**
	 * Package-private, so builders are made only within this package.
	 */
	ConnectorRequestBuilder() {
	}

	public ConnectorRequestBuilder clientId(String clientId) {
		this.clientId = clientId;
		return this;
	}

	public ConnectorRequestBuilder clientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
		return this;
	}

	public ConnectorRequestBuilder count(int count) {
		this.count = count;
		return this;
	}

	public ConnectorRequestBuilder start(int start) {
		this.start = start;
		return this;
	}

	public ConnectorRequestBuilder licensedOnly(boolean licensedOnly) {
		this.licensedOnly = licensedOnly;
		return this;
	}

	public ConnectorRequestBuilder launchMode(String launchMode) {
		this.launchMode = launchMode;
		return this;
	}

	public ConnectorRequestBuilder product(String product) {
		this.product = product;
		return this;
	}

	public ConnectorRequestBuilder prefix(String prefix) {
		this.prefix = prefix;
		return this;
	}

	/**
	 * Unset values keep Java defaults: null strings, zero counts, false licensedOnly; each call
	 * reads the current values.
	 */
	public ConnectorRequest build() {
		return new ConnectorRequest(clientId, clientSecret, count, start, licensedOnly, launchMode, product, prefix);
	}
}
