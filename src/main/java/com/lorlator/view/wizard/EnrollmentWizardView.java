/*
 * Writes the body of one enrollment wizard step inside the form that WizardView opens. The body
 * holds an ordered list of the wizard's steps with the current one marked, any messages, a
 * learners-over-items count, and the learners as hidden userId fields with their sort names. It
 * then adds a table of the chosen course items with each one's selected language, the courses that
 * have schedule conflicts, and finally the prebuilt attribute fields and any script. All text from
 * data and the bundle is HTML-escaped, except the attribute container and the script, which go in
 * as they are. The title comes from the current step's bundle key.
 */
package com.lorlator.view.wizard;

import com.google.common.collect.Multimap;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.catalog.AttributeValue;
import com.lorlator.appl.catalog.dynamicattributes.AttributeDefinition;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.ScheduleConflict;
import com.lorlator.appl.permission.Permission;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.enrollment.Scope;
import com.lorlator.enrollment.WizardItem;
import com.lorlator.format.Formatter;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;

import java.util.List;
import java.util.Map;

import org.apache.ecs.ElementContainer;

/**
 * The page of the enrollment wizard's enrollment step: the steps of the wizard, the messages, the
 * learners and the course items chosen, the language of each item, the schedule conflicts, and the
 * enrollment attributes to fill in.
 */
public class EnrollmentWizardView extends WizardView {

	private final boolean groupEnrollment;
	private final boolean showPrices;
	private final boolean showCharges;
	private final List<String> messages;
	private final Map<String, UserName> userNames;
	private final Scope step;
	private final int stepIndex;
	private final List<Course> courses;
	private final List<Pair<Enrollment, CourseItem>> items;
	private final List<?> languageBundles;
	private final Map<String, String> selectedLanguages;
	private final List<WizardItem> wizardItems;
	private final int userCount;
	private final int itemCount;
	private final boolean dateEditable;
	private final boolean cartEnabled;
	private final Formatter formatter;
	private final Multimap<Course, ScheduleConflict> conflicts;
	private final AttributeDefinition attributeDefinition;
	private final Map<String, AttributeValue> attributeValues;
	private final Map<String, Permission> permissions;
	private final int maxUsers;
	private final Map<String, UserName> approverNames;
	private final ElementContainer attributes;
	private final StringBuilder script;

	public EnrollmentWizardView(final boolean groupEnrollment, final boolean showPrices, final boolean showCharges,
			final List<String> messages, final Map<String, UserName> userNames, final Scope step, final int stepIndex,
			final String formName, final List<Course> courses, final List<Pair<Enrollment, CourseItem>> items,
			final List<?> languageBundles, final Map<String, String> selectedLanguages, final List<WizardItem> wizardItems,
			final int userCount, final int itemCount, final boolean dateEditable, final boolean cartEnabled,
			final Formatter formatter, final Multimap<Course, ScheduleConflict> conflicts,
			final AttributeDefinition attributeDefinition, final Map<String, AttributeValue> attributeValues,
			final Map<String, Permission> permissions, final int maxUsers, final Map<String, UserName> approverNames,
			final ElementContainer attributes, final StringBuilder script) {
		// The form name is escaped into the form tag that WizardView writes around formatStep.
		super(formName);
		this.groupEnrollment = groupEnrollment;
		this.showPrices = showPrices;
		this.showCharges = showCharges;
		this.messages = messages;
		this.userNames = userNames;
		this.step = step;
		this.stepIndex = stepIndex;
		this.courses = courses;
		this.items = items;
		this.languageBundles = languageBundles;
		this.selectedLanguages = selectedLanguages;
		this.wizardItems = wizardItems;
		this.userCount = userCount;
		this.itemCount = itemCount;
		this.dateEditable = dateEditable;
		this.cartEnabled = cartEnabled;
		this.formatter = formatter;
		this.conflicts = conflicts;
		this.attributeDefinition = attributeDefinition;
		this.attributeValues = attributeValues;
		this.permissions = permissions;
		this.maxUsers = maxUsers;
		this.approverNames = approverNames;
		this.attributes = attributes;
		this.script = script;
	}

	@Override
	protected String getTitle(final ViewContext context) {
		// Without a step, the base page's title is used; otherwise the step's title key is looked
		// up in the bundle, which throws if the key is missing.
		return step == null ? super.getTitle(context) : context.getBundle().getString(step.getTitleKey());
	}

	@Override
	protected void formatStep(final ViewContext context) {
		final StringBuilder page = context.getPageBuffer();
		if (wizardItems != null && !wizardItems.isEmpty()) {
			page.append("<ol class=\"wizard-steps\">\n");
			for (int i = 0; i < wizardItems.size(); i++) {
				// Only the entry whose position equals stepIndex gets the current class; with
				// stepIndex 1 and three steps the second is marked, and an index outside 0..size-1
				// marks none.
				page.append(i == stepIndex ? "<li class=\"current\">" : "<li>")
						.append(escape(context.getBundle().getString(wizardItems.get(i).getTitleKey()))).append("</li>\n");
			}
			page.append("</ol>\n");
		}
		if (messages != null) {
			for (final String message : messages) {
				page.append("<p class=\"message\">").append(escape(message)).append("</p>\n");
			}
		}
		// This line is written even with no learners or items: 3 learners and 2 items give "3 /
		// 2".
		page.append("<p class=\"count\">").append(userCount).append(" / ").append(itemCount).append("</p>\n");
		if (userNames != null && !userNames.isEmpty()) {
			page.append("<ul class=\"learners\">\n");
			for (final Map.Entry<String, UserName> user : userNames.entrySet()) {
				// The hidden userId fields sit inside the form, so posting the step sends each
				// listed learner's key back; the visible text is the sort name.
				page.append("<li><input type=\"hidden\" name=\"userId\" value=\"").append(escape(user.getKey())).append("\"/>")
						.append(escape(user.getValue().sortName)).append("</li>\n");
			}
			page.append("</ul>\n");
		}
		page.append("<table class=\"items\">\n");
		if (items != null) {
			for (final Pair<Enrollment, CourseItem> item : items) {
				page.append("<tr><td>").append(escape(item.second.getTitle())).append("</td><td>").append(escape(item.second.getCode()))
						.append("</td><td>");
				// Languages are keyed by the enrollment's id; an item with no entry, or a null
				// map, gets an empty language cell.
				final String language = selectedLanguages == null ? null : selectedLanguages.get(item.first.getId());
				if (language != null) {
					page.append(escape(language));
				}
				page.append("</td></tr>\n");
			}
		}
		page.append("</table>\n");
		if (conflicts != null && !conflicts.isEmpty()) {
			page.append("<ul class=\"conflicts\">\n");
			// keySet lists each conflicting course once, however many conflicts it has.
			for (final Course course : conflicts.keySet()) {
				page.append("<li>").append(escape(course.getTitle())).append("</li>\n");
			}
			page.append("</ul>\n");
		}
		if (attributes != null) {
			// Rendered markup is appended as is, not escaped.
			page.append(attributes.toString());
		}
		if (script != null && script.length() > 0) {
			// The script text goes in raw inside one script element; a null or empty builder
			// writes no element.
			page.append("<script>").append(script).append("</script>\n");
		}
	}
}
