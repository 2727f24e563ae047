/*
 * Holds two flags, fixed at construction, that each formatting call passes down to UserName:
 * whether the family name leads and whether pids are masked. A PersonName or bare first and last
 * strings are first turned into a UserName, so the text comes from UserName's format methods. A
 * null name gives an empty string in every method except getIdForDisplay.
 */
package com.lorlator.appl.user.name;

import java.io.Serializable;
import java.util.ResourceBundle;

/**
 * How user names are shown: family name first or not, and whether user ids are masked.
 */
public class NameFormat implements Serializable {
	private static final long serialVersionUID = 2316458032716630587L;

	protected final boolean showFamilyNameFirst;
	protected final boolean secure;

	public NameFormat(boolean showFamilyNameFirst, boolean secure) {
		this.showFamilyNameFirst = showFamilyNameFirst;
		this.secure = secure;
	}

	/** The order of names for the locale: family name first or given name first, as names are shown, then middle name. */
	public java.util.Comparator<UserName> getNameOrder(final java.util.Locale locale) {
		// The Collator compares by the locale's rules. The lambda falls back from the leading name
		// to the other name, then to the stored middle name, not one set by setMiddleName; with
		// family name first, "Lee, Ann" sorts before "Lee, Bo".
		final java.text.Collator collator = java.text.Collator.getInstance(locale);
		return (a, b) -> {
			int order = collator.compare(showFamilyNameFirst ? a.familyName : a.givenName, showFamilyNameFirst ? b.familyName : b.givenName);
			if (order == 0) {
				order = collator.compare(showFamilyNameFirst ? a.givenName : a.familyName, showFamilyNameFirst ? b.givenName : b.familyName);
			}
			return order != 0 ? order : collator.compare(a.middleName, b.middleName);
		};
	}

	public boolean isShowFamilyNameFirst() {
		return showFamilyNameFirst;
	}

	public String formatName(UserName userName) {
		return userName == null ? "" : userName.format(showFamilyNameFirst, true);
	}

	public String formatName(PersonName personName) {
		return personName == null ? "" : formatName(toUserName(personName));
	}

	public String formatName(String lastName, String firstName) {
		// The UserName is built with no id, so only the names are formatted.
		return formatName(new UserName(null, firstName, lastName));
	}

	public String formatNameAndPid(UserName userName) {
		return userName == null ? "" : userName.formatWithPid(showFamilyNameFirst, secure, this);
	}

	public String formatNameAndPid(PersonName personName) {
		return personName == null ? "" : formatNameAndPid(toUserName(personName));
	}

	public String formatNameAndPidSecure(UserName userName) {
		// The pid is masked whatever the secure flag, because formatWithPidSecure passes true to
		// formatPid; id 12345678 shows as ****5678.
		return userName == null ? "" : userName.formatWithPidSecure(showFamilyNameFirst, secure, this);
	}

	public String formattedPid(UserName userName) {
		return userName == null ? "" : userName.formatPid(secure, this);
	}

	public String getIdForDisplay(UserName userName) {
		// Callers must pass a non-null name, since this method has no empty-string fallback.
		return userName.displayId();
	}

	public String formatForTooltip(UserName userName, ResourceBundle labels) {
		return userName == null ? "" : userName.formatTooltip(showFamilyNameFirst, secure, labels, this);
	}

	public String formatForTooltip(PersonName personName, ResourceBundle labels) {
		return personName == null ? "" : formatForTooltip(toUserName(personName), labels);
	}

	private static UserName toUserName(PersonName personName) {
		// The PersonName's user name is not carried over; only its id and the three name parts
		// are.
		return new UserName(personName.getUserId(), personName.firstName, personName.lastName, personName.middleName);
	}
}
