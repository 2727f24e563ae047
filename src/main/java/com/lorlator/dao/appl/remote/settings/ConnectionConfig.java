package com.lorlator.dao.appl.remote.settings;

/**
 * Where and as whom to connect to a remote server.
 */
public interface ConnectionConfig {

	String getHost();

	void setHost(String host);

	/**
	 * The port is kept as text, exactly as given.
	 */
	String getPort();

	void setPort(String port);

	String getUser();

	void setUser(String user);

	String getPassword();

	void setPassword(String password);
}
