package com.lorlator.password;

import com.lorlator.appl.user.UserAssignment;
import com.lorlator.config.context.ContextSettings;

/**
 * Checks a password against the site's password rules: its greatest length and the digits and
 * special characters it must hold (where a rule is 0 it is not applied), and that it is not the
 * user's login name and does not repeat the password it replaces.
 */
public class PasswordValidator {

	/**
	 * @param oldPassword the password replaced; null where there is none
	 * @param newUser whether the password is that of an account being made
	 */
	public void validate(ContextSettings settings, String oldPassword, String newPassword, UserAssignment user,
			boolean newUser) throws FieldException, DuplicateException {
		int maxLength = settings.maxPasswordLengthOption.getValue();
		// A limit of 0 or less applies none; length counts UTF-16 chars.
		if (maxLength > 0 && newPassword.length() > maxLength) {
			throw new FieldException("longer than " + maxLength);
		}
		int digits = 0;
		int specials = 0;
		for (char c : newPassword.toCharArray()) {
			if (Character.isDigit(c)) {
				digits++;
			} else if (!Character.isLetter(c)) {
				specials++;
			}
		}
		// Counts are never negative, so a required count of 0 never fails. Only the first rule
		// broken is reported.
		if (digits < settings.digitCountOption.getValue()) {
			throw new FieldException("fewer than " + settings.digitCountOption.getValue() + " digits");
		}
		if (specials < settings.specialCountOption.getValue()) {
			throw new FieldException("fewer than " + settings.specialCountOption.getValue() + " special characters");
		}
		// Compared ignoring case; with no user given, this check is skipped.
		if (user != null && newPassword.equalsIgnoreCase(user.getLoginName())) {
			throw new FieldException("the login name");
		}
		// A new account has no password to repeat.
		if (!newUser && newPassword.equals(oldPassword)) {
			throw new DuplicateException();
		}
	}
}
