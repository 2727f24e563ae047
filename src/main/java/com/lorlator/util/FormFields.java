package com.lorlator.util;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.H3;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Legend;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TextArea;

import com.lorlator.core.UserSession;
import com.lorlator.hierarchy.Clock;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.form.InputFieldBuilder;
import com.lorlator.view.form.LabelledCheck;
import com.lorlator.view.form.LabelledInput;
import com.lorlator.view.form.LabelledTextArea;

/**
 * The form controls the pages build: hidden fields, buttons, text fields, check boxes and radio
 * buttons with their labels, and the boxes that group them.
 */
public final class FormFields
{
	/**
	 * Shown after the label text of a required field.
	 */
	private static final String REQUIRED_MARK = "*";
	/**
	 * Every textArea has this many rows; only its width comes from the caller.
	 */
	private static final int TEXT_AREA_ROWS = 4;

	private FormFields()
	{
	}

	/**
	 * Appends the link that launches a module in the window of the given name: the link opens the
	 * launch URL there and falls back to href; a flagged (restricted) module's link is marked so.
	 */
	public static void appendLaunchLink(StringBuilder builder, String name, String href, String title, boolean flagged,
			com.lorlator.appl.Enrollment module, com.lorlator.appl.allocation.Module kind, String launchUrl,
			com.lorlator.config.context.ContextSettings settings)
	{
		// Attribute values are HTML-escaped, so a quote in a URL or name cannot end the attribute.
		builder.append("<a href=\"").append(StringEscapeUtils.escapeHtml4(href)).append('"');
		builder.append(" target=\"").append(StringEscapeUtils.escapeHtml4(name)).append('"');
		builder.append(" data-launch=\"").append(StringEscapeUtils.escapeHtml4(launchUrl)).append('"');
		// A null kind leaves out data-kind.
		if (kind != null) {
			builder.append(" data-kind=\"").append(StringEscapeUtils.escapeHtml4(kind.key)).append('"');
		}
		if (flagged) {
			builder.append(" class=\"restricted\"");
		}
		builder.append('>').append(title).append("</a>");
	}

	// hidden fields

	public static Input hidden(String name, String value)
	{
		// A null value becomes "", so the field is always sent with a value.
		return new Input(Input.HIDDEN, name, value == null ? "" : value);
	}

	public static Input hidden(String id, String name, String value)
	{
		// The name is what the form sends; the id only serves scripts and labels.
		Input input = hidden(name, value);
		input.setID(id);
		return input;
	}

	/**
	 * The methods down to createHiddenInput all delegate to hidden, so a change there reaches
	 * every one.
	 */
	public static Input hiddenField(String name)
	{
		return hidden(name, "");
	}

	public static Input hiddenField(String name, String value)
	{
		return hidden(name, value);
	}

	public static Input hiddenField(String id, String name, String value)
	{
		return hidden(id, name, value);
	}

	public static Input hiddenInput(String name, String value)
	{
		return hidden(name, value);
	}

	public static Input hiddenInput(String id, String name, String value)
	{
		return hidden(id, name, value);
	}

	public static Input hiddenInput(String name, int value)
	{
		return hidden(name, Integer.toString(value));
	}

	public static Input hiddenNumber(String name, int value)
	{
		return hidden(name, Integer.toString(value));
	}

	public static Input hiddenValue(String id, String name, String value)
	{
		return hidden(id, name, value);
	}

	public static Input hiddenWithId(String id, String name, String value)
	{
		return hidden(id, name, value);
	}

	public static Input createHiddenInput(String name)
	{
		return hidden(name, "");
	}

	public static Input createHiddenInput(String name, String value)
	{
		return hidden(name, value);
	}

	/** A hidden flag a page's script sets before the form is sent; empty until then. */
	public static Input flagField(String name)
	{
		// Id and name are the same, so the page's script can find the field by id.
		return hidden(name, name, "");
	}

	/** A hidden count, kept by the page's script as rows are added. */
	public static Input counterField(String name, int count)
	{
		return hidden(name, name, Integer.toString(count));
	}

	/** One hidden field a name-value pair. */
	public static void appendHiddenFields(StringBuilder out, Map<String, String> fields)
	{
		// A null map writes nothing; fields come in the map's iteration order.
		if (fields == null)
			return;
		for (Map.Entry<String, String> field : fields.entrySet())
			out.append(hidden(field.getKey(), field.getValue()));
	}

	/** The hidden field carrying the session's token against cross-site requests. */
	public static Input securityToken(ViewContext context)
	{
		// true creates a session where there is none, so the token has somewhere to be kept.
		HttpSession session = context.getRequest().getSession(true);
		Object token = session.getAttribute(TransactionContext.CSRF_TOKEN);
		if (token == null)
		{
			// the page context makes the session's token with its first form
			context.newFormWithCsrfToken("");
			token = session.getAttribute(TransactionContext.CSRF_TOKEN);
		}
		return hidden(TransactionContext.CSRF_TOKEN, String.valueOf(token));
	}

	/** The hidden fields every form of a page carries back: the session's token. */
	public static Element contextFields(ViewContext context)
	{
		// hiddenContext and hiddenFields return this same element.
		ElementContainer fields = new ElementContainer();
		fields.addElement(securityToken(context));
		return fields;
	}

	public static Element hiddenContext(ViewContext context)
	{
		return contextFields(context);
	}

	public static Element hiddenFields(ViewContext context)
	{
		return contextFields(context);
	}

	// buttons

	public static Input button(String name, String value)
	{
		return new Input(Input.BUTTON, name, value == null ? "" : value);
	}

	/** A button of no name, showing the given text. */
	public static Input plainButton(String value)
	{
		return button("", value);
	}

