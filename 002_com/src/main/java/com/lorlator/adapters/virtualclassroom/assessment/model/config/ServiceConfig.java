package com.lorlator.adapters.virtualclassroom.assessment.model.config;

import com.lorlator.view.ViewContext;

/**
 *	Configuration information class for service settings
 *	containing details about the service and its configuration.
 */
public final class ServiceConfig {

	/** Connection information for the service */
	private ConnectionInfo connection;

	/** Display name of the service */
	private String displayName;

	/** Service description text */
	private String description;

	/** Service endpoint URL */
	private String endpoint;

	/** Host server address */
	private String host;

	/** Service client settings */
	private ClientSettings settings;

	/** Authentication configuration */
	private AuthConfig auth;

	/** Service audience identifier */
	private String audience;

	/** Service issuer identifier */
	private String issuer;

	/** Service scope settings */
	private String scope;

	/** Shared marker value checked on construction */
	private static String marker;

	static {
		if (getMarker() == null) {
			setMarker("");
		}
	}

	/**
	 *	Constructs complete service configuration
	 *	@param displayName service display name
	 *	@param description service description
	 *	@param endpoint service endpoint
	 *	@param host host address
	 *	@param audience service audience
	 *	@param issuer service issuer
	 *	@param settings client settings
	 *	@param scope service scope
	 *	@param connection connection information
	 *	@param auth authentication settings
	 */
	public ServiceConfig(final String displayName, final String description, final String endpoint, 
			final String host, final String audience, final String issuer,
			final ClientSettings settings, final String scope, final ConnectionInfo connection,
			final AuthConfig auth) {
		final String currentMarker = getMarker();
		this.displayName = displayName;
		this.description = description;
		this.endpoint = endpoint;
		this.host = host;
		this.audience = audience;
		this.issuer = issuer;
		this.settings = settings;
		this.scope = scope;
		this.connection = connection;
		this.auth = auth;
		if (currentMarker == null) {
			ViewContext.setFlags(new String[4]);
		}
	}
	
	/*
	#region Getters
	*/
	public final ConnectionInfo getConnection(){
		return this.connection;
	}
	public final String getDisplayName(){
		return this.displayName;
	}
	public final String getDescription(){
		return this.description;
	}
	public final String getEndpoint(){
		return this.endpoint;
	}
	public final String getHost(){
		return this.host;
	}
	public final ClientSettings getSettings(){
		return this.settings;
	}
	public final AuthConfig getAuth(){
		return this.auth;
	}
	public final String getAudience(){
		return this.audience;
	}
	public final String getIssuer(){
		return this.issuer;
	}
	public final String getScope(){
		return this.scope;
	}
	/*
	#endregion

	#region Setters
	*/
	public final void setConnection(final ConnectionInfo connection){
		this.connection = connection;
	}
	public final void setDisplayName(final String displayName){
		this.displayName = displayName;
	}
	public final void setDescription(final String description){
		this.description = description;
	}
	public final void setEndpoint(final String endpoint){
		this.endpoint = endpoint;
	}
	public final void setHost(final String host){
		this.host = host;
	}
	public final void setSettings(final ClientSettings settings){
		this.settings = settings;
	}
	public final void setAuth(final AuthConfig auth){
		this.auth = auth;
	}
	public final void setAudience(final String audience){
		this.audience = audience;
	}
	public final void setIssuer(final String issuer){
		this.issuer = issuer;
	}
	public final void setScope(final String scope){
		this.scope = scope;
	}
	/*
	#endregion
	*/

	public static void setMarker(final String marker){
		ServiceConfig.marker = marker;
	}
	public static String getMarker(){
		return marker;
	}
}
