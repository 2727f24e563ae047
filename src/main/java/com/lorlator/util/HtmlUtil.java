/*
 * Builds the HTML of the pages from Apache ECS elements: hidden fields, text inputs and areas,
 * check boxes and radio buttons, buttons, divs and spans, links, menu and tree entries, selects
 * and script snippets. Each builder either returns an element, returns its markup as a string, or
 * appends it to a caller's StringBuilder. Most public methods only forward, with reordered or
 * fixed arguments, to a few core builders such as hidden, textInput, createTextArea, button, link,
 * rolloverLink and createDiv, so a change to a core builder reaches every alias. The class keeps
 * no state; queryOptions reads rows through the caller's JDBC connection, and the rollover links
 * rely on image objects that the page itself declares.
 */
package com.lorlator.util;

import com.lorlator.core.UserSession;
import com.lorlator.screen.Layout;
import com.lorlator.view.ViewContext;
import com.lorlator.view.widget.ActionField;
import com.lorlator.view.widget.AttributeWidget;
import com.lorlator.view.widget.ButtonModel;
import com.lorlator.view.widget.CheckboxField;
import com.lorlator.view.widget.FormField;
import com.lorlator.view.widget.LabeledField;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.ResourceBundle;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.StringElement;
import org.apache.ecs.html.A;
import org.apache.ecs.html.Button;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Legend;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TextArea;

/**
 * Static helpers that build the form controls, links and blocks of the pages.
 */
public final class HtmlUtil
{
	/**
	 * The private constructor keeps the class from being instantiated; every member is static.
	 */
	private HtmlUtil()
	{
	}

	/**
	 * Turns null into the empty string so values can go straight to ECS constructors and append
	 * calls; any other string, even one of blanks, comes back unchanged.
	 */
	private static String text(String value)
	{
		return value == null ? "" : value;
	}

	/**
	 * The null check runs first, so a null value gives "" instead of reaching escapeHtml4; for
	 * example "a < b" becomes "a &lt; b".
	 */
	private static String escape(String value)
	{
		return StringEscapeUtils.escapeHtml4(text(value));
	}

	/**
	 * True only for null or zero length; a string of spaces counts as set, so callers that test
	 * with it still write that attribute.
	 */
	private static boolean isEmpty(String value)
	{
		return value == null || value.length() == 0;
	}

	/**
	 * The label is built on the id of the control it belongs to; its text goes in as given,
	 * without escaping, with null read as empty.
	 */
	private static Label label(String id, String text)
	{
		Label label = new Label(id);
		label.addElement(text(text));
		return label;
	}

	// ----------------------------------------------------------------- hidden inputs

	public static Input hidden(String name, String value)
	{
		// Every hidden-input helper in the class ends in this call, so a null value is written as
		// an empty value attribute and no id is set here.
		return new Input(Input.HIDDEN, name, text(value));
	}

	public static Input hidden(String name, int value)
	{
		// The value is the decimal form of the number, for example -5 gives "-5".
		return hidden(name, Integer.toString(value));
	}

	public static Input hiddenInput(String name, String value)
	{
		return hidden(name, value);
	}

	public static Input hiddenInput(String name, String id, String value)
	{
		// The three-argument form also sets an id, unlike the two-argument form, which leaves the
		// field without one.
		return hiddenWithId(name, id, value);
	}

	public static Input hiddenField(String name, String value)
	{
		return hidden(name, value);
	}

	public static Input hiddenField(String name)
	{
		// An empty-valued hidden field with no id; hiddenElement and formField also give it an id
		// equal to the name.
		return hidden(name, "");
	}

	public static Input hiddenElement(String name)
	{
		// The id equals the name so scripts can find the field with getElementById and fill it in
		// later; the value starts empty.
		return hiddenWithId(name, name, "");
	}

	public static Input hiddenValue(String name, String value)
	{
		return hidden(name, value);
	}

	public static Input hiddenValue(String name, int value)
	{
		return hidden(name, value);
	}

	public static Input hiddenNumber(String name, int value)
	{
		return hidden(name, value);
	}

	public static Input hiddenIntInput(String name, int value)
	{
		return hidden(name, value);
	}

	public static Input createHidden(String name, String value)
	{
		return hidden(name, value);
	}

	public static Input hiddenWithId(String name, String id, String value)
	{
		// The value goes through hidden first, so it gets the same null handling, and only then is
		// the id added.
		Input input = hidden(name, value);
		input.setID(id);
		return input;
	}

	/**
	 * A hidden flag that tells the receiving transaction that the form held the given part.
	 */
	public static Input hiddenMarker(String name)
	{
		// The value is the string BooleanStrings gives for true, so the code reading the request
		// has to compare against that same string.
		return hidden(name, BooleanStrings.of(true));
	}

	public static String formValueField(String name, String value)
	{
		// Returns the markup at once, for callers that build their pages as strings.
		return hidden(name, value).toString();
	}

	public static Input formField(String name)
	{
		return hiddenWithId(name, name, "");
	}

	/**
	 * The hidden fields every form of a page carries (see {@link FormFields#contextFields}).
	 */
	public static String contextFields(ViewContext context)
	{
		// This method and hiddenFormFields, formToken and render all return the same markup for
		// the same context.
		return FormFields.contextFields(context).toString();
	}

	public static String hiddenFormFields(ViewContext context)
	{
		return contextFields(context);
	}

	public static String formToken(ViewContext context)
	{
		return contextFields(context);
	}

	public static String render(ViewContext context)
	{
		return contextFields(context);
	}

