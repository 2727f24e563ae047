package com.lorlator.view.catalog;

import com.lorlator.appl.Enrollment;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.util.ResourceBundle;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Table;

/**
 * The page that edits a setting of a catalog item (an enrollment): the item's header, then one
 * form posting back to the page, with the item's hidden fields and the body the subclass writes
 * into a table.
 */
public abstract class CatalogItemPageBase extends BasePage {

	/** The name of the form the page writes. */
	public static final String FORM_NAME = "catalogItemForm";

	/** The kind of setting edited (the page's type parameter). */
	protected final String type;
	/** The item edited. */
	protected final Enrollment enrollment;
	/** The layout the page is shown in. */
	protected final String layout;
	/** The profile (category) the page's lookup fields list. */
	protected final String profile;
	/** Whether the item is edited (else shown). */
	protected final boolean editMode;
	/** The options of the page's lookup fields, empty for none. */
	protected String fieldOptions = "";
	/** The name of the form, as the page's scripts and lookup windows name it. */
	protected final String formName = FORM_NAME;
	/** The class of the text areas edited with the rich-text editor, null for plain text areas. */
	protected String editorClass;

	/** The guard array of the page's loops (null unless set). */
	private static int[] defaults;

	protected CatalogItemPageBase(final String type, final Enrollment enroll, final String layout, final String profile,
			final boolean editMode) {
		this.type = type;
		this.enrollment = enroll;
		this.layout = layout;
		this.profile = profile;
		this.editMode = editMode;
	}

	/** Adds the hidden fields of the form: the type of the page and the id of the item. */
	protected void addFormFields(final ViewContext context, final Form form) {
		form.addElement(FormFields.hidden("type", type));
		// Without an enrollment an empty id is posted.
		form.addElement(FormFields.hidden("id", enrollment == null ? "" : enrollment.getId()));
		// The mode is posted as "true" or "false".
		form.addElement(FormFields.hidden("edit", String.valueOf(editMode)));
	}

	/** The guard array of the page's loops. */
	public static int[] getDefaults() {
		return defaults;
	}

	/** Whether the item is only shown (not edited). */
	protected boolean isRestricted() {
		// An item is restricted exactly when it is not in edit mode.
		return !editMode;
	}

	/** Writes the script of the rich-text editor of the page's text areas, where they have one and it is asked for. */
	protected void writeEditor(final ViewContext context, final StringBuilder buffer, final boolean include) {
		// The editor script is written only when it is asked for and an editor class is set.
		if (include && editorClass != null) {
			buffer.append(HtmlBuffer.scriptInclude(context.getContextPath() + "/scripts/editor.js"));
			// The class name is put inside single quotes in the script as it is.
			buffer.append(HtmlBuffer.createScript("initEditor('" + editorClass + "');"));
		}
	}

	/** Appends the page's script (its messages), none by default. */
	public void appendHeadScript(final StringBuilder buffer, final ResourceBundle messages) {
	}

	/** Writes the header of the page above the form. */
	public void writeHeader(final ViewContext context) {
	}

	/** Writes the rows of the form's table. */
	public abstract void writeBody(ViewContext context, StringBuilder buffer);

	/** The title of the page. */
	public String getPageTitle(final ViewContext context) {
		// Without an enrollment the title is null.
		return enrollment == null ? null : enrollment.getTitle();
	}

	@Override
	protected String getTitle(final ViewContext context) {
		return getPageTitle(context);
	}

	@Override
	protected void formatBody(final ViewContext context) {
		final StringBuilder script = new StringBuilder();
		appendHeadScript(script, context.getBundle());
		// The script element is written only if the subclass appended something.
		if (script.length() > 0) {
			context.getPageBuffer().append(new Script().setType("text/javascript").addElement(script.toString()));
		}
		// The header is written before the form, so it stays outside the posted fields.
		writeHeader(context);
		final StringBuilder body = new StringBuilder();
		// The body is written into its own buffer first, so that it ends up inside the form's
		// table and not in the page directly.
		writeBody(context, body);
		// The form posts to the page's own URL, or to the base URL where the page has none.
		final Form form = new Form(getUrl() == null ? context.getBaseUrl() : getUrl(), Form.POST).setName(FORM_NAME);
		addFormFields(context, form);
		form.addElement(new Table().addElement(body.toString()));
		context.getPageBuffer().append(form);
	}
}