	/**
	 * A link to the catalog page of a course in the given language, showing the label: for a manager
	 * or a learner, with the state of the page's actions; opening in a window of its own (popup), and
	 * without the page's click handler where directLink is set.
	 */
	public static org.apache.ecs.html.A courseLink(com.lorlator.view.ViewContext context, String courseId, String languageId,
			org.apache.ecs.Element label, boolean popup, boolean managing, com.lorlator.view.util.ActionState state, boolean directLink)
	{
		// The parameters go in this order: courseId, languageId (only when given), managing
		// (always "true" or "false"), then the state's parameter.
		java.util.List<com.lorlator.net.NameValuePair> params = new java.util.ArrayList<com.lorlator.net.NameValuePair>();
		params.add(new com.lorlator.net.NameValuePair("courseId", courseId));
		if (languageId != null)
			params.add(new com.lorlator.net.NameValuePair("languageId", languageId));
		params.add(new com.lorlator.net.NameValuePair("managing", Boolean.toString(managing)));
		if (state != null)
			params.add(state.toParameter());
		org.apache.ecs.html.A link = new org.apache.ecs.html.A(new com.lorlator.net.UrlBuilder(context.getBaseUrl(), params).toString());
		if (popup)
			link.setTarget("_blank");
		// The handler is set only when the caller's directLink is false and the state marks a
		// direct link.
		if (!directLink && state != null && state.isDirectLink())
			link.setOnClick("return true;");
		link.addElement(label);
		return link;
	}

	/** As {@link #courseLink(com.lorlator.view.ViewContext, String, String, org.apache.ecs.Element, boolean, boolean, com.lorlator.view.util.ActionState, boolean)}, with the given title shown over the link. */
	public static org.apache.ecs.html.A courseLink(com.lorlator.view.ViewContext context, String courseId, String languageId,
			org.apache.ecs.Element label, String title, boolean popup, boolean managing, com.lorlator.view.util.ActionState state, boolean directLink)
	{
		org.apache.ecs.html.A link = courseLink(context, courseId, languageId, label, popup, managing, state, directLink);
		if (title != null)
			link.setTitle(title);
		return link;
	}

	public static Input button(String name, String value, String onClick)
	{
		Input input = button(name, value);
		// A null script leaves out onclick.
		if (onClick != null)
			input.setOnClick(onClick);
		return input;
	}

	public static Input buttonInput(String name, String value)
	{
		return button(name, value);
	}

	public static Input createInput(String name, String value)
	{
		return button(name, value);
	}

	/** A text input named by the key and the name; an empty key leaves the name as it is. */
	public static Input createInput(String key, String value, String name)
	{
		// Key and name are joined with no separator: key "row1_" and name "title" give
		// "row1_title".
		String qualified = key == null || key.isEmpty() ? name : key + name;
		return new Input(Input.TEXT, qualified, value == null ? "" : value);
	}

	/** A button showing the given text; the page gives it its action. */
	public static Input textInput(String name, String text)
	{
		return button(name, text);
	}

	public static Input submitButton(String name, String value)
	{
		return new Input(Input.SUBMIT, name, value == null ? "" : value);
	}

	public static Input submitButton(String id, String name, String value)
	{
		Input input = submitButton(name, value);
		input.setID(id);
		return input;
	}

	/** A button sending the form, running the given script first. */
	public static Input createSubmitWithOnClick(String name, String value, String onClick)
	{
		Input input = submitButton(name, value);
		input.setOnClick(onClick);
		return input;
	}

	/** A link shown as a button. */
	public static Element linkButton(String href, String text, String cssClass)
	{
		// The text is escaped, so markup in it shows as plain text.
		A link = new A(href, StringEscapeUtils.escapeHtml4(text));
		if (cssClass != null && !cssClass.isEmpty())
			link.setClass(cssClass);
		return link;
	}

	/** A link shown as a button; a disabled one shows its text alone. */
	public static Element linkButton(String href, String text, boolean enabled, String cssClass)
	{
		// A disabled button is a span with no address, so there is nothing to follow.
		if (!enabled)
			return new Span(StringEscapeUtils.escapeHtml4(text)).setClass(cssClass);
		return linkButton(href, text, cssClass);
	}

	public static Element createLinkButton(String href, String text, boolean enabled, String cssClass)
	{
		return linkButton(href, text, enabled, cssClass);
	}

	// text fields

	public static Input textField(String name, String value)
	{
		return new Input(Input.TEXT, name, value == null ? "" : value);
	}

	public static Input inputField(String id, String name, String value)
	{
		Input input = textField(name, value);
		input.setID(id);
		return input;
	}

	public static CellPair textField(String name, String value, String label)
	{
		// pair gives the input the name as id, so the label's target matches it.
		return pair(name, textField(name, value), label, false);
	}

	public static CellPair textField(String id, String name, String value, String label)
	{
		// The id is both the input's id and the label's target.
		return pair(id, inputField(id, name, value), label, false);
	}

	public static CellPair textField(String name, String value, int maxLength, int size, String label)
	{
		return pair(name, sized(textField(name, value), maxLength, size), label, false);
	}

	public static CellPair textInput(String name, String value, String label)
	{
		return textField(name, value, label);
	}

	public static CellPair buildCells(String name, String value, int maxLength, int size, String label)
	{
		return textField(name, value, maxLength, size, label);
	}

	public static CellPair createTextField(String name, String value, int maxLength, int size, String label)
	{
		return textField(name, value, maxLength, size, label);
	}

	public static CellPair labeledTextField(String name, String value, int maxLength, int size, String label)
	{
		return textField(name, value, maxLength, size, label);
	}

	public static CellPair createSizedField(String name, String value, int maxLength, int size, String label)
	{
		return textField(name, value, maxLength, size, label);
	}

	public static CellPair createField(String name, String value, String label)
	{
		return textField(name, value, label);
	}

	public static CellPair labeledInput(String name, String value, String label)
	{
		return textField(name, value, label);
	}

