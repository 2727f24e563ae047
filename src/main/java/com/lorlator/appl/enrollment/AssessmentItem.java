package com.lorlator.appl.enrollment;

import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.user.name.UserName;

import java.sql.Timestamp;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * A session of a course as the reports list it: a catalog entry with its learning type and the
 * names of its tutors by user id.
 */
public class AssessmentItem extends CatalogEntry {

	private static final long serialVersionUID = 1L;

	private final String typeId;
	private final Map<String, UserName> tutors;

	public AssessmentItem(String id, String code, String courseId, String title, String description,
			SessionStatus status, TimeZone timeZone, Timestamp startDate, Timestamp endDate, String typeId,
			Map<String, UserName> tutors) {
		super(id, id, code, courseId, title, description, status, timeZone, startDate, endDate);
		this.typeId = typeId;
		this.tutors = tutors;
	}

	public String getTypeId() {
		return typeId;
	}

	public Map<String, UserName> getTutors() {
		return tutors;
	}

	/** The name of its learning type from the given names by type id; its type id where none is named. */
	public String getTypeText(ResourceBundle bundle, Map<String, String> typeNames) {
		if (typeId == null)
			return "";
		String name = typeNames.get(typeId);
		return name != null ? name : typeId;
	}

	/** The text the session is shown by: its title. */
	public String getDisplayText() {
		return getTitle();
	}

	/** The other text the session may be shown by: its code. */
	public String getAlternateDisplayText() {
		return getCode();
	}
}
