package com.lorlator.config.auth;

import com.lorlator.config.context.ContextSettings;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * The settings of the Drillster link (settings "drillster.*"): the client id and secret Drillster signs its calls
 * to us with, and the address, key, issuer, key id and private key we ask Drillster for API keys with.
 */
public class AuthSettings {

	private static final String PREFIX = "drillster.";

	private final String clientId;
	private final String clientSecret;
	private final String apiUrl;
	private final String apiKey;
	private final String privateKey;
	private final String issuer;
	private final String keyId;

	public AuthSettings(String clientId, String clientSecret, String apiUrl, String apiKey, String privateKey, String issuer,
			String keyId) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.apiUrl = apiUrl;
		this.apiKey = apiKey;
		this.privateKey = privateKey;
		this.issuer = issuer;
		this.keyId = keyId;
	}

	/** The settings of the link, when the settings name a client id or an API address; empty otherwise. */
	public static Optional<AuthSettings> find(ContextSettings settings) {
		// Keys are "drillster." plus the name, e.g. drillster.clientId, given as
		// -Dlorlator.drillster.clientId.
		String clientId = settings.getProperty(PREFIX + "clientId", "");
		String apiUrl = settings.getProperty(PREFIX + "apiUrl", "");
		// A value of only whitespace counts as blank. Either value alone is enough to return
		// settings.
		if (StringUtils.isBlank(clientId) && StringUtils.isBlank(apiUrl)) {
			return Optional.empty();
		}
		// Settings not given become empty strings, never null. Given values are kept untrimmed.
		return Optional.of(new AuthSettings(clientId, settings.getProperty(PREFIX + "clientSecret", ""), apiUrl,
				settings.getProperty(PREFIX + "apiKey", ""), settings.getProperty(PREFIX + "privateKey", ""),
				settings.getProperty(PREFIX + "issuer", ""), settings.getProperty(PREFIX + "keyId", "")));
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public String getIssuer() {
		return issuer;
	}

	public String getKeyId() {
		return keyId;
	}
}