	public static void appendHiddenFields(StringBuilder buffer, Map<String, String> fields)
	{
		// Appends one hidden input per entry, in the map's iteration order; a null value is
		// written empty and an empty map appends nothing.
		for (Map.Entry<String, String> entry : fields.entrySet())
		{
			buffer.append(hidden(entry.getKey(), entry.getValue()));
		}
	}

	// ----------------------------------------------------------------- text inputs

	private static Input textInput(String name, String id, String value, int maxLength, int size)
	{
		// Id, maxlength and size are written only when given: an empty id leaves no id, and 0 or
		// less leaves the browser default, so maxLength 40 with size 0 writes maxlength="40" and
		// no size.
		Input input = new Input(Input.TEXT, name, text(value));
		if (!isEmpty(id))
		{
			input.setID(id);
		}
		if (maxLength > 0)
		{
			input.setMaxlength(maxLength);
		}
		if (size > 0)
		{
			input.setSize(size);
		}
		return input;
	}

	public static AttributeWidget textField(String name, String value, int maxLength, int size, String label)
	{
		// The name is passed twice, as the widget's name and as its id.
		return new AttributeWidget(name, name, value, maxLength, size, label);
	}

	public static AttributeWidget textField(String name, String value, String label)
	{
		// Passes 0 for both maxLength and size, leaving those limits unset as far as these
		// arguments go.
		return new AttributeWidget(name, name, value, 0, 0, label);
	}

	public static AttributeWidget textField(String name, String id, String value, String label)
	{
		return new AttributeWidget(name, id, value, 0, 0, label);
	}

	public static AttributeWidget textField(boolean readOnly, String value, int maxLength, int size, String name, String id,
		String label)
	{
		// Read-only is applied to the widget's input after construction, so the widget itself
		// needs no flag for it.
		AttributeWidget widget = new AttributeWidget(name, id, value, maxLength, size, label);
		widget.getInput().setReadOnly(readOnly);
		return widget;
	}

	public static AttributeWidget createTextField(String name, String value, int maxLength, int size, String label)
	{
		return textField(name, value, maxLength, size, label);
	}

	public static AttributeWidget sizedTextField(String name, String value, int maxLength, int size, String label)
	{
		return textField(name, value, maxLength, size, label);
	}

	public static AttributeWidget createWidget(String value, String name, int size, int maxLength, String label)
	{
		// The size argument comes before maxLength here, the reverse of textField, and the call
		// swaps them back; createWidget(v, n, 20, 100, l) gives maxLength 100 and size 20.
		return textField(name, value, maxLength, size, label);
	}

	public static AttributeWidget attributeTextField(boolean readOnly, String value, int maxLength, int size, String name,
		String label)
	{
		// The name doubles as the id.
		return textField(readOnly, value, maxLength, size, name, name, label);
	}

	public static AttributeWidget createTextWidget(String name, String value, String label)
	{
		return textField(name, value, label);
	}

	public static AttributeWidget textInput(String name, String id, String value, String label)
	{
		return textField(name, id, value, label);
	}

	public static AttributeWidget labeledInput(String name, String value, String label)
	{
		return textField(name, value, label);
	}

	public static AttributeWidget lockableTextField(String name, String value, String label, boolean locked)
	{
		AttributeWidget widget = textField(name, value, label);
		// Locked maps straight to read-only, so the field is shown and its value is still
		// submitted with the form, unlike a disabled field.
		widget.getInput().setReadOnly(locked);
		return widget;
	}

	/**
	 * A text field for a whole number: the browser accepts digits only.
	 */
	public static AttributeWidget numberField(String name, String value, String label)
	{
		AttributeWidget widget = textField(name, value, label);
		// The type attribute is set to number after the widget has built its text input.
		widget.getInput().addAttribute("type", "number");
		return widget;
	}

	public static AttributeWidget plainTextField(String name, String value, String label)
	{
		return textField(name, value, label);
	}

	public static AttributeWidget simpleTextField(String name, String value, String label)
	{
		return textField(name, value, label);
	}

	public static LabeledField labeledField(String name, String value, String label)
	{
		// Unlike textField, this builds the input here through textInput: the name doubles as id,
		// no maxlength or size is set, and the label is tied to that same id.
		return new LabeledField(label(name, label), textInput(name, name, value, 0, 0));
	}

	public static LabeledField createLabeledField(String name, String value, String label)
	{
		return labeledField(name, value, label);
	}

	// ----------------------------------------------------------------- text areas

	private static TextArea createTextArea(String name, String value, int rows, int cols)
	{
		// The id is the name; the value is HTML-escaped before it becomes the area's content, so
		// markup in stored text shows as typed, and null gives an empty area.
		TextArea area = new TextArea(name, rows, cols);
		area.setID(name);
		area.addElement(escape(value));
		return area;
	}

	public static FormField textArea(String name, String value, int rows, int cols, String label)
	{
		return new FormField(label(name, label), createTextArea(name, value, rows, cols));
	}

	public static FormField textArea(String name, String id, String value, int rows, int cols, String label)
	{
		// Built with the name as id, then the id replaced; the label uses the new id so it still
		// points at the area.
		TextArea area = createTextArea(name, value, rows, cols);
		area.setID(id);
		return new FormField(label(id, label), area);
	}

	public static FormField textAreaField(String name, String value, int rows, int cols, String label, String hint)
	{
		// The name is passed as the id too; the hint becomes the area's title, its tool tip, only
		// when it is not empty.
		FormField field = textArea(name, name, value, rows, cols, label);
		if (!isEmpty(hint))
		{
			field.getTextArea().setTitle(hint);
		}
		return field;
	}

