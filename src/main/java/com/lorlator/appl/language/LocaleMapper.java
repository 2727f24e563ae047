package com.lorlator.appl.language;

import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.appl.user.UserAccount;

import java.util.List;

/**
 * Puts the names of learning items into a user's language.
 */
public class LocaleMapper {

	/**
	 * Gives each entry that has no name in the user's language yet its title, the name it was read
	 * with.
	 */
	public void localize(UserAccount user, List<TranscriptEntry> entries) {
		for (TranscriptEntry entry : entries) {
			// An entry that already has a localized name keeps it. Only missing names are filled
			// from the title, which may itself be null.
			if (entry.getLocalizedName() == null) {
				entry.setLocalizedName(entry.getTitle());
			}
		}
	}
}