	public static CellPair textCell(String name, String value, String label)
	{
		return textField(name, value, label);
	}

	/** A text field whose title tells what to enter. */
	public static CellPair createCellPair(String name, String value, int maxLength, int size, String label, String title)
	{
		CellPair pair = textField(name, value, maxLength, size, label);
		// An empty title is left out.
		if (title != null && !title.isEmpty())
			pair.getInput().setTitle(title);
		return pair;
	}

	/** A text field with its own id; a required one has its label marked. */
	public static CellPair cellPair(boolean required, String value, int maxLength, int size, String id, String name, String label)
	{
		// The id is set before pair, which keeps it and does not fall back to the name.
		Input input = sized(textField(name, value), maxLength, size);
		input.setID(id);
		return pair(id, input, label, required);
	}

	public static CellPair numberField(boolean required, String value, int maxLength, int size, String id, String name, String label)
	{
		return cellPair(required, value, maxLength, size, id, name, label);
	}

	public static CellPair numberField(String name, String value, String label)
	{
		return textField(name, value, label);
	}

	public static CellPair countField(boolean required, String value, int maxLength, int size, String name, String label)
	{
		return pair(name, sized(textField(name, value), maxLength, size), label, required);
	}

	public static InputFieldBuilder inputCell(String name, String value, String label)
	{
		return new InputFieldBuilder(label(name, label, false), textField(name, value));
	}

	public static InputFieldBuilder passwordField(String name, String value, String label)
	{
		return new InputFieldBuilder(label(name, label, false), new Input(Input.PASSWORD, name, value == null ? "" : value));
	}

	// text areas

	/** A text area of the given width, its length limited to maxLength. */
	public static LabelledTextArea textArea(String name, String value, int maxLength, int cols, String label)
	{
		// The maxlength attribute is always written; the row count is fixed.
		TextArea area = new TextArea(name, TEXT_AREA_ROWS, cols);
		area.setID(name);
		area.addAttribute("maxlength", Integer.toString(maxLength));
		if (value != null)
			area.addElement(StringEscapeUtils.escapeHtml4(value));
		return new LabelledTextArea(label(name, label, false), area);
	}

	/** A text area of the given rows and columns. */
	public static LabelledTextArea createLabelledTextArea(String name, String value, int rows, int cols, String label)
	{
		TextArea area = new TextArea(name, rows, cols);
		area.setID(name);
		if (value != null)
			area.addElement(StringEscapeUtils.escapeHtml4(value));
		return new LabelledTextArea(label(name, label, false), area);
	}

	public static LabelledTextArea createTextArea(String name, String value, int maxLength, int cols, String label)
	{
		return textArea(name, value, maxLength, cols, label);
	}

	public static LabelledTextArea plainTextAreaPair(String name, String value, int maxLength, int cols, String label)
	{
		return textArea(name, value, maxLength, cols, label);
	}

	// check boxes and radio buttons

	/** An unchecked check box, alone. */
	public static Input checkbox(String name, String value)
	{
		// The name serves as the id too.
		return check(Input.CHECKBOX, name, name, value, false);
	}

	public static LabelledCheck checkbox(String name, String value, boolean checked, String label)
	{
		return new LabelledCheck(label(name, label, false), check(Input.CHECKBOX, name, name, value, checked));
	}

	public static LabelledCheck checkbox(String id, String name, String value, boolean checked, String label)
	{
		// The label targets the id, not the name, so boxes that share a name each keep their own
		// label.
		return new LabelledCheck(label(id, label, false), check(Input.CHECKBOX, id, name, value, checked));
	}

	public static LabelledInput labelledInput(String label, String value, boolean checked, String name)
	{
		return checkbox(name, value, checked, label);
	}

	public static LabelledInput labelledCheckbox(String id, String name, String value, boolean checked, String label)
	{
		return new LabelledInput(label(id, label, false), check(Input.CHECKBOX, id, name, value, checked));
	}

	public static Element checkboxWithId(String id, String name, String value, boolean checked, String label)
	{
		return labelledCheckbox(id, name, value, checked, label).toElement();
	}

	/** An unchecked check box, alone. */
	public static Input checkboxRow(String id, String name, String value)
	{
		return check(Input.CHECKBOX, id, name, value, false);
	}

	public static LabelledCheck createCheckboxWidget(String name, String value, boolean checked, String label)
	{
		return checkbox(name, value, checked, label);
	}

	public static LabelledCheck checkField(String name, String value, boolean checked, String label)
	{
		return new LabelledCheck(label(name, label, false), check(Input.CHECKBOX, name, name, value, checked));
	}

	public static LabelledCheck radio(String id, String name, String value, boolean checked, String label)
	{
		// Buttons of one group share the name and differ by id; the label targets the id.
		return new LabelledCheck(label(id, label, false), check(Input.RADIO, id, name, value, checked));
	}

	public static LabelledCheck choiceField(String id, String name, String value, boolean checked, String label)
	{
		return radio(id, name, value, checked, label);
	}

	public static LabelledCheck createRadio(String id, String name, String value, boolean checked, String label)
	{
		return radio(id, name, value, checked, label);
	}

	public static LabelledCheck radioField(String id, String name, String value, boolean checked, String label)
	{
		return radio(id, name, value, checked, label);
	}

	public static LabelledCheck createLabelledCheck(String id, String name, String value, boolean checked, String label)
	{
		return checkbox(id, name, value, checked, label);
	}

	public static LabelledCheck checkboxField(String name, String value, boolean checked, String label)
	{
		return checkbox(name, value, checked, label);
	}

	public static LabelledCheck checkboxField(String id, String name, String value, boolean checked, String label)
	{
		return checkbox(id, name, value, checked, label);
	}

	public static LabelledCheck valueCheckbox(String id, String name, String value, boolean checked, String label)
	{
		return checkbox(id, name, value, checked, label);
	}

