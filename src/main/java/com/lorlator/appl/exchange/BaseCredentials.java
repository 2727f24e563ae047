/*
 * Holds the fields shared by Exchange server accounts as a mutable bean that subclasses extend.
 * The protected constructor with arguments sets the connection parts (address, tenant, type,
 * client id and config key) and leaves identity and audit fields to the setters. The no-argument
 * constructor leaves every field null for subclasses filled field by field, as the password
 * account's builder does.
 */
package com.lorlator.appl.exchange;

import java.sql.Timestamp;

/**
 * An Exchange server account the calendars are synchronised through (table exchange_servers):
 * its id and name, its type (an Exchange version, or {@link AuthProvider#ExchangeOnline_OAuth2}),
 * the mailbox it acts as, and who created it when.
 */
public abstract class BaseCredentials {

	private String id;
	private String name;
	private String url;
	private String tenantId;
	private String type;
	private String clientId;
	/**
	 * configKey has no setter, so only the constructor with arguments can set it; accounts made
	 * with the no-argument constructor keep it null.
	 */
	private String configKey;
	private String email;
	private String createdBy;
	private Timestamp createdOn;

	protected BaseCredentials() {
	}

	/**
	 * Parameters are url, tenantId, type, clientId and configKey, all Strings, so a call with them
	 * out of order still compiles.
	 */
	protected BaseCredentials(final String url, final String tenantId, final String type, final String clientId,
			final String configKey) {
		this.url = url;
		this.tenantId = tenantId;
		this.type = type;
		this.clientId = clientId;
		this.configKey = configKey;
	}

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(final String tenantId) {
		this.tenantId = tenantId;
	}

	public String getType() {
		return type;
	}

	public void setType(final String type) {
		this.type = type;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(final String clientId) {
		this.clientId = clientId;
	}

	public String getConfigKey() {
		return configKey;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(final String email) {
		this.email = email;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(final String createdBy) {
		this.createdBy = createdBy;
	}

	public Timestamp getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(final Timestamp createdOn) {
		this.createdOn = createdOn;
	}
}