	public static TextArea textAreaField(String name, String value, int rows, int cols, String cssClass)
	{
		TextArea area = createTextArea(name, value, rows, cols);
		if (!isEmpty(cssClass))
		{
			// The class is set only when given, so an empty cssClass leaves the area with no class
			// attribute.
			area.setClass(cssClass);
		}
		return area;
	}

	/**
	 * A date field that opens the calendar named by {@code calendar} when clicked.
	 */
	public static FormField calendarTextArea(String name, String value, int maxLength, int size, String label, String calendar)
	{
		// Despite its name this builds a single-line text input with the name as id; the calendar
		// string becomes the onclick handler, so it has to be a JavaScript statement.
		Input input = textInput(name, name, value, maxLength, size);
		if (!isEmpty(calendar))
		{
			input.setOnClick(calendar);
		}
		return new FormField(label(name, label), input);
	}

	// ----------------------------------------------------------------- check boxes and radio buttons

	public static CheckboxField checkbox(String name, String value, boolean checked, String label)
	{
		// Several of the checkbox helpers below only forward to this overload or the next, which
		// differ in whether an id is passed.
		return new CheckboxField(name, value, checked, label);
	}

	public static CheckboxField checkbox(String name, String id, String value, boolean checked, String label)
	{
		return new CheckboxField(name, id, value, checked, label);
	}

	public static CheckboxField createCheckbox(String name, String value, boolean checked, String label)
	{
		return checkbox(name, value, checked, label);
	}

	public static CheckboxField createCheckbox(String name, String id, String value, boolean checked, String label)
	{
		return checkbox(name, id, value, checked, label);
	}

	public static CheckboxField checkboxField(String name, String id, String value, boolean checked, String label)
	{
		return checkbox(name, id, value, checked, label);
	}

	public static CheckboxField checkboxField(String name, String value, boolean checked, String label)
	{
		return checkbox(name, value, checked, label);
	}

	public static CheckboxField checkboxWithId(String name, String id, String value, boolean checked, String label)
	{
		return checkbox(name, id, value, checked, label);
	}

	public static CheckboxField checkboxWithValue(String name, String id, String value, boolean checked, String label)
	{
		return checkbox(name, id, value, checked, label);
	}

	public static CheckboxField checkboxWithHelp(String name, String id, boolean checked, String label, String help)
	{
		// The checkbox value is the string BooleanStrings gives for true, whatever the box is for.
		return new CheckboxField(name, id, BooleanStrings.of(true), checked, label, help);
	}

	public static CheckboxField checkboxWithNote(String name, String value, boolean checked, String label, String note)
	{
		// Built with the name as id and no help text; the note is appended after the field's own
		// content as a span of class note, only when one is given.
		CheckboxField field = new CheckboxField(name, name, value, checked, label, null);
		if (!isEmpty(note))
		{
			Span span = new Span();
			span.setClass("note");
			span.addElement(note);
			field.addElement(span);
		}
		return field;
	}

	public static CheckboxField simpleCheckbox(String name, String value, boolean checked, String label)
	{
		return checkbox(name, value, checked, label);
	}

	public static AttributeWidget createCheckboxWidget(String name, String value, boolean checked, String label)
	{
		Input input = new Input(Input.CHECKBOX, name, text(value));
		// The id is the name followed by the value so boxes sharing a name get distinct ids, for
		// example name color and value red give the id colorred; the label uses that same id.
		input.setID(name + value);
		input.setChecked(checked);
		return new AttributeWidget(label(name + value, label), input);
	}

	public static AttributeWidget checkedInput(String name, String id, String value, boolean checked, String label)
	{
		// Same as createCheckboxWidget except that the caller picks the id instead of name plus
		// value.
		Input input = new Input(Input.CHECKBOX, name, text(value));
		input.setID(id);
		input.setChecked(checked);
		return new AttributeWidget(label(id, label), input);
	}

	public static LabeledField checkboxRow(String id, String value, boolean checked, String label)
	{
		// The one string serves as both name and id; the field is returned as a LabeledField, its
		// supertype.
		return new CheckboxField(id, id, value, checked, label);
	}

	public static String labeledCheckbox(String name, String id, String value, boolean checked, String label)
	{
		return new CheckboxField(name, id, value, checked, label).toString();
	}

	/**
	 * The options of the languages users may choose, named in the given locale, the given language
	 * (a language tag) selected; an empty option first where asked for.
	 */
	public static List<Option> localeOptions(String language, Locale locale, com.lorlator.appl.navigation.NavPage page, boolean emptyOption)
	{
		// Options follow the order LocaleUtil2.getEntries yields them; each value is the offered
		// locale's language tag, so a selected language written as en_US matches none of them,
		// while en-US matches.
		List<Option> options = new java.util.ArrayList<Option>();
		if (emptyOption)
			options.add(new Option("").addElement(""));
		for (Locale offered : LocaleUtil2.getEntries(locale))
		{
			// The shown name is in the page's locale, for example the locale de is shown as German
			// under an English locale.
			Option option = new Option(offered.toLanguageTag()).addElement(offered.getDisplayName(locale));
			option.setSelected(offered.toLanguageTag().equals(language));
			options.add(option);
		}
		return options;
	}

	public static ActionField radioButton(String id, String name, String value, boolean checked, String label)
	{
		// Each radio helper below only forwards here; in each of them the id comes before the
		// name.
		return new ActionField(id, name, value, checked, label);
	}

