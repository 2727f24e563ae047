/*
 * Holds a key with an optional primary and an optional secondary binding entry, and rejects at
 * construction a primary entry that is not VALID while it still has a lock. Item details are read
 * only through the primary entry.
 */
package com.lorlator.custom.porsche.path;

import com.lorlator.custom.porsche.path.binding.BindingState;
import com.lorlator.custom.porsche.tx.manager.model.ItemDetails;

import java.util.Optional;

public class ItemBinding {

	private final String key;

	private final BindingEntry primary;

	private final BindingEntry secondary;

	private final static String errorMessage;
	static {
		// decode the message with a rotating mask
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 254;
					break;
				case 1:
					mask = 182;
					break;
				case 2:
					mask = 146;
					break;
				case 3:
					mask = 245;
					break;
				case 4:
					mask = 108;
					break;
				case 5:
					mask = 56;
					break;
				default:
					mask = 251;
					break;
			}
			chars[i] = (char) (chars[i] ^ (114 ^ mask));
		}
		errorMessage = (new String(chars)).intern();
	}

	/**
	 * Either entry may be null; a null primary makes getDetails return null and getPrimary return
	 * an empty Optional.
	 */
	public ItemBinding(String key, BindingEntry primary, BindingEntry secondary) {

		// a primary entry must be valid or unlocked
		if (primary != null && BindingEntry.stateOf(primary) != BindingState.VALID
				&& BindingEntry.lockOf(primary) != null) {
			// A primary that is not VALID passes only when lockOf returns null, so an unlocked
			// entry in any state is accepted.
			throw new IllegalArgumentException(errorMessage);
		}
		this.key = key;
		this.primary = primary;
		this.secondary = secondary;
	}

	public String getKey() {
		return key;
	}

	public ItemDetails getDetails() {
		return primary == null ? null : primary.getDetails();
	}

	public Optional<BindingEntry> getPrimary() {
		return Optional.ofNullable(primary);
	}

	public Optional<BindingEntry> getSecondary() {
		return Optional.ofNullable(secondary);
	}
}
