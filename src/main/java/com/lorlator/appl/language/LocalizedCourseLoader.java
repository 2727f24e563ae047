package com.lorlator.appl.language;

import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Puts the names of a user's courses into the user's language. A course's title is stored in one
 * language (courses.title), so the name an entry is shown with, where it has none yet, is its title.
 */
public class LocalizedCourseLoader {

	public LocalizedCourseLoader(Connection connection, ContextManager context, ResourceBundle bundle) {
	}

	public void localize(User user, List<TranscriptEntry> entries) {
		for (TranscriptEntry entry : entries) {
			// Names set earlier are kept, so this fills only gaps. An entry with a null title
			// keeps a null name.
			if (entry.getLocalizedName() == null) {
				entry.setLocalizedName(entry.getTitle());
			}
		}
	}
}