	/** A check box whose detail text shows as the box's title. */
	public static LabelledCheck checkboxWithDetail(String name, String value, boolean checked, String label, String detail)
	{
		LabelledCheck check = checkbox(name, value, checked, label);
		// An empty detail sets no title.
		if (detail != null && !detail.isEmpty())
			check.getInput().setTitle(detail);
		return check;
	}

	/** A text field, read only where the user may not edit it. */
	public static CellPair createEditableField(String name, String value, String label, boolean readOnly)
	{
		CellPair pair = textField(name, value, label);
		// A read-only field is still sent with the form, unlike a disabled one.
		pair.getInput().setReadOnly(readOnly);
		return pair;
	}

	/** A text field, read only unless editing is shown. */
	public static CellPair createTextCell(boolean editable, String value, int maxLength, int size, String name, String label)
	{
		CellPair pair = textField(name, value, maxLength, size, label);
		pair.getInput().setReadOnly(!editable);
		return pair;
	}

	public static Input valueField(String name, String value)
	{
		return hidden(name, value);
	}

	// options

	/** Options from parallel arrays of values and labels; the one equal to selected is selected. */
	public static List<Option> optionList(String[] values, String[] labels, String selected)
	{
		// labels must be at least as long as values and no value may be null; a null selected
		// selects nothing, and every option equal to it is selected.
		List<Option> options = new ArrayList<>(values.length);
		for (int i = 0; i < values.length; i++)
		{
			Option option = new Option(values[i]);
			option.addElement(StringEscapeUtils.escapeHtml4(labels[i]));
			if (values[i].equals(selected))
				option.setSelected(true);
			options.add(option);
		}
		return options;
	}

	public static List<Option> toOptions(String[] values, String[] labels, String selected)
	{
		return optionList(values, labels, selected);
	}

	public static List<Option> createOptions(String[] values, String[] labels, String selected)
	{
		return optionList(values, labels, selected);
	}

	// layout

	public static Div newDiv(String cssClass)
	{
		Div div = new Div();
		if (cssClass != null && !cssClass.isEmpty())
			div.setClass(cssClass);
		return div;
	}

	public static Div container(String cssClass)
	{
		return newDiv(cssClass);
	}

	public static Div styledDiv(String style)
	{
		Div div = new Div();
		div.setStyle(style);
		return div;
	}

	/** One row of a form: a label and its field, or a line of buttons. */
	public static Div formRow()
	{
		return newDiv("form-row");
	}

	public static Div newRow()
	{
		return formRow();
	}

	public static Div buttonRow(List<Element> buttons)
	{
		Div row = newDiv("button-row");
		for (Element button : buttons)
			row.addElement(button);
		return row;
	}

	public static FieldSet fieldSet(String legend)
	{
		FieldSet set = new FieldSet();
		// A null or empty legend adds no legend element.
		if (legend != null && !legend.isEmpty())
			set.addElement(new Legend(StringEscapeUtils.escapeHtml4(legend)));
		return set;
	}

	public static FieldSet createFieldSet(String legend)
	{
		return fieldSet(legend);
	}

	// text

	public static Element textElement(String text)
	{
		return new Span(StringEscapeUtils.escapeHtml4(text));
	}

	public static Element hint(String text)
	{
		return new Span(StringEscapeUtils.escapeHtml4(text)).setClass("hint");
	}

	/** A label and a value shown beside it, not to be edited. */
	public static Element readOnlyValue(String label, String value)
	{
		Div row = formRow();
		row.addElement(new Span(StringEscapeUtils.escapeHtml4(label)).setClass("label"));
		// A null value shows as empty.
		row.addElement(new Span(StringEscapeUtils.escapeHtml4(value == null ? "" : value)).setClass("value"));
		return row;
	}

	public static Element displayField(String label, int value)
	{
		return readOnlyValue(label, Integer.toString(value));
	}

	public static Element createRequiredMark()
	{
		return new Span(REQUIRED_MARK).setClass("required");
	}

	public static Element requiredIndicator()
	{
		return createRequiredMark();
	}

	public static Element requiredMarker()
	{
		return createRequiredMark();
	}

	public static String formatDate(Timestamp date)
	{
		// A null date gives "", not an error.
		return date == null ? "" : Clock.formatDate(date);
	}

	/**
	 * A message box: its title, then the message, which is markup the page built. An error
	 * box is styled as such; the title is escaped where asked.
	 */
	public static void appendMessage(StringBuilder out, String title, boolean escapeTitle, String message,
			boolean error, UserSession session)
	{
		Div box = newDiv(error ? "message error" : "message");
		// lang is set only when the session has a locale.
		if (session != null && session.getLocale() != null)
			box.setLang(session.getLocale().toLanguageTag());
		if (title != null)
			box.addElement(new Div(escapeTitle ? StringEscapeUtils.escapeHtml4(title) : title).setClass("title"));
		// The message goes in as markup, whatever escapeTitle says.
		if (message != null)
			box.addElement(new Div(message));
		out.append(box);
	}

	public static Element heading(String text)
	{
		return new H3(StringEscapeUtils.escapeHtml4(text));
	}

	public static Element formattedText(String text)
	{
		return new Span(StringEscapeUtils.escapeHtml4(text));
	}

	/** The label of the field with the given id. */
	public static Element labelCell(String id, String text)
	{
		return label(id, text, false);
	}

	/** A labelled text field, as one element. */
	public static Element labeledText(String name, String value, String label)
	{
		return textField(name, value, label).toElement();
	}

	public static CellPair textPair(String name, String value, String label)
	{
		return textField(name, value, label);
	}

	public static CellPair plainField(String name, String value, String label)
	{
		return textField(name, value, label);
	}

	public static CellPair textInputPair(String name, String value, int maxLength, int size, String label)
	{
		return textField(name, value, maxLength, size, label);
	}

