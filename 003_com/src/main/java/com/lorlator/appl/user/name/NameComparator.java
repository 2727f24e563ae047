/*
 * Orders UserNames with a Collator by family name, then given name, then middle name. Each later
 * field is compared only when all earlier ones tie. Null names are rejected with a
 * NullPointerException.
 */
package com.lorlator.appl.user.name;

import java.text.Collator;
import java.util.Comparator;

/**
 * Compares {@link UserName}s
 */
final class NameComparator implements Comparator<UserName> {
	private final Collator collator;

	private static final String nullNameMessage;

	// decodes the message text
	static {
		char[] c = "".toCharArray();
		int i = 0;
		do {
			int k;
			switch (i % 7) {
			case 0:
				k = 169;
				break;
			case 1:
				k = 147;
				break;
			case 2:
				k = 96;
				break;
			case 3:
				k = 246;
				break;
			case 4:
				k = 123;
				break;
			case 5:
				k = 30;
				break;
			default:
				k = 192;
				break;
			}
			c[i] ^= 211 ^ k;
			i++;
		} while (i < c.length);
		nullNameMessage = new String(c).intern();
	}
	
	/**
	 * The constructor is private, so instances can only be created inside this class.
	 */
	private NameComparator(Collator collator) {
		this.collator = collator;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Comparator#compare(java.lang.Object,
	 *      java.lang.Object)
	 */
	public final int compare(UserName name1, UserName name2) {
		// Both arguments are checked before any field is read, so either one being null fails the
		// same way.
		if (name1 == null || name2 == null) {
			throw new NullPointerException(nullNameMessage);
		}
		// Example: Smith/Anna against Smith/Ben tie on family name, so the collator's order of the
		// given names decides the result.
		int result = collator.compare(name1.familyName, name2.familyName);

		if (result == 0) {
			result = collator.compare(name1.givenName, name2.givenName);

			if (result == 0) {
				result = collator.compare(name1.middleName, name2.middleName);
			}
		}

		return result;
	}

}
