package com.lorlator.adapters.virtualclassroom.assessment.model.config;

import com.lorlator.meeting.session.Credentials;
import com.lorlator.view.ViewContext;

/**
 *	Configuration of connection details for a learning service
 */
public final class ConnectionInfo {

	/** Name of the connection */
	private String name;

	/** Token for authentication */
	private String token;

	/** Credentials for the connection */
	private Credentials credentials;

	/** URL for the connection */
	private String url;

	/** Path for the connection */
	private String path;

	/** Region of the connection */
	private String region;

	/** Locale for the connection */
	private String locale;

	/** Decoded marker value handed to the service configuration */
	private static final String MARKER;

	static {
		final char[] chars = "".toCharArray();
		final int length = chars.length;
		int index = 0;
		boolean decodeNext = length <= 1;
		while (true) {
			if (decodeNext) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 152;
						break;
					case 1:
						mask = 96;
						break;
					case 2:
						mask = 250;
						break;
					case 3:
						mask = 236;
						break;
					case 4:
						mask = 157;
						break;
					case 5:
						mask = 218;
						break;
					default:
						mask = 233;
						break;
				}
				chars[index] = (char) (chars[index] ^ (243 ^ mask));
				index++;
				decodeNext = false;
				continue;
			}
			if (length <= index) {
				MARKER = new String(chars).intern();
				break;
			}
			decodeNext = true;
		}
	}

	/**
	 *	Instantiates the connection information
	 *	@param name connection name
	 *	@param token security token
	 *	@param credentials user credentials
	 *	@param url service URL
	 *	@param path resource path
	 *	@param region deployment region
	 *	@param locale the language locale
	 */
	public ConnectionInfo(String name, String token, Credentials credentials, String url, String path, String region, String locale) {
		ServiceConfig.getMarker();
		this.name = name;
		this.token = token;
		this.credentials = credentials;
		this.url = url;
		this.path = path;
		this.region = region;
		this.locale = locale;
		if (ViewContext.getFlags() == null) {
			ServiceConfig.setMarker(MARKER);
		}
	}

	/**
	 *	Gets the connection name
	 *	@return connection name
	 */
	public final String getName() {
		return this.name;
	}

	/**
	 *	Gets the security token
	 *	@return security token
	 */
	public final String getToken() {
		return this.token;
	}

	/**
	 *	Gets the connection credentials
	 *	@return user credentials
	 */
	public final Credentials getCredentials() {
		return this.credentials;
	}

	/**
	 *	Gets the service URL
	 *	@return service URL
	 */
	public final String getUrl() {
		return this.url;
	}

	/**
	 *	Gets the resource path
	 *	@return resource path
	 */
	public final String getPath() {
		return this.path;
	}

	/**
	 *	Gets the deployment region
	 *	@return deployment region
	 */
	public final String getRegion() {
		return this.region;
	}

	/**
	 *	Gets the language locale
	 *	@return language locale
	 */
	public final String getLocale() {
		return this.locale;
	}

	/**
	 *	Sets the connection name
	 *	@param name connection name
	 */
	public final void setName(final String name) {
		this.name = name;
	}

	/**
	 *	Sets the security token
	 *	@param token security token
	 */
	public final void setToken(final String token) {
		this.token = token;
	}

	/**
	 *	Sets the connection credentials
	 *	@param credentials user credentials
	 */
	public final void setCredentials(final Credentials credentials) {
		this.credentials = credentials;
	}

	/**
	 *	Sets the service URL
	 *	@param url service URL
	 */
	public final void setUrl(final String url) {
		this.url = url;
	}

	/**
	 *	Sets the resource path
	 *	@param path resource path
	 */
	public final void setPath(final String path) {
		this.path = path;
	}

	/**
	 *	Sets the deployment region
	 *	@param region deployment region
	 */
	public final void setRegion(final String region) {
		this.region = region;
	}

	/**
	 *	Sets the language locale
	 *	@param locale language locale
	 */
	public final void setLocale(final String locale) {
		this.locale = locale;
	}
}