	public static Input createValueField(String name, String value)
	{
		return textField(name, value);
	}

	public static Input createButton(String name, String value)
	{
		return button(name, value);
	}

	public static Input labelButton(String text)
	{
		return button("", text);
	}

	/** An empty element of the given style class, keeping space in a row. */
	public static Element spacer(String cssClass)
	{
		Span span = new Span();
		if (cssClass != null && !cssClass.isEmpty())
			span.setClass(cssClass);
		return span;
	}

	/** A link that leaves the page: to the given address, else back to the page before. */
	public static Element cancelLink(String text, String url, boolean asButton)
	{
		// A null address goes back in the browser history.
		A link = new A(url == null ? "javascript:history.back()" : url, StringEscapeUtils.escapeHtml4(text));
		if (asButton)
			link.setClass("button");
		return link;
	}

	// parts

	private static Input sized(Input input, int maxLength, int size)
	{
		// Both attributes are always written; unlike FieldDefaults, 0 is not read as "no limit".
		input.setMaxlength(maxLength);
		input.setSize(size);
		return input;
	}

	/**
	 * A label with the given text for the field of the given id, itself identified by labelId.
	 */
	public static Label createLabel(String forId, String text, String labelId)
	{
		Label label = label(forId, text, false);
		label.setID(labelId);
		return label;
	}

	private static Input check(String type, String id, String name, String value, boolean checked)
	{
		Input input = new Input(type, name, value == null ? "" : value);
		input.setID(id);
		input.setChecked(checked);
		return input;
	}

	private static Label label(String id, String text, boolean required)
	{
		Label label = new Label(id);
		// Null text gives an empty label; the required mark follows the text.
		label.addElement(StringEscapeUtils.escapeHtml4(text == null ? "" : text));
		if (required)
			label.addElement(createRequiredMark());
		return label;
	}

	private static CellPair pair(String id, Input input, String label, boolean required)
	{
		// An id set earlier by inputField or cellPair is kept; the label always targets the id
		// given here, so callers pass the same one.
		if (input.getAttribute("id") == null)
			input.setID(id);
		return new CellPair(label(id, label, required), input);
	}

	/**
	 * Appends a course of a home page list: its title linked to its page (opened in the given
	 * target), its summary under it, and the link that launches it.
	 */
	public static void appendCourseEntry(StringBuilder out, String target, String url, String title, String summary,
		com.lorlator.appl.CourseRecord course, com.lorlator.appl.course.CourseLogo logo, String launchUrl,
		com.lorlator.config.context.ContextSettings settings)
	{
		// A null title falls back to the course's title; the course must not be null, since its
		// title is read below as well.
		A link = new A(url, StringEscapeUtils.escapeHtml4(title == null ? course.getTitle() : title));
		if (target != null && !target.isEmpty())
			link.setTarget(target);
		out.append(link);
		if (summary != null && !summary.isEmpty())
			out.append("<br>").append(StringEscapeUtils.escapeHtml4(summary));
		// The launch link always shows the course's title, not the given one.
		out.append("<br>").append(new A(launchUrl, StringEscapeUtils.escapeHtml4(course.getTitle())));
	}

	/**
	 * The script that opens a lookup window (the given page under the base address) for a form:
	 * the window sends the chosen ids and names back into the form's id and text fields.
	 */
	public static String lookupScript(String idField, String textField, String formName, String page, String focusField,
		String baseUrl, String windowName, boolean resizable)
	{
		return "window.open('" + baseUrl + page + "&form=" + formName + "&idField=" + idField + "&textField=" + textField
			+ "&focus=" + focusField + "', '" + windowName + "', '" + (resizable ? "resizable=yes," : "") + "scrollbars=yes'); return false;";
	}

	/** The options of a list: each value with its label (the value where there are fewer labels), the given value selected. */
	public static List<Option> buildOptions(String[] values, String[] labels, String selected)
	{
		List<Option> options = new ArrayList<Option>();
		for (int i = 0; i < values.length; i++)
		{
			// A value with no label, or a null one, is its own label: values {"a", "b"} with
			// labels {"A"} give "A" and "b".
			String label = labels != null && i < labels.length && labels[i] != null ? labels[i] : values[i];
			Option option = new Option(values[i]);
			option.addElement(StringEscapeUtils.escapeHtml4(label));
			// A null value is never selected.
			option.setSelected(values[i] != null && values[i].equals(selected));
			options.add(option);
		}
		return options;
	}

	/** A text field with its own id (the copies of the transcript record page call it so). */
	public static CellPair createTextField(boolean required, String value, int maxLength, int size, String id, String name, String label)
	{
		return cellPair(required, value, maxLength, size, id, name, label);
	}

	/** A hidden field of a number. */
	public static Input createHidden(String name, int value)
	{
		return hiddenNumber(name, value);
	}

	/** An unchecked check box ("Y" when checked) with its label. */
	public static LabelledCheck createActionField(String name, String label)
	{
		// An unchecked box sends nothing at all, so the server must read a missing parameter as
		// unchecked.
		return checkbox(name, BooleanStrings.TRUE_FLAG, false, label);
	}

	/** A box showing a message. */
	public static Div createMessage(String message)
	{
		return messageBox(message, false, null);
	}

	/** A box showing a message to the user of the session; an error box where error is set. */
	public static Div messageBox(String message, boolean error, com.lorlator.core.UserSession session)
	{
		Div div = newDiv(error ? "errorBox" : "messageBox");
		div.addElement(message);
		return div;
	}

	/** Appends the line that separates two parts of a page. */
	public static void appendSeparator(StringBuilder out)
	{
		out.append("<hr class=\"separator\">");
	}

