package com.lorlator.appl.appraisal;

import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.SelectField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.P;

/**
 * A section of an appraisal form: its key, its type, its name and description, the image shown
 * with it, its flags, the participants who rate in it and the page it is submitted to. A section
 * reads its settings from a request, renders itself for editing, as a form and as its settings,
 * and saves what was entered.
 */
public abstract class AbstractForm {

	/** The parameter the access level of a section's settings is posted under. */
	public static final String ACCESS_LEVEL_PARAMETER = "accessLevel";

	private final String key;
	private final SectionType type;
	private final String name;
	private final String description;
	private final String imageFile;
	private final int flags;
	private final List<Participant> raters;
	private final String submitJsp;

	protected AbstractForm(String key, SectionType type, String name, String description, String imageFile,
			int flags, List<Participant> raters, String submitJsp) {
		this.key = key;
		this.type = type;
		this.name = name;
		this.description = description;
		this.imageFile = imageFile;
		this.flags = flags;
		// Copies the raters, so later changes to the caller's list do not reach the section. Null
		// gives a section without raters.
		this.raters = raters == null ? new ArrayList<Participant>() : new ArrayList<Participant>(raters);
		this.submitJsp = submitJsp;
	}

	public String getPageKey() {
		return key;
	}

	public SectionType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getImageFile() {
		return imageFile;
	}

	public int getFlags() {
		return flags;
	}

	public List<Participant> getRaters() {
		// Read-only view: callers cannot add or remove raters, which are fixed at construction.
		return Collections.unmodifiableList(raters);
	}

	public String getSubmitJsp() {
		return submitJsp;
	}

	/** Reads the section's settings from the request; returns the section read. */
	protected abstract AbstractForm bindParameters(TransactionContext context, RequestParams parameters,
			AppraisalChain chain);

	/** Saves what was entered into the section for the appraisal. */
	public abstract void saveEvaluation(TransactionContext context, AppraisalContext appraisal, boolean edit);

	/** The section as it is filled in. */
	public abstract Element renderEditor(ViewContext page, String action, AppraisalContext appraisal,
			boolean isForm, boolean useValuesFromMap, boolean isAdmin);

	/** The section as a read-only form. */
	public abstract Element renderForm(ViewContext page, AppraisalContext appraisal, boolean isAdmin);

	/** The section's settings, into the given container. */
	public abstract void render(Div container, ViewContext page, FormData form, Map<String, FieldValue> values,
			AppraisalChain chain);

	/** Whether the user of the appraisal may edit the section. */
	public abstract boolean canEdit(AppraisalContext appraisal, boolean useValuesFromMap, boolean isAdmin,
			boolean checkForAdmin);

	/** Whether the user of the appraisal rates another participant (is not the appraisee). */
	public abstract boolean isOtherRater(AppraisalContext appraisal);

	/** Whether the user of the appraisal sees the section as a rater. */
	public abstract boolean isRater(AppraisalContext appraisal);

	/** The keys of the texts the section's scripts use. */
	public abstract List<String> getKeys();

	/** Whether the participant is one of the section's raters. */
	protected boolean isRaterParticipant(Participant participant) {
		// Participants are equal by key (see Participant.equals), so any participant with a
		// rater's key counts as that rater. Null is never a rater.
		return participant != null && raters.contains(participant);
	}

	/** The container of the section on a page, headed by the given element where there is one. */
	protected Div createPageDiv(ViewContext page, Element header) {
		Div div = new Div();
		div.setClass("appraisal-section");
		// The section's key becomes the element id, so sections shown on one page need distinct
		// keys.
		div.setID(key);
		if (header != null) {
			div.addElement(header);
		}
		return div;
	}

	/** The section's name and description, and the participants who rate in it. */
	protected Element renderPageSummary(ViewContext page, AbstractForm form, AppraisalChain chain) {
		Div summary = new Div();
		summary.setClass("appraisal-section-summary");
		// A missing name or description leaves out its paragraph. Both are escaped as HTML text.
		if (form.getName() != null) {
			summary.addElement(new P().addElement(StringEscapeUtils.escapeHtml4(form.getName())));
		}
		if (form.getDescription() != null) {
			summary.addElement(new P().addElement(StringEscapeUtils.escapeHtml4(form.getDescription())));
		}
		// Without a chain, or without raters, no line of names is shown.
		if (chain != null && !form.raters.isEmpty()) {
			StringBuilder names = new StringBuilder();
			for (Participant rater : form.raters) {
				// A rater is named by the chain's step with the same key where there is one, else
				// by its own name. For example, with raters A and B and only A in the chain, the
				// line is A's step name, then B's name.
				Participant step = chain.findByKey(rater.getKey());
				if (names.length() > 0) {
					names.append(", ");
				}
				names.append(step == null ? rater.getName() : step.getName());
			}
			summary.addElement(new P().addElement(StringEscapeUtils.escapeHtml4(names.toString())));
		}
		return summary;
	}

	/** A choice of the access level of the section, the given level chosen, enabled where editable. */
	protected Element renderAccessLevel(ViewContext page, AccessLevel level, boolean editable) {
		// Insertion order keeps the options in the order of the enum's constants.
		Map<String, String> options = new LinkedHashMap<String, String>();
		for (AccessLevel each : AccessLevel.values()) {
			// Option values are the levels' codes, so the posted choice reads back through
			// AccessLevel.fromCode. Labels are looked up by constant name.
			options.put(each.getValue(), page.getResourceString(each.name()));
		}
		SelectField field = new SelectField(ACCESS_LEVEL_PARAMETER, page.getResourceString(ACCESS_LEVEL_PARAMETER),
				ACCESS_LEVEL_PARAMETER, options, level == null ? null : level.getValue());
		field.setDisabled(!editable);
		return field.toElement();
	}
}