	public static ActionField radio(String id, String name, String value, boolean checked, String label)
	{
		return radioButton(id, name, value, checked, label);
	}

	public static ActionField radioField(String id, String name, String value, boolean checked, String label)
	{
		return radioButton(id, name, value, checked, label);
	}

	public static ActionField createRadioField(String id, String name, String value, boolean checked, String label)
	{
		return radioButton(id, name, value, checked, label);
	}

	public static ActionField radioInput(String id, String name, String value, boolean checked, String label)
	{
		return radioButton(id, name, value, checked, label);
	}

	// ----------------------------------------------------------------- buttons

	public static Input button(String name, String label)
	{
		// An input of type button whose value is the label; the name becomes the id only when it
		// is set.
		Input input = new Input(Input.BUTTON, name, text(label));
		if (!isEmpty(name))
		{
			input.setID(name);
		}
		return input;
	}

	public static Input button(String name, String label, String onClick)
	{
		// The onclick handler is added only when a script is given.
		Input input = button(name, label);
		if (!isEmpty(onClick))
		{
			input.setOnClick(onClick);
		}
		return input;
	}

	public static Button button(String label, boolean enabled, String onClick)
	{
		// A button element, not an input: its type is set to button so a click does not submit the
		// form, and disabled is the inverse of enabled.
		Button button = new Button();
		button.setType("button");
		button.addElement(text(label));
		button.setDisabled(!enabled);
		if (!isEmpty(onClick))
		{
			button.setOnClick(onClick);
		}
		return button;
	}

	public static Input createButton(String name, String label)
	{
		return button(name, label);
	}

	public static Input buttonInput(String name, String label)
	{
		return button(name, label);
	}

	public static Input createActionButton(String name, String label)
	{
		Input input = button(name, label);
		// Same as button, with class action added for styling.
		input.setClass("action");
		return input;
	}

	public static Input plainButton(String label)
	{
		// No name and so no id; only the label is set.
		return new Input(Input.BUTTON, "", text(label));
	}

	public static Input scriptButton(String name, String label, String onClick)
	{
		return button(name, label, onClick);
	}

	public static ButtonModel buttonField(String name, String label)
	{
		return new ButtonModel(name, label);
	}

	public static Input submitButton(String name, String label)
	{
		// Same as button, but the type submit makes a click send the surrounding form.
		Input input = new Input(Input.SUBMIT, name, text(label));
		if (!isEmpty(name))
		{
			input.setID(name);
		}
		return input;
	}

	public static Input submitInput(String name, String label)
	{
		return submitButton(name, label);
	}

	/**
	 * A button that goes back to {@code url}, or one page back in the browser's history when
	 * there is no url.
	 */
	public static String backButton(String label, String url, boolean submit)
	{
		// With an empty url the click runs history.back(); otherwise it sets location.href, so the
		// url list.jsp gives location.href='list.jsp';.
		Input input = new Input(submit ? Input.SUBMIT : Input.BUTTON, "", text(label));
		input.setOnClick(isEmpty(url) ? "history.back();" : "location.href='" + url + "';");
		return input.toString();
	}

	/**
	 * A button that clears the value and the shown text of a picked entry.
	 */
	public static Input clearButton(String inputName, String displayName, String label, boolean show)
	{
		// The empty name means no id; the script empties the first element named inputName and
		// then the first named displayName, so both have to exist on the page for the second step
		// to run.
		Input input = button("", label, "document.getElementsByName('" + inputName + "')[0].value='';"
			+ "document.getElementsByName('" + displayName + "')[0].value='';");
		if (!show)
		{
			// The button stays in the page and is only hidden by style, so its markup is the same
			// whether shown or not.
			input.setStyle("display:none");
		}
		return input;
	}

	/**
	 * A button that opens the search window at {@code url}.
	 */
	public static Input findButton(String url, String label, boolean show, String id)
	{
		// The id is also the button's name; window.open with the window name find reuses that
		// window on later clicks instead of opening a new one each time.
		Input input = button(id, label, "window.open('" + url + "','find','width=600,height=500,scrollbars=yes,resizable=yes');");
		if (!show)
		{
			input.setStyle("display:none");
		}
		return input;
	}

	public static Div buttonBar(List<Element> buttons)
	{
		// The buttons go into a div of class buttons in list order; an empty list gives an empty
		// div.
		Div div = createDiv("buttons");
		for (Element button : buttons)
		{
			div.addElement(button);
		}
		return div;
	}

	// ----------------------------------------------------------------- blocks

	public static Div div()
	{
		return new Div();
	}

	public static Div createDiv(String cssClass)
	{
		Div div = new Div();
		if (!isEmpty(cssClass))
		{
			div.setClass(cssClass);
		}
		return div;
	}

	public static Div dialogDiv(String id)
	{
		// A dialog starts hidden by style, so it takes no room until a script shows it by its id.
		Div div = createDiv("dialog");
		div.setID(id);
		div.setStyle("display:none");
		return div;
	}

	public static Div formRow()
	{
		return createDiv("formRow");
	}

	public static FieldSet fieldSet(String legend)
	{
		FieldSet fieldSet = new FieldSet();
		if (!isEmpty(legend))
		{
			// The legend is added only when given, so an empty legend gives a field set without
			// one.
			fieldSet.addElement(new Legend(legend));
		}
		return fieldSet;
	}

	public static FieldSet createFieldSet(String legend)
	{
		return fieldSet(legend);
	}