	/**
	 * A node of a tree: the open or closed image of the style folder, which runs the script when
	 * clicked, and the label (escaped).
	 */
	public static String treeNode(boolean closed, String label, String script, String styleFolder)
	{
		StringBuilder out = new StringBuilder();
		// The label is escaped here; appendTreeNode takes its content as markup.
		appendTreeNode(out, closed, StringEscapeUtils.escapeHtml4(label), script, styleFolder);
		return out.toString();
	}

	/**
	 * Appends a node of a tree: the open or closed image of the style folder, which runs the script
	 * when clicked, and the content (HTML, as given).
	 */
	public static void appendTreeNode(StringBuilder out, boolean closed, String content, String script, String styleFolder)
	{
		// A closed node shows plus.gif and an open one minus.gif; a null folder gives the bare
		// file name, and "img/tree" gives "img/tree/plus.gif".
		A toggle = new A("#", new org.apache.ecs.html.IMG((styleFolder == null ? "" : styleFolder + "/") + (closed ? "plus.gif" : "minus.gif")).setBorder(0));
		toggle.setOnClick(script);
		out.append(toggle).append(' ').append(content);
	}

	/** Appends a submit button showing the text. */
	public static void appendButton(StringBuilder out, String text)
	{
		// Name and value are both the text, so the server tells which button was pressed by that
		// text.
		out.append(submitButton(text, text));
	}

	/** A field of the input type with its label; a required one has its label marked. */
	public static CellPair createPair(String name, String type, String value, boolean required, String label)
	{
		return pair(name, new Input(type, name, value == null ? "" : value), label, required);
	}

	/** A text field with its own id, its value and its label. */
	public static CellPair createPairWithLabel(String id, String name, String value, String label)
	{
		Input input = textField(name, value);
		input.setID(id);
		return pair(id, input, label, false);
	}

	/** A date field of the form: the date (none where null) in the pattern, in the user's calendar and zone. */
	public static String dateField(java.util.ResourceBundle bundle, String pattern, Timestamp date, String formName, String name,
		com.lorlator.util.CalendarFactory calendarFactory, int tabIndex, java.util.TimeZone zone)
	{
		return dateInput(bundle, pattern, date, formName, name, calendarFactory, tabIndex, zone).toString();
	}

	/** The end date field of a range: a date field naming the start field it follows. */
	public static String dateRangeField(java.util.ResourceBundle bundle, String pattern, Timestamp date, String formName, String name,
		com.lorlator.util.CalendarFactory calendarFactory, int tabIndex, String startName, java.util.TimeZone zone)
	{
		Input input = dateInput(bundle, pattern, date, formName, name, calendarFactory, tabIndex, zone);
		// This matches the start field's id, made in dateInput as formName + "_" + name.
		input.addAttribute("data-start", formName + "_" + startName);
		return input.toString();
	}

	private static Input dateInput(java.util.ResourceBundle bundle, String pattern, Timestamp date, String formName, String name,
		com.lorlator.util.CalendarFactory calendarFactory, int tabIndex, java.util.TimeZone zone)
	{
		String value = "";
		if (date != null)
		{
			// A new format on each call, since SimpleDateFormat keeps state and must not be shared
			// between threads.
			java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(pattern, bundle.getLocale());
			format.setCalendar(calendarFactory.get());
			// Set after the calendar, because setCalendar replaces the calendar and its zone; in
			// this order the given zone is the one used.
			format.setTimeZone(zone);
			value = format.format(date);
		}
		Input input = new Input(Input.TEXT, name, value);
		// The form name in the id keeps fields of the same name on two forms of a page apart.
		input.setID(formName + "_" + name);
		// Two characters wider than the pattern: "dd.MM.yyyy" (10) gives 12.
		input.setSize(pattern.length() + 2);
		// Always written; dateTimeFields passes 0, which keeps the field in the page's normal tab
		// order.
		input.addAttribute("tabindex", tabIndex);
		return input;
	}

	/** A builder of the labelled text field of that name and id. */
	public static InputFieldBuilder createCellBuilder(String name, String id, String value, String label)
	{
		final Input input = textField(name, value);
		input.setID(id);
		return new InputFieldBuilder(label(id, label, false), input);
	}

	/** A text field (the name is its id too) with its label. */
	public static CellPair textField(boolean required, String value, int maxLength, int size, String name, String label)
	{
		return cellPair(required, value, maxLength, size, name, name, label);
	}

	/**
	 * A date field of the form (see dateField) followed, where the time is shown, by the time of day:
	 * the hour and minute selected; the given script runs when the time changes.
	 */
	public static ElementContainer dateTimeFields(java.util.ResourceBundle bundle, String pattern, Timestamp date, String formName,
		String name, com.lorlator.util.CalendarFactory calendarFactory, int hour, int minute, String startName, boolean showTime,
		String onChange, java.util.TimeZone zone)
	{
		ElementContainer fields = new ElementContainer();
		Input input = dateInput(bundle, pattern, date, formName, name, calendarFactory, 0, zone);
		// Without a start name there is no data-start.
		if (startName != null)
			input.addAttribute("data-start", formName + "_" + startName);
		fields.addElement(input);
		if (showTime)
		{
			com.lorlator.view.util.TimeSelector time = new com.lorlator.view.util.TimeSelector(bundle, name, hour, minute);
			if (onChange != null)
				time.setOnChange(onChange);
			fields.addElement(time.render());
		}
		return fields;
	}

