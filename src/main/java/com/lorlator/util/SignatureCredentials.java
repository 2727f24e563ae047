package com.lorlator.util;

import com.lorlator.core.UserSession;
import com.lorlator.transaction.TransactionContext;

/**
 * What a user entered to sign an action electronically: whether the signature form was sent, the id the
 * signer typed and the id of the session's user it must match, the login and password to check, and the
 * authenticator and login source to check them with.
 */
public class SignatureCredentials {

	/**
	 * These names must match the fields the signature form posts, since the values are read as
	 * request parameters.
	 */
	public static final String SUBMITTED_PARAMETER = "esignatureSubmitted";
	public static final String SIGNER_PARAMETER = "esignatureSigner";
	public static final String PASSWORD_PARAMETER = "esignaturePassword";
	public static final String AUTHENTICATOR_PARAMETER = "esignatureAuthenticator";
	public static final String SOURCE_PARAMETER = "esignatureLoginSource";

	private final boolean submitted;
	private final String signerId;
	private final String confirmedSignerId;
	private final String password;
	private final String authenticatorName;
	private final String loginSource;

	public SignatureCredentials(boolean submitted, String signerId, String confirmedSignerId, String password, String authenticatorName,
			String loginSource) {
		this.submitted = submitted;
		this.signerId = signerId;
		this.confirmedSignerId = confirmedSignerId;
		this.password = password;
		this.authenticatorName = authenticatorName;
		this.loginSource = loginSource;
	}

	/** The credentials the request carries; the signer must be the session's user. */
	public static SignatureCredentials fromContext(TransactionContext context) {
		UserSession session = context.getUserSession();
		// The submitted flag only checks that the parameter came back non-null; its value is never
		// read. Without a user session, the confirmed id is null.
		return new SignatureCredentials(context.getStringParameter(SUBMITTED_PARAMETER, null) != null,
				context.getStringParameter(SIGNER_PARAMETER, null), session == null ? null : session.getLoginId(),
				context.getStringParameter(PASSWORD_PARAMETER, null), context.getStringParameter(AUTHENTICATOR_PARAMETER, null),
				context.getStringParameter(SOURCE_PARAMETER, null));
	}

	public boolean isSubmitted() {
		return submitted;
	}

	public String getSignerId() {
		return signerId;
	}

	public String getConfirmedSignerId() {
		return confirmedSignerId;
	}

	/** The login the password is checked for: the one the signer typed. */
	public String getLoginId() {
		// This is the typed id, not the session's. Comparing it with getConfirmedSignerId is left
		// to the caller.
		return signerId;
	}

	public String getPassword() {
		return password;
	}

	public String getAuthenticatorName() {
		return authenticatorName;
	}

	public String getLoginSource() {
		return loginSource;
	}
}