	public static Div header(String cssClass, String title)
	{
		Div div = createDiv(cssClass);
		// The title is HTML-escaped, unlike the span builders below, which add their text as
		// given.
		div.addElement(escape(title));
		return div;
	}

	public static String formHeader(String cssClass, String title)
	{
		return header(cssClass, title).toString();
	}

	public static Span helpText(String text)
	{
		// The text goes in as given, null read as empty, inside a span of class help.
		Span span = new Span();
		span.setClass("help");
		span.addElement(text(text));
		return span;
	}

	public static Span formatHint(String text)
	{
		Span span = new Span();
		span.setClass("hint");
		span.addElement(text(text));
		return span;
	}

	public static Span message(String text)
	{
		Span span = new Span();
		span.setClass("message");
		span.addElement(text(text));
		return span;
	}

	/**
	 * Appends a message block: a title, then the message itself; errors take the error style.
	 */
	public static void appendMessage(StringBuilder buffer, String title, boolean escapeTitle, String message, boolean error,
		UserSession session)
	{
		// The class is errorMessage or infoMessage; the title is escaped only when escapeTitle is
		// set, so a caller can pass markup in it, while the message is escaped and its span left
		// out when empty.
		Div div = createDiv(error ? "errorMessage" : "infoMessage");
		div.addElement(new Span(escapeTitle ? escape(title) : text(title)));
		if (!isEmpty(message))
		{
			div.addElement(new Span(escape(message)));
		}
		buffer.append(div);
	}

	public static Span requiredMarker()
	{
		Span span = new Span();
		span.setClass("required");
		// The marker is a literal asterisk in a span of class required, so its look comes from the
		// style sheet.
		span.addElement("*");
		return span;
	}

	public static Span requiredMark()
	{
		return requiredMarker();
	}

	public static Element emptyElement(String text)
	{
		// Wraps the text as a raw element, without escaping; null gives an empty element.
		return new StringElement(text(text));
	}

	public static Element spacer()
	{
		// The entity is written as is, giving one non-breaking space of markup.
		return new StringElement("&nbsp;");
	}

	public static Span iconLabel(String cssClass, String title, String text)
	{
		Span span = new Span();
		span.setClass(cssClass);
		// The title, shown as a tool tip, is set only when given; the class is set even when
		// empty.
		if (!isEmpty(title))
		{
			span.setTitle(title);
		}
		span.addElement(text(text));
		return span;
	}

	/**
	 * A counter that shows how many characters of {@code limit} are left in the field
	 * {@code name}.
	 */
	public static Span counterField(String name, int limit)
	{
		// The id is the field name plus _counter, for example note_counter for the field note; it
		// starts by showing the full limit in plain digits, such as 2000.
		Span span = new Span();
		span.setClass("counter");
		span.setID(name + "_counter");
		span.addElement(Integer.toString(limit));
		return span;
	}

	// ----------------------------------------------------------------- links

	private static A link(String href, String target, String cssClass)
	{
		// A null href becomes an empty one; target and class are set only when given.
		A a = new A(text(href));
		if (!isEmpty(target))
		{
			a.setTarget(target);
		}
		if (!isEmpty(cssClass))
		{
			a.setClass(cssClass);
		}
		return a;
	}

	public static A link(String href, String label, boolean enabled, String cssClass)
	{
		// A disabled link is built with a null href, which link turns into an empty one, so it
		// keeps its escaped text and class.
		A a = link(enabled ? href : null, null, cssClass);
		a.addElement(escape(label));
		return a;
	}

	/**
	 * A link that clears the value of the reminder template named by {@code name}.
	 */
	public static Element clearLink(String name, String type, String label, boolean enabled, String cssClass, String extra)
	{
		// When disabled, only the escaped label is returned, in a span, with no link or script.
		if (!enabled)
		{
			return new Span(escape(label));
		}
		// The script empties the first field named name, then the one named type when given, then
		// runs extra; the trailing return false keeps the # href from being followed.
		String script = "document.getElementsByName('" + name + "')[0].value='';";
		if (!isEmpty(type))
		{
			script += "document.getElementsByName('" + type + "')[0].value='';";
		}
		if (!isEmpty(extra))
		{
			script += extra;
		}
		A a = link("#", null, cssClass);
		a.setOnClick(script + "return false;");
		a.addElement(escape(label));
		return a;
	}

	/**
	 * The image of a rollover link: {@code name} is the image's name, whose _on and _off images
	 * the page declares (see PageWriter.addRolloverImage).
	 */
	private static IMG rolloverImage(String name, String alt, String src)
	{
		// The alt text doubles as the title so browsers show it as a tool tip; the name is how the
		// rollover scripts find this image in document.images.
		IMG img = new IMG(src);
		img.setName(name);
		img.setAlt(text(alt));
		img.setTitle(text(alt));
		img.setBorder(0);
		return img;
	}

	private static A rolloverLink(String name, String href, String target, String cssClass)
	{
		A a = link(href, target, cssClass);
		// The handlers swap the image's src to the page's name_on or name_off image, each guarded
		// by a check that the object exists, so a page without them keeps the plain image; the
		// name save uses save_on and save_off.
		a.setOnMouseOver("if (window." + name + "_on) document.images['" + name + "'].src=" + name + "_on.src;");
		a.setOnMouseOut("if (window." + name + "_off) document.images['" + name + "'].src=" + name + "_off.src;");
		return a;
	}