	/**
	 * A select of the days of the week from first to last (1 Sunday to 7 Saturday, as Calendar counts
	 * them), named in the bundle's locale, with the given day selected.
	 */
	public static Element daySelector(java.util.ResourceBundle bundle, String name, int selected, int first, int last,
		String onChange, boolean disabled)
	{
		// getWeekdays has 8 entries: index 0 is empty, and 1 to 7 are Sunday to Saturday, as
		// Calendar counts them.
		String[] days = java.text.DateFormatSymbols.getInstance(bundle.getLocale()).getWeekdays();
		org.apache.ecs.html.Select select = new org.apache.ecs.html.Select(name);
		select.setID(name);
		if (onChange != null)
			select.setOnChange(onChange);
		select.setDisabled(disabled);
		// Stops at 7 whatever last is; first 2 and last 6 give Monday to Friday, and first should
		// be at least 1 to skip the empty entry.
		for (int day = first; day <= last && day < days.length; day++)
		{
			Option option = new Option(String.valueOf(day)).addElement(StringEscapeUtils.escapeHtml4(days[day]));
			// A selected day outside the range leaves no option selected.
			option.setSelected(day == selected);
			select.addElement(option);
		}
		return select;
	}

	// the fields of the enrollment policy page

	/** A hidden field of the given name, without a value. */
	public static Input createElement(String name)
	{
		return hiddenField(name);
	}

	public static Input createHiddenField(String name, String value)
	{
		return hidden(name, value);
	}

	/** A check box with its label. */
	public static LabelledCheck createWidget(String name, String value, boolean checked, String label)
	{
		return checkbox(name, value, checked, label);
	}

	/** A text field holding the given text, with its label. */
	public static CellPair createWidget(String name, String value, String text, String label)
	{
		return textField(name, text, label);
	}

	/** A check box with its label and, where given, the detail shown under it. */
	public static LabelledCheck createCheckboxWidget(String name, String value, boolean checked, String label, String detail)
	{
		// An empty detail also ends up as a plain check box, since checkboxWithDetail skips it.
		return detail == null ? checkbox(name, value, checked, label) : checkboxWithDetail(name, value, checked, label, detail);
	}

	/** One radio button of a group (the name), with its label. */
	public static com.lorlator.view.widget.ChoiceControl createRadioChoice(String id, String name, String value, boolean checked, String label)
	{
		return new com.lorlator.view.widget.ChoiceControl(label(id, label, false), check(Input.RADIO, id, name, value, checked));
	}

	/** The hidden field counting the rows of a table the page's script adds to. */
	public static Input createCountRow(String name, int count)
	{
		return counterField(name, count);
	}

	public static CellPair createTextField(String name, String value, String label)
	{
		return textField(name, value, label);
	}

	/** A label of the given text, for no field. */
	public static Label createLabel(String text)
	{
		return label(null, text, false);
	}

	/** The label, identified by id, that shows the description of the value of the field forId. */
	public static Label createDescriptionLabel(String id, String forId, String description)
	{
		Label label = label(forId, description, false);
		label.setID(id);
		return label;
	}

	/** The link that opens a lookup window at the given address; its text alone where it is not enabled. */
	public static Element createLookupLink(String href, String text, boolean enabled, String id)
	{
		if (!enabled)
			return new Span().addElement(StringEscapeUtils.escapeHtml4(text == null ? "" : text));
		A link = new A(href).addElement(StringEscapeUtils.escapeHtml4(text == null ? "" : text));
		link.setID(id);
		return link;
	}

	/** The radio button of a lookup field (name) whose description has the given id, checked where it is selected. */
	public static Element createRadioWidget(String descriptionId, String name, String label, boolean checked)
	{
		// The id is made from the description's id, such as "desc" giving "desc_choice"; the value
		// is empty.
		return radio(descriptionId + "_choice", name, "", checked, label).toElement();
	}

	/**
	 * Appends a lookup field: the read-only input of the chosen code (named by the control's id),
	 * the description of the value chosen, and the link that opens the lookup window of the control.
	 */
	public static void appendField(StringBuilder out, java.util.ResourceBundle bundle, com.lorlator.screen.Layout layout,
		String url, String controlId, String label, String descriptionField, String value, String controlType,
		String descriptionText, String mode, String options, String onChange, int size, String cssClass)
	{
		// The code can only be set from the lookup window, so the field is read-only.
		CellPair field = textField(controlId, value == null ? "" : value, label);
		field.getInput().setSize(size).setReadOnly(true);
		if (onChange != null && !onChange.isEmpty())
			field.getInput().setOnChange(onChange);
		if (cssClass != null && !cssClass.isEmpty())
			field.getInput().setClass(cssClass);
		// Only the input is written, not the pair's label.
		out.append(field.getInput());
		// The description label targets the control's input.
		out.append(createDescriptionLabel(descriptionField, controlId, descriptionText));
		// An empty options string is passed as null.
		String href = com.lorlator.screen.FieldRenderer.render(url, controlType, descriptionField, controlId, value, mode,
			options == null || options.isEmpty() ? null : options);
		// Always enabled; the link's id is the control id plus "_lookup".
		out.append(createLookupLink(href, label, true, controlId + "_lookup"));
	}

	/**
	 * Appends a field of users chosen in a user selector: the hidden input of the chosen ids (the
	 * selector's id field), the read-only input of their names (its name field, with the title or
	 * tooltip), and the link (of the given id) that opens the selector where the field may be changed.
	 */
	public static void appendUserSelector(StringBuilder out, java.util.ResourceBundle bundle, String label,
		com.lorlator.selector.UserSelector selector, String linkId, String names, String ids, String title, boolean enabled,
		String align, ViewContext context, String onChange, String cssClass, String tooltip)
	{
		if (label != null && !label.isEmpty())
			out.append(StringEscapeUtils.escapeHtml4(label)).append(' ');
		// Id and name are both the selector's id field.
		out.append(hiddenInput(selector.getIdField(), selector.getIdField(), ids == null ? "" : ids));
		Input nameInput = textField(selector.getNameField(), names == null ? "" : names).setReadOnly(true);
		nameInput.setID(selector.getNameField());
		if (cssClass != null && !cssClass.isEmpty())
			nameInput.setClass(cssClass);
		if (title != null)
			nameInput.setTitle(tooltip != null ? tooltip : title);
		if (onChange != null && !onChange.isEmpty())
			nameInput.setOnChange(onChange);
		out.append(nameInput);
		// The selector's name is URL-encoded as UTF-8, so spaces and & cannot break the query.
		String href = context.getBaseUrl() + "?selector=" + java.net.URLEncoder.encode(selector.getName(), java.nio.charset.StandardCharsets.UTF_8);
		Element link = createLookupLink(href, selector.getTitle(), enabled, linkId);
		// Without an alignment the link is written bare; with one it goes into a floated span.
		if (align == null) {
			out.append(link);
			return;
		}
		Span span = new Span();
		span.setStyle("float: " + align);
		out.append(span.addElement(link));
	}

