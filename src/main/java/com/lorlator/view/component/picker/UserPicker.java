/*
 * Draws the users of a form as an HTML list. Each entry of the users map becomes one list item:
 * the map key goes into the item's data-id attribute, and the name is written in the order the
 * name format asks for. The list is added to the panel that PickerPanel passes to addRows.
 */
package com.lorlator.view.component.picker;

import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.PersonName;
import com.lorlator.core.ContextScope;
import com.lorlator.core.UserSession;
import com.lorlator.criteria.CourseEnrollmentForm;
import com.lorlator.util.MessageBundle;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.UL;

/**
 * The picker of the users of a form: the users added so far, their names as the site writes them.
 */
public class UserPicker extends PickerPanel {

	/**
	 * Chooses whether the family name or the given name comes first in each entry.
	 */
	private final NameFormat nameFormat;
	/**
	 * Users keyed by the id each list item carries; the list follows this map's iteration order.
	 */
	private final Map<String, PersonName> users;

	public UserPicker(final ContextScope site, final UserSession session, final MessageBundle bundle, final CourseEnrollmentForm criterion,
			final NameFormat nameFormat, final Map<String, PersonName> users) {
		super(site, session, bundle, criterion);
		this.nameFormat = nameFormat;
		this.users = users;
	}

	@Override
	protected void addRows(final Div panel) {
		final UL list = new UL();
		list.setClass("picker-users");
		// An empty map still adds an empty ul of class picker-users.
		for (final Map.Entry<String, PersonName> user : users.entrySet()) {
			final PersonName name = user.getValue();
			final LI item = new LI();
			item.addAttribute("data-id", user.getKey());
			// With given name X and family name Y, this writes "Y, X" when the family name comes
			// first and "X Y" otherwise, escaped so that markup in a name shows as text.
			item.addElement(StringEscapeUtils.escapeHtml4(nameFormat.isShowFamilyNameFirst() ? name.getLastName() + ", " + name.getFirstName()
					: name.getFirstName() + " " + name.getLastName()));
			list.addElement(item);
		}
		panel.addElement(list);
	}
}