	/**
	 * Appends a rollover image link followed by its text.
	 */
	public static void appendLink(StringBuilder buffer, String label, String name, String image, String href, String cssClass)
	{
		// Inside the link the image comes first, then the escaped label as visible text.
		A a = rolloverLink(name, href, null, cssClass);
		a.addElement(rolloverImage(name, label, image));
		a.addElement(escape(label));
		buffer.append(a);
	}

	/**
	 * Appends a rollover image link; {@code label} is the image's tool tip.
	 */
	public static void appendImageLink(StringBuilder buffer, String label, String name, String image, String href, String target)
	{
		// No text is added; the label is seen only as the image's alt text and tool tip.
		A a = rolloverLink(name, href, target, null);
		a.addElement(rolloverImage(name, label, image));
		buffer.append(a);
	}

	public static void appendRolloverLink(StringBuilder buffer, String label, String name, String image, String href,
		String target)
	{
		appendImageLink(buffer, label, name, image, href, target);
	}

	/**
	 * Appends a rollover image link that runs {@code script} when clicked.
	 */
	public static void appendRolloverAction(StringBuilder buffer, String label, String name, String image, String href,
		String target, String script)
	{
		A a = rolloverLink(name, href, target, null);
		// The onclick runs before the href is followed; a script that returns false keeps the link
		// from navigating.
		a.setOnClick(script);
		a.addElement(rolloverImage(name, label, image));
		buffer.append(a);
	}

	public static void appendScriptLink(StringBuilder buffer, String label, String name, String image, String href,
		String target, String script)
	{
		appendRolloverAction(buffer, label, name, image, href, target, script);
	}

	/**
	 * Appends a link of a menu, between the left and right images of its style.
	 */
	public static void appendMenuLink(StringBuilder buffer, String label, String href, String target, IMG left, IMG right,
		String cssClass)
	{
		// Without a class the div gets menuLink; either side image is added only when it is not
		// null.
		Div div = createDiv(isEmpty(cssClass) ? "menuLink" : cssClass);
		if (left != null)
		{
			div.addElement(left);
		}
		A a = link(href, target, null);
		a.addElement(escape(label));
		div.addElement(a);
		if (right != null)
		{
			div.addElement(right);
		}
		buffer.append(div);
	}

	/**
	 * Appends the header of a menu section; a hidden section shows collapsed.
	 */
	public static void appendMenuHeader(StringBuilder buffer, boolean hidden, String label, String href, String styleFolder)
	{
		// The class and image follow the state: a hidden section gets collapsed and plus.gif, a
		// shown one expanded and minus.gif; styleFolder is prefixed as given, so style/ gives
		// style/plus.gif.
		Div div = createDiv(hidden ? "menuHeader collapsed" : "menuHeader expanded");
		A a = link(href, null, null);
		a.addElement(new IMG(text(styleFolder) + (hidden ? "plus.gif" : "minus.gif")).setBorder(0));
		a.addElement(escape(label));
		div.addElement(a);
		buffer.append(div);
	}

	/**
	 * Appends a node of a tree: its open or closed image, then its label linked to {@code href}.
	 */
	public static void appendTreeNode(StringBuilder buffer, boolean open, String href, String label, String styleFolder)
	{
		// The image is open.gif or closed.gif from styleFolder; the label is added without
		// escaping, unlike the menu header.
		Span span = new Span();
		span.setClass("treeNode");
		span.addElement(new IMG(text(styleFolder) + (open ? "open.gif" : "closed.gif")).setBorder(0));
		A a = link(href, null, null);
		a.addElement(text(label));
		span.addElement(a);
		buffer.append(span);
	}

	/**
	 * Same look as appendTreeNode but with no link; the span's id is the key.
	 */
	public static String treeNode(boolean open, String label, String key, String styleFolder)
	{
		Span span = new Span();
		span.setClass("treeNode");
		span.setID(key);
		span.addElement(new IMG(text(styleFolder) + (open ? "open.gif" : "closed.gif")).setBorder(0));
		span.addElement(text(label));
		return span.toString();
	}

	/**
	 * Appends a button link: {@code page} gets a button with {@code label} that opens {@code href}.
	 */
	public static void appendButton(StringBuilder buffer, String label, String href)
	{
		// The click sets location.href to href, which goes between the single quotes as given.
		Input input = new Input(Input.BUTTON, "", text(label));
		input.setOnClick("location.href='" + href + "';");
		buffer.append(input);
	}

	/**
	 * Appends a rollover image button of the menu bar with its text; a disabled one shows both
	 * without a link.
	 */
	public static void appendButton(StringBuilder buffer, String label, String name, String image, String href, String cssClass,
		String text, boolean enabled, int fontSize, String onClick)
	{
		// A font size is written only when positive, for example 9 gives font-size:9pt; the class
		// is set as given.
		Span span = new Span();
		span.setClass(cssClass);
		if (fontSize > 0)
		{
			span.setStyle("font-size:" + fontSize + "pt");
		}
		IMG img = rolloverImage(name, label, image);
		// Enabled, the image and escaped text sit inside a rollover link with an optional onclick;
		// disabled, they are added without link or mouse handlers.
		if (enabled)
		{
			A a = rolloverLink(name, href, null, null);
			if (!isEmpty(onClick))
			{
				a.setOnClick(onClick);
			}
			a.addElement(img);
			a.addElement(escape(text));
			span.addElement(a);
		}
		else
		{
			span.addElement(img);
			span.addElement(escape(text));
		}
		buffer.append(span);
	}