	/** Appends the link to the permissions of the record the session keeps for the given transaction; its text is that of the key. */
	public static void appendPermissionLink(java.util.ResourceBundle bundle, StringBuilder out, String baseUrl, String transaction,
		String key)
	{
		String href = baseUrl + "/tx/" + transaction;
		// An unknown key makes getString throw MissingResourceException.
		out.append(new A(href).addElement(StringEscapeUtils.escapeHtml4(bundle.getString(key))));
	}

	// the parts of the course home page

	/** A block of the given class holding the text, escaped. */
	public static Element element(String cssClass, String text)
	{
		Div div = new Div(StringEscapeUtils.escapeHtml4(text == null ? "" : text));
		div.setClass(cssClass);
		return div;
	}

	/** A link of the given class; the caller gives its address. */
	public static A link(String cssClass)
	{
		A link = new A();
		link.setClass(cssClass);
		return link;
	}

	/** The text, escaped. */
	public static Element text(String text)
	{
		return new Span(StringEscapeUtils.escapeHtml4(text == null ? "" : text));
	}

	/** A label of the given class: its icon (where given), its text and its title (where given). */
	public static Element iconLabel(String cssClass, com.lorlator.view.component.widgets.ComponentType icon, String text, String title)
	{
		Span span = new Span();
		span.setClass(cssClass);
		// The icon is optional here, unlike in createIconLabel.
		if (icon != null)
			span.addElement(icon.element());
		span.addElement(StringEscapeUtils.escapeHtml4(text == null ? "" : text));
		if (title != null)
			span.setTitle(title);
		return span;
	}

	/**
	 * The link to a course of a learner's list: the title linked to the URL (opened in a new window where
	 * the course opens in the knowledge center), a required mark where the course is required, then the
	 * given markup about the course. The link carries the (encrypted) enrollment it opens.
	 */
	public static Element buildLink(String title, String url, String info, boolean required, com.lorlator.appl.Course course,
			boolean knowledgeCenter, String enrollmentToken, java.util.ResourceBundle bundle,
			com.lorlator.config.context.ContextSettings settings)
	{
		ElementContainer container = new ElementContainer();
		A link = new A(url);
		link.addElement(StringEscapeUtils.escapeHtml4(title == null ? "" : title));
		// The token is added only when given.
		if (enrollmentToken != null)
			link.addAttribute("data-enrollment", enrollmentToken);
		if (knowledgeCenter)
			link.setTarget("_blank");
		container.addElement(link);
		if (required)
			container.addElement(createRequiredMark());
		if (info != null && !info.isEmpty())
			container.addElement(info);
		return container;
	}

	/** The text, escaped, its line breaks kept. */
	public static String formatText(String text)
	{
		// Escaping comes before the replacement, so the inserted breaks stay markup; "a\r\nb"
		// gives "a<br>b", and a lone \r is kept.
		return text == null ? "" : StringEscapeUtils.escapeHtml4(text).replaceAll("\\r?\\n", "<br>");
	}

	/**
	 * The button that empties the text and subject fields of the form (and the extra field, where
	 * one is given); its label alone where it is not enabled.
	 */
	public static Element clearButton(String textField, String subjectField, String label, boolean enabled, String formName,
		String extraField)
	{
		StringBuilder script = new StringBuilder();
		// Names are escaped for a single-quoted script string, so a quote in one cannot end it.
		String form = "document.forms['" + StringEscapeUtils.escapeEcmaScript(formName) + "']";
		script.append(form).append("['").append(StringEscapeUtils.escapeEcmaScript(textField)).append("'].value='';");
		script.append(form).append("['").append(StringEscapeUtils.escapeEcmaScript(subjectField)).append("'].value='';");
		if (extraField != null)
			script.append(form).append("['").append(StringEscapeUtils.escapeEcmaScript(extraField)).append("'].value='';");
		// The button's name is the text field's name plus "_clear".
		Input button = button(textField + "_clear", label, script.toString());
		// When not enabled the button is still written, but disabled.
		button.setDisabled(!enabled);
		return button;
	}

	/** A text field of the given name and value that the user cannot edit; it is submitted with the form. */
	public static Input readOnlyInput(String name, String value)
	{
		Input input = new Input(Input.TEXT, name, value == null ? "" : value);
		// Read-only, unlike disabled, still sends the value with the form.
		input.setReadOnly(true);
		return input;
	}

	/** A link with the given id to the given address, showing the given text. */
	public static A createLink(String id, String href, String text)
	{
		A link = new A(href, text);
		link.setID(id);
		return link;
	}

	/** An empty block with the given id. */
	public static Div createDiv(String id)
	{
		Div div = new Div();
		div.setID(id);
		return div;
	}

	/** A label of the given class: the icon, then the text; the title, where given, shows on hover. */
	public static Element createIconLabel(String cssClass, com.lorlator.view.component.icon.ComponentType icon, String text, String title)
	{
		Span label = new Span();
		label.setClass(cssClass);
		if (title != null)
		{
			label.setTitle(title);
		}
		// The icon must not be null here.
		label.addElement(icon.toElement());
		label.addElement(StringEscapeUtils.escapeHtml4(text));
		return label;
	}
}
