package com.lorlator.view.mail;

import com.lorlator.tx.mail.MailConfiguration;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.view.ViewContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TextArea;

/**
 * The form of a mail that a page lets its user write to a list of recipients: the sender, the
 * subject and the message, prefilled from the page's mail settings, and an instruction above them.
 * It shows as a dialog over the page or in line with it.
 */
public class MailMergeDialog {

	private final MailConfiguration configuration;
	private final String sender;
	private final String subject;
	private final String recipients;
	private final String message;
	private final String attachment;
	private final String language;
	private final String template;
	private final String mailContext;
	private final boolean sendCopy;
	private final String action;
	/**
	 * Inline unless withDisplayMode is called. Both decorate and buildForm read it, so set it
	 * before either runs.
	 */
	private DisplayMode displayMode = DisplayMode.INLINE;
	private Element instruction;

	/**
	 * @param configuration the mail settings of the page
	 * @param sender the address the mail is sent from
	 * @param subject the subject the form starts with
	 * @param recipients the recipients the form starts with, null for none
	 * @param message the message the form starts with
	 * @param attachment the name of a file sent with the mail, null for none
	 * @param language the language of the mail
	 * @param template the name of the mail's template, empty for none
	 * @param mailContext the key of what the mail is merged with
	 * @param sendCopy whether the sender gets a copy
	 * @param action the address the form posts to, empty for the page's own
	 */
	public MailMergeDialog(final MailConfiguration configuration, final String sender, final String subject,
			final String recipients, final String message, final String attachment, final String language,
			final String template, final String mailContext, final boolean sendCopy, final String action) {
		this.configuration = configuration;
		this.sender = sender;
		this.subject = subject;
		this.recipients = recipients;
		this.message = message;
		this.attachment = attachment;
		this.language = language;
		this.template = template;
		this.mailContext = mailContext;
		this.sendCopy = sendCopy;
		this.action = action;
	}

	/**
	 * Returns this for chaining. Both readers test only for DIALOG, so a null mode acts as INLINE.
	 */
	public MailMergeDialog withDisplayMode(final DisplayMode displayMode) {
		this.displayMode = displayMode;
		return this;
	}

	/** Prepares the form for the request; the dialog needs nothing from it before it is drawn. */
	public void initialize(final ViewContext context) {
	}

	/** The style sheets of the form, relative to the document root. */
	public List<String> getCssFileNames() {
		// A new list on each call, so callers may add their own sheets to it.
		final List<String> names = new ArrayList<String>();
		names.add("css/mail.css");
		return names;
	}

	/** Enables the jQuery modules of the form: the dialog, where it shows as one. */
	public void decorate(final JQuery jQuery, final ViewContext context) {
		// Only the dialog needs a jQuery module. The inline form needs none.
		if (displayMode == DisplayMode.DIALOG) {
			jQuery.ui().dialog();
		}
	}

	/** Sets what the form shows above its fields. */
	public void setInstruction(final Element instruction) {
		this.instruction = instruction;
	}

	/** The form: the instruction, then the hidden settings and the fields of the mail. */
	public Form buildForm(final ViewContext context) {
		// The context adds the CSRF token to the form.
		final Form form = context.newFormWithCsrfToken(action);
		form.setClass(displayMode == DisplayMode.DIALOG ? "mail-merge dialog" : "mail-merge");
		if (instruction != null) {
			form.addElement(instruction);
		}
		// The settings are posted back as hidden fields, not shown to the user.
		form.addElement(FormFields.hiddenInput("sender", sender));
		form.addElement(FormFields.hiddenInput("language", language));
		form.addElement(FormFields.hiddenInput("template", template));
		form.addElement(FormFields.hiddenInput("mailContext", mailContext));
		// Posted as the text "true" or "false".
		form.addElement(FormFields.hiddenInput("sendCopy", String.valueOf(sendCopy)));
		// Recipients and attachment are left out when null rather than posted empty.
		if (recipients != null) {
			form.addElement(FormFields.hiddenInput("recipients", recipients));
		}
		if (attachment != null) {
			form.addElement(FormFields.hiddenInput("attachment", attachment));
		}
		// A null subject starts the field empty.
		final Input subjectField = new Input(Input.TEXT, "subject", subject == null ? "" : subject);
		form.addElement(new Div().addElement(subjectField).setClass("mail-subject"));
		// 10 rows and 60 columns.
		final TextArea messageField = new TextArea("message", 10, 60);
		// The message is escaped before it becomes the area's content. A null message gives an
		// empty area.
		messageField.addElement(StringEscapeUtils.escapeHtml4(message == null ? "" : message));
		form.addElement(new Div().addElement(messageField).setClass("mail-message"));
		return form;
	}
}