	/**
	 * Appends the style sheet and script every page of the kind includes.
	 */
	public static void appendCommon(StringBuilder buffer)
	{
		// Both paths are relative, so they resolve against the page's own URL.
		buffer.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"css/common.css\">\n");
		buffer.append("<script type=\"text/javascript\" src=\"js/common.js\"></script>\n");
	}

	/**
	 * The script that opens the report window: the report {@code name} of {@code type} at
	 * {@code baseUrl}, with the given query.
	 */
	public static String reportPopup(String name, String type, String title, String query, String window, String baseUrl,
		String features, boolean returnFalse)
	{
		// The parts go in as given, null as empty, and query follows title with no separator, so
		// it must begin with &: baseUrl report.jsp, name sales, type pdf, title Q and query &id=7
		// give window.open('report.jsp?report=sales&type=pdf&title=Q&id=7', ...).
		StringBuilder script = new StringBuilder();
		script.append("window.open('").append(text(baseUrl)).append("?report=").append(text(name)).append("&type=")
			.append(text(type)).append("&title=").append(text(title)).append(text(query)).append("','").append(text(window))
			.append("','").append(text(features)).append("');");
		if (returnFalse)
		{
			// With return false appended, a link using this as its onclick does not follow its own
			// href.
			script.append("return false;");
		}
		return script.toString();
	}

	// ----------------------------------------------------------------- options and values

	public static List<Option> options(String[] values, String[] labels, String selected)
	{
		// Labels are matched to values by index, and a value past the end of labels is its own
		// text: values a, b, c with labels A give A, b, c; selection is exact string equality, so
		// a null selected selects nothing.
		List<Option> options = new ArrayList<>();
		for (int i = 0; i < values.length; i++)
		{
			Option option = new Option(values[i]);
			option.addElement(escape(i < labels.length ? labels[i] : values[i]));
			option.setSelected(values[i].equals(selected));
			options.add(option);
		}
		return options;
	}

	public static List<Option> options(String[] values, String[] labels, int selected)
	{
		// The number is compared in decimal form, so the value "07" does not match 7.
		return options(values, labels, Integer.toString(selected));
	}

	public static List<Option> buildOptions(String[] values, String[] labels, String selected)
	{
		return options(values, labels, selected);
	}

	public static String formatDate(Timestamp date)
	{
		// Medium date form of the default locale; null gives the empty string.
		return date == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
	}

	/**
	 * A cost as entered, or nothing where no cost is set.
	 */
	public static String formatCost(String cost)
	{
		// Null or blank gives the empty string; otherwise the cost is trimmed and escaped, so "
		// 12.50 " gives "12.50".
		return cost == null || cost.trim().length() == 0 ? "" : escape(cost.trim());
	}

	/**
	 * The options of a select filled from {@code query}: its first column is the value, its
	 * second (where there is one) the text shown.
	 */
	public static List<Option> queryOptions(Connection connection, String query, String selected)
	{
		List<Option> options = new ArrayList<>();
		// Statement and result set are closed by try-with-resources; the connection stays with the
		// caller, who also closes it.
		try (PreparedStatement statement = connection.prepareStatement(query); ResultSet rs = statement.executeQuery())
		{
			// The column count is read once: with a single column the value is also the shown
			// text.
			boolean labelled = rs.getMetaData().getColumnCount() > 1;
			while (rs.next())
			{
				// A null value is read as empty, which keeps the equals below from failing and
				// lets a null selected match nothing.
				String value = text(rs.getString(1));
				Option option = new Option(value);
				option.addElement(escape(labelled ? rs.getString(2) : value));
				option.setSelected(value.equals(selected));
				options.add(option);
			}
		}
		catch (SQLException e)
		{
			// A SQLException is rethrown unchecked, with its message and the original as cause.
			throw new IllegalStateException("The options could not be read: " + e.getMessage(), e);
		}
		return options;
	}

	/**
	 * A select of the numbers {@code min} to {@code max}.
	 */
	public static Select numberSelect(ResourceBundle bundle, String name, int selected, int min, int max, String onChange,
		boolean enabled)
	{
		Select select = new Select(name);
		select.setID(name);
		// The shown numbers use the integer format of the bundle's locale while the values stay
		// plain digits, so 1500 shows as 1,500 under English; min above max gives an empty select.
		NumberFormat format = NumberFormat.getIntegerInstance(bundle.getLocale());
		for (int i = min; i <= max; i++)
		{
			Option option = new Option(Integer.toString(i));
			option.addElement(format.format(i));
			option.setSelected(i == selected);
			select.addElement(option);
		}
		if (!isEmpty(onChange))
		{
			select.setOnChange(onChange);
		}
		// Disabled is the inverse of enabled; a disabled select is not sent with the form.
		select.setDisabled(!enabled);
		return select;
	}

	/**
	 * Appends the month, day and year selects of a date. A value below zero selects nothing;
	 * the years run from {@code yearsBefore} years before this year to {@code yearsAfter} after it.
	 */
	public static void appendDateSelect(StringBuilder buffer, CalendarFactory calendars, ResourceBundle bundle, int month, int day,
		int year, String monthName, String dayName, String yearName, boolean blank, boolean disabled, int yearsBefore,
		int yearsAfter, boolean monthNames)
	{
		Locale locale = bundle.getLocale();
		// getMonths gives thirteen entries for the Gregorian calendar, the last one empty; the
		// loop below uses the first twelve.
		String[] months = new DateFormatSymbols(locale).getMonths();
		Select monthSelect = new Select(monthName);
		Select daySelect = new Select(dayName);
		Select yearSelect = new Select(yearName);
		if (blank)
		{
			// The blank options come first, with empty values, so no part of the date has to be
			// chosen.
			monthSelect.addElement(new Option("").addElement(""));
			daySelect.addElement(new Option("").addElement(""));
			yearSelect.addElement(new Option("").addElement(""));
		}
		for (int i = 0; i < 12; i++)
		{
			// Month values run 0 to 11 as in Calendar; the text is the month name or 1 to 12, so
			// month 2 selects March, shown as March or as 3.
			monthSelect.addElement(new Option(Integer.toString(i)).addElement(monthNames ? months[i] : Integer.toString(i + 1))
				.setSelected(i == month));
		}
		for (int i = 1; i <= 31; i++)
		{
			// The days run 1 to 31 for every month; the day select is not checked against the
			// month chosen.
			daySelect.addElement(new Option(Integer.toString(i)).addElement(Integer.toString(i)).setSelected(i == day));
		}
		int thisYear = calendars.get().get(Calendar.YEAR);
		// The range is widened to hold year: with this year Y, yearsBefore 2, yearsAfter 1 and
		// year Y-5, it runs Y-5 to Y+1; a negative year keeps Y-2 to Y+1 and selects nothing.
		int first = Math.min(thisYear - yearsBefore, year < 0 ? thisYear : year);
		int last = Math.max(thisYear + yearsAfter, year);
		for (int i = first; i <= last; i++)
		{
			yearSelect.addElement(new Option(Integer.toString(i)).addElement(Integer.toString(i)).setSelected(i == year));
		}
		// All three selects share the disabled flag; disabled selects are not sent with the form.
		monthSelect.setDisabled(disabled);
		daySelect.setDisabled(disabled);
		yearSelect.setDisabled(disabled);
		buffer.append(monthSelect).append(daySelect).append(yearSelect);
	}

	/**
	 * The button that opens the upload window: it runs {@code script} and shows
	 * {@code errorMessage} where the window can't be opened.
	 */
	public static Element uploadButton(Layout layout, ResourceBundle bundle, boolean enabled, String script, String errorMessage)
	{
		// The image comes from the layout's editor images, its disabled variant when not enabled,
		// and a disabled button is that image alone, with no link.
		IMG img = new IMG(enabled ? layout.getEditorImage("upload.gif") : layout.getEditorDisabledImage("upload.gif"));
		img.setBorder(0);
		if (!enabled)
		{
			return img;
		}
		A a = link("#", null, "upload");
		// The script runs inside try; if it throws, an alert shows errorMessage, escaped for a
		// JavaScript string, and return false keeps the # link from jumping.
		a.setOnClick("try{" + script + "}catch(e){alert('" + StringEscapeUtils.escapeEcmaScript(text(errorMessage))
			+ "');}return false;");
		a.addElement(img);
		return a;
	}

	/**
	 * Appends the link to {@code path} under {@code baseUrl}; its text is the bundle's
	 * {@code labelKey}.
	 */
	public static void appendLinks(ResourceBundle bundle, StringBuilder buffer, String baseUrl, String path, String labelKey)
	{
		// The href is baseUrl and path joined with nothing between them; the text is the bundle's
		// string, escaped, and a missing key makes getString throw MissingResourceException.
		A a = link(text(baseUrl) + text(path), null, null);
		a.addElement(escape(bundle.getString(labelKey)));
		buffer.append(a);
	}

	/**
	 * A select of the bundle's choices for {@code name}: the keys "name.value" give the values
	 * and their texts. {@code prompt} heads the list as the empty choice.
	 */
	public static String bundleSelect(ResourceBundle bundle, String name, String selected, boolean disabled, String prompt)
	{
		// Returns the markup of localizedSelect for the same arguments.
		return localizedSelect(bundle, name, selected, disabled, prompt).toString();
	}

	/**
	 * A text field for the date {@code value}, written in the short date form of the bundle's
	 * locale; {@code title} is its title ({@code required} is not marked on the field).
	 */
	public static String dateInput(ResourceBundle bundle, String name, Timestamp value, boolean required, String title)
	{
		// The value is in the short date form of the bundle's locale, and null gives an empty
		// field; the name is also the id.
		Input input = new Input(Input.TEXT, name,
			value == null ? "" : DateFormat.getDateInstance(DateFormat.SHORT, bundle.getLocale()).format(value));
		input.setID(name);
		// The title is HTML-escaped before it is set on the input.
		input.setTitle(escape(title));
		return input.toString();
	}

	/** The select of {@link #bundleSelect}, as an element. */
	public static Select localizedSelect(ResourceBundle bundle, String name, String selected, boolean disabled, String prompt)
	{
		Select select = new Select(name);
		select.setID(name);
		// The prompt option comes first, with an empty value, and is there even when prompt is
		// null, with an empty text then.
		Option first = new Option("");
		first.addElement(escape(prompt));
		select.addElement(first);
		String prefix = name + ".";
		// Keys come in the bundle's own order, parent bundle keys included; for the name status
		// the key status.open gives the value open, shown as that key's text.
		for (String key : Collections.list(bundle.getKeys()))
		{
			if (key.startsWith(prefix))
			{
				String value = key.substring(prefix.length());
				Option option = new Option(value);
				option.addElement(escape(bundle.getString(key)));
				// Selection is exact string equality on the key's suffix, so a null selected
				// selects only the prompt's default position.
				option.setSelected(value.equals(selected));
				select.addElement(option);
			}
		}
		select.setDisabled(disabled);
		return select;
	}
}
