/*
 * Contract for one way of logging in. verifyCredential checks an attempt against a stored
 * credential, login runs a full attempt, and afterLogin follows a successful one.
 */
package com.lorlator.auth.login;

import com.lorlator.appl.user.User;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

public interface LoginAdapter {

	boolean verifyCredential(AuthenticationContext context);

	boolean login(LoginEvent event, Connection connection, HttpServletRequest request)
			throws GeneralAuthenticationException, InvalidCredentialsException;

	void afterLogin(LoginEvent event, User user);

}
