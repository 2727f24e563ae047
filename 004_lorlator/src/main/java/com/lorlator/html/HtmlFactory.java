/*
 * Builds Apache ECS HTML elements for the application's pages: form fields, selects and options,
 * paragraphs, lists, styled tables, sortable column headers, links, page bodies and the includes
 * for a page's head. Static helpers need only their arguments, while instance methods also use the
 * layout, resource bundle, context path and settings taken from the ContextManager passed to the
 * constructor. Most class names, attribute names and fixed texts come from decodeString, which
 * reads a string pool filled once by the static initializer and caches each entry after its first
 * decoding. Sortable headers run sortHeader to sortLink to addSortAttributes, which adds sortIcon
 * and sortLabel. Two static fields, currentToken and tokenMask, are shared by every instance and
 * are written by elementTable and wrapInTable depending on whether ViewContext.current() is set.
 */
package com.lorlator.html;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lorlator.appl.SiteInfo;
import com.lorlator.appl.user.UserImages;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.net.UrlBuilder;
import com.lorlator.screen.Layout;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.util.Validate;
import com.lorlator.util.FormFields;
import com.lorlator.util.StringBuilderWriter;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.JSModule;
import com.lorlator.util.LocaleMessages;
import com.lorlator.view.ElementFragment;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.table.ColumnSorting;
import com.lorlator.view.widget.HeaderCell;
import com.lorlator.view.form.LabelledInput;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.ClearElement;
import org.apache.ecs.Doctype;
import org.apache.ecs.Document;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.StringElement;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Button;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.H2;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Link;
import org.apache.ecs.html.Meta;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.P;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TH;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.UL;
import com.lorlator.view.widget.ColoredLink;

/**
 * Container for static method(s) to create HTML elements.
 */
public final class HtmlFactory
{
	/**
	 * Decoded once at class initialization; anchorParagraph and pageLink pass the same pool key
	 * and salt to decodeString, so the id they set on their paragraphs is this value.
	 */
	public static final String PARAGRAPH_ID;

	/**
	 * Decoded once at class initialization from its own pool entry and fixed afterwards.
	 */
	public static final String SHARED_STRING;

    /**
     * Read from the context once, in the constructor; sortHeader checks its display settings to
     * decide whether headers get sort links.
     */
    private final ContextSettings config;
    /**
     * Supplies editor images for the table layouts and decorated paths for sort icons and their
     * onclick handlers.
     */
    private final Layout layout;
    private final Info info;
	/**
	 * Used by every instance method that looks up a label; a missing key makes
	 * ResourceBundle.getString throw MissingResourceException.
	 */
	private final ResourceBundle bundle;	// specific language bundle
	/**
	 * Prepended without escaping by contextLink and homeLink(true), and passed as the root by
	 * headElement.
	 */
	private final String contextPath;

	/**
	 * When true, sortHeader returns a plain title cell without a sort link, even if sorting is
	 * enabled.
	 */
	private boolean compact;

	/**
	 * Only read and written through isVisible and setVisible.
	 */
	private boolean visible;

	/**
	 * Passed to layout.decoratePath when sort links and sort icons build their paths.
	 */
	private ContextManager context;

	private static final String INTERNAL_STRING;

	/**
	 * Static, so one value is shared by all instances and threads; the static initializer sets it
	 * to an empty string, and elementTable overwrites it when no ViewContext is current.
	 */
	private static String currentToken;

	/**
	 * Both arrays have 95 slots; decodeString maps a key to one slot index and uses that index in
	 * both, so an entry's decoded text sits at the same position as its encoded text.
	 */
	private static final String[] stringPool;
	private static final String[] decodedCache;

	// Decrypts the two encoded blocks of the string pool.
	static {
		// Filled in order, one slot per chunk, across both blocks; count is the next free slot.
		String[] pool = new String[95];
		int count = 0;
		setCurrentToken("");
		String blob = "";
		int blobLength = "".length();
		// The first chunk has a fixed length, and every later chunk length is read from the blob
		// itself.
		int chunkLength = 16;
		int pos = -1;
		int key = 214;
		boolean secondBlock = false;
		// Each pass decodes one chunk; the loop ends only after the second block runs out.
		while (true) {
			pos++;
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			for (int idx = 0; idx < chars.length; idx++) {
				int mask;
				// The mask depends on the position within the chunk modulo 7, so the mask pattern
				// repeats every seven characters and starts over with each chunk.
				switch (idx % 7) {
					case 0:
						mask = 55;
						break;
					case 1:
						mask = 121;
						break;
					case 2:
						mask = 142;
						break;
					case 3:
						mask = 255;
						break;
					case 4:
						mask = 40;
						break;
					case 5:
						mask = 229;
						break;
					default:
						mask = 177;
						break;
				}
				// Each character is XORed with the block key combined with the position mask;
				// because XOR reverses itself, the same operation encodes and decodes.
				chars[idx] = (char) (chars[idx] ^ (key ^ mask));
			}
			pool[count++] = new String(chars).intern();
			// After a chunk, pos points at the character holding the next chunk's length; the
			// pos++ at the top of the loop then steps past it to the first character of that
			// chunk.
			pos += chunkLength;
			if (pos < blobLength) {
				chunkLength = blob.charAt(pos);
				continue;
			}
			// When the first block is exhausted, the state switches to the second block with its
			// own starting chunk length and key; the next exhaustion ends the loop.
			if (secondBlock) {
				break;
			}
			secondBlock = true;
			blob = "";
			blobLength = "".length();
			chunkLength = 7;
			pos = -1;
			key = 36;
		}
		// The pool and the cache must be assigned before the three constants below, because
		// decodeString reads both arrays.
		stringPool = pool;
		decodedCache = new String[95];
		INTERNAL_STRING = decodeString(13652, -32558);
		SHARED_STRING = decodeString(13667, 19919);
		PARAGRAPH_ID = decodeString(13642, -16669);
	}

	/** The text as HTML: escaped, its line breaks kept as breaks of the page. */
	public static Element toHtml(String text)
	{
		// Escaping happens before the newline replacement, so the inserted breaks stay markup; for
		// example "a<b\nc" becomes "a&lt;b<br>c". Null is treated as an empty string, and a
		// carriage return before a newline is kept.
		return new ClearElement(StringEscapeUtils.escapeHtml4(text == null ? "" : text).replace("\n", "<br>"));
	}

	/**
	 * Builds a one-item list whose item is a paragraph holding the text, then gives the list its
	 * pool class.
	 */
	public static UL unorderedList(String text)
	{
		UL ul = unorderedList(ImmutableList.of(listItem(paragraph(text))));
		ul.setClass(decodeString(13674, -23488));
		return ul;
	}

	/**
	 * info and config are read from the context here and not refreshed later, so an instance
	 * reflects the context as it was when it was created.
	 */
	public HtmlFactory(ContextManager context, Layout layout, ResourceBundle bundle, String contextPath, boolean compact)
	{
        this.context = context;
		info = context.getInfo();
		this.layout = layout;
        config = context.getContextSettings();
		this.bundle = bundle;
		this.contextPath=contextPath;
		this.compact=compact;
	}

       /**
        * A null action or text leaves the onclick attribute or the button's content unset, so
        * either can be omitted.
        */
       public static final Button button(String text, String action)
       {
        Button button = new Button();
        button.setClass(decodeString(13680, 5817));
        if (action != null) {
		button.setOnClick(action);
        }
        if (text != null) {
		button.addElement(text);
        }
        return button;
       }

	/**
	 * Lays out one table row: a 10-pixel spacer 18 high, the element in a non-wrapping span cell,
	 * a spacer 1 high, a 26 by 18 editor image cell, and a filler cell; the table has no border,
	 * spacing or padding. When no ViewContext is current, the shared currentToken is also
	 * overwritten.
	 */
	public final Table elementTable(Element element)
	{
		TR tr = new TR();
		addSpacer(tr, 18);
		Span span = new Span().addElement(element);
		span.setClass(decodeString(13682, 20929));
		addCell(tr, true, span);
		addSpacer(tr, 1);
		tr.addElement(new TD(new ColoredLink(layout.getEditorImage(decodeString(13629, -22552)), 0, "")
			.setWidth(26).setHeight(18)).setNoWrap(true).setClass(decodeString(13666, 9778)));
		tr.addElement(new TD(decodeString(13639, -5505)).setWidth(decodeString(13677, -15719)).setClass(decodeString(13631, -23126)));
		Table table = new Table(0).setWidth(decodeString(13677, -15719)).setCellSpacing(0).setCellPadding(0).addElement(tr);
        if (ViewContext.current() == null) {
		    HtmlFactory.setCurrentToken(decodeString(13693, 4646));
        }
		return table;
	}

	/**
	 * Each spacer is an editor image 10 pixels wide, at the given height, placed in a cell through
	 * addCell without nowrap.
	 */
	private final void addSpacer(TR tr, int height)
	{
		String image = layout.getEditorImage(decodeString(13663, -22786));
		addCell(tr, false, new ColoredLink(image, "").setWidth(10).setHeight(height));
	}

	/**
	 * Each cell gets the same editor background image and pool class; a wrap value of true turns
	 * on nowrap, and false leaves it off.
	 */
	private final void addCell(TR tr, boolean wrap, Element element)
	{
	    TD td = new TD().setBackground(layout.getEditorImage(decodeString(13612, 17457))).addElement(element);
	    td.setClass(decodeString(13666, 9778));
	    if (wrap) {
		    td.setNoWrap(true);
	    }
		tr.addElement(td);
	}

	/**
	 * Wraps the text in a StringElement and uses the same row layout as elementTable, including
	 * its effect on currentToken.
	 */
	public final Table textTable(String text)
	{
		return elementTable(new StringElement(text));
	}

	public final Input submitButton()
	{
		// The label comes from this instance's bundle, so a missing key fails here at build time.
		Input input = FormFields.button(decodeString(13628, -14242), bundle.getString(decodeString(13619, -11356)));
		input.setOnClick(decodeString(13649, -31404));
		return input;
	}

	public static final Input actionButton(String action, String value)
	{
		// The action is HTML-escaped before it becomes the onclick attribute, so quotes and
		// ampersands in the script do not end the attribute.
		Input input = FormFields.button(decodeString(13681, 15938), value); input.setOnClick(StringEscapeUtils.escapeHtml4(action));
		return input;
	}

	public static Input namedButton(String name, String action, String value)
	{
		Input input = actionButton(action, value);
		// The name becomes the element id, not its form name.
		input.setID(name);
		return input;
	}

	public static final Input textInput(String value, String name, boolean disabled)
	{
		Input input = FormFields.textField("", value);
		// The name is escaped before use; a null name leaves the field without a name, and the
		// disabled flag is set only when true.
		if (name != null) {
			input.setName(StringEscapeUtils.escapeHtml4(name));
		}
		if (disabled) {
			input.setDisabled(true);
		}
		return input;
	}

	public static final Input textInput(String value, String name)
	{
		return textInput(value, name, false);
	}

	public static final Input textInput(String name)
	{
		// The argument becomes the field's value, and a fixed pool string becomes its name.
		return textInput(name, decodeString(13643, -5492));
	}

	public static final LabelledInput labelledInput(String label, boolean checked, boolean disabled, String group)
	{
		// The field value is always empty; the disabled state is then set on the inner input from
		// the flag.
		LabelledInput input = FormFields.labelledInput(label, "", checked, group);
		input.getInput().setDisabled(disabled);
		return input;
	}

	public static final LabelledInput labelledInput(String label, boolean checked, String group)
	{
		return labelledInput(label, checked, false, group);
	}

	public static final LabelledInput labelledInput(String label, String group)
	{
		return labelledInput(label, false, group);
	}

	public static final Select select(Map<?,?> values, String name, Object selected)
	{
		Select select = new Select(name);
		// Options follow the map's own iteration order. The entry value supplies the text, the
		// title and one more attribute, while the key, turned into a string, supplies the
		// submitted value.
		for (Map.Entry<?,?> e : values.entrySet()) {
			Option option = new Option();
			option.addElement(String.valueOf(e.getValue()));
			option.setTitle(String.valueOf(e.getValue()));
			option.setValue(String.valueOf(e.getKey()));
			option.addAttribute(decodeString(13672, -16844), String.valueOf(e.getValue()));
			// ObjectUtils.equals compares without string conversion and handles null, so Integer
			// key 1 is selected by Integer 1 but not by the String "1", and a null key is selected
			// by a null argument.
			option.setSelected(ObjectUtils.equals(e.getKey(), selected));
			select.addElement(option);
		}
		return select;
	}

	public static final Select select(Map<?,?> values, String name, String text, String blankValue, Object selected)
	{
		Select select = new Select(name);
		// The id repeats the name, so scripts and labels can find the select by its name.
		select.setID(name);
		// empty value allowed
		select.addElement(option(blankValue, text, false));
		for (Map.Entry<?,?> e : values.entrySet()) {
			// Keys and values are converted to strings for the option, but selection still
			// compares the raw key with the selected object.
			select.addElement(option(String.valueOf(e.getKey()), String.valueOf(e.getValue()), ObjectUtils.equals(e.getKey(), selected)));
		}
		return select;
	}

	public static final Select select(Map<?,?> values, String name)
	{
		// With null selected, only an entry whose key is null would be marked.
		return select(values, name, null);
	}

	public static final Body page(ViewContext pc, String title, Element content)
	{
		return page(pc, title, content, false);
	}

	/**
	 * With body false, the page is a single div holding an optional title and the content. With
	 * body true, the body gets a class and the div gets the anchor paragraph, the layout
	 * decoration, an inner div with the title and content, and a trailing pool string, in that
	 * order.
	 */
	public static final Body page(ViewContext pc, String title, Element content, boolean body)
	{
		Body pageBody = new Body();
		if (body) {
			pageBody.setClass(decodeString(13675, 29561));
		}
		Div div = new Div();
		div.setID(decodeString(13615, 29460));
		if (body) {
			div.addElement(anchorParagraph(pc.getBundle()));
			div.addElement(pc.getLayout().getDecoration(pc));
			Div d2 = new Div();
			d2.setID(decodeString(13655, -24478));
			if (title != null) {
				// The title is escaped before it goes into the heading; a null title adds no
				// heading row.
				d2.addElement(new TR(new TD(new H2(StringEscapeUtils.escapeHtml4(title)))));
			}
			d2.addElement(content);
			div.addElement(d2).addElement(decodeString(13691, -10062));
			pageBody.addElement(div);
		} else {
			if (title != null) {
				div.addElement(new TR(new TD(new H2(StringEscapeUtils.escapeHtml4(title)))));
			}
			div.addElement(content);
			pageBody.addElement(div);
		}
		return pageBody;
	}

	public static final Option option(String value, String text, boolean selected)
	{
		// The selected attribute is only ever set, never cleared, so a false argument leaves the
		// option unselected.
		Option option = new Option(text, value); option.addElement(text);
		if (selected) {
            option.setSelected(true);
        }
        return option;
	}

	public static final Option option(int value, String text, boolean selected)
	{
		Option option = new Option(text, value);
		option.addElement(text);
		if (selected) {
			option.setSelected(true);
		}
		return option;
	}

	public static final <T> List<Option> options(String selected, ResourceBundle bundle, boolean sort, Map<T,String> values)
	{
		// Without sorting, the caller's map and its order are used as they are and labels are
		// looked up later, one per option.
		Map<T,String> map = values;
		if (sort) {

			// Comparator sorting the entries by their values.
			HashMap<T,String> hash = new HashMap<>();
			// The entries are copied so that localizing values below does not change the caller's
			// map.
			hash.putAll(values);
			for (Map.Entry<T,String> e : hash.entrySet()) {
				// Replace bundle keys with localized text
				e.setValue(bundle == null ? e.getValue() : bundle.getString(e.getValue()));
			}
			// The TreeMap orders keys through the comparator built over the localized copy, so the
			// order follows the comparator over the localized labels rather than the keys.
			ValueComparator<T> bvc = new ValueComparator<>(hash);
			TreeMap<T,String> sorted = new TreeMap<>(bvc);
			sorted.putAll(hash);
			map = sorted;
		}
		List<Option> options = new ArrayList<>();
		for (Map.Entry<T,String> e : map.entrySet()) {
			// Keys are compared with selected by their string forms, so a null selected marks
			// nothing. When sort is true the values are already localized, which is why the bundle
			// is not consulted a second time here.
			options.add(new Option().setSelected(e.getKey().toString().equals(selected))
				.setValue(e.getKey().toString())
				.addElement(bundle == null || sort ? e.getValue() : bundle.getString(e.getValue())));
		}
		return options;
	}

	/**
	 * Creates option list where the label is taken from a resource bundle, if one is given.
	 * @param selected the key of the selected value
	 * @param bundle the bundle for looking up labels
	 * @param map the map of values, where values are label keys to bundle
	 * @param allowed the set of keys included besides the selected one
	 * @return list of options
	 */
	public static List<Option> options(Map<String, String> map, String selected, ResourceBundle bundle, Set<String> allowed)
	{
		// A key is kept if it equals selected ignoring case, or if allowed contains it exactly;
		// with allowed null only the selected key can pass.
		List<Option> items = new ArrayList<Option>(map.size());
		for (Map.Entry<String, String> e : map.entrySet()) {
			String value = e.getKey();	// value
			if (StringUtils.equalsIgnoreCase(selected, value) || allowed != null && allowed.contains(value)) {
				String label = bundle == null ? e.getValue() : bundle.getString(e.getValue());
				// The selected flag uses exact equality, so with selected "en" a key "EN" is
				// included but not marked as selected.
				items.add(new Option().setSelected(value.equals(selected)).setValue(value).addElement(label));
			}
		}
		return items;
	}

	public static final Script script(String text)
	{
		// Building the script element is delegated to HtmlBuffer.
		return HtmlBuffer.createScript(text);
	}

	public static final P paragraph(Element content)
	{
		P p = paragraph();
		p.addElement(content);
		return p;
	}

	public static final P paragraph()
	{
		P p = new P();
		// Forces an explicit closing tag, so an empty paragraph still renders as an open and close
		// pair.
		p.setNeedClosingTag(true);
		return p;
	}

	public static P styledParagraph(String text)
	{
		// Same as paragraph(String), plus a pool class.
		P paragraph = paragraph(text);
		paragraph.setClass(decodeString(13606, 8756));
		return paragraph;
	}

	public static final P paragraph(String text)
	{
		return paragraph(new StringElement(text));
	}

	public static final HeaderCell cell(String content)
	{
		HeaderCell cell = new HeaderCell(content);
		// Both cell overloads share styleCell, so every header cell made here carries the same
		// class.
		styleCell(cell);
		return cell;
	}

	public static final HeaderCell cell(Element content)
	{
		HeaderCell cell = new HeaderCell(content);
		styleCell(cell);
		return cell;
	}

	private static final void styleCell(HeaderCell cell)
	{
		cell.setClass(decodeString(13640, -8225));
	}

	public static final TR row(boolean alt)
	{
		TR tr = new TR();
		tr.setClass(rowClass(alt));
		return tr;
	}

	/**
	 * Returns one of two pool class names; row and styleTableCell both use it, so a row and its
	 * cells can share the same alternating style.
	 */
	private static final String rowClass(boolean alt)
	{
		return alt ? decodeString(13638, -20349) : decodeString(13630, 2256);
	}

	public static final TD tableCell(Element e, boolean alt)
	{
		TD td = new TD(e);
		styleTableCell(td, alt);
		return td;
	}

	public static final void styleTableCell(TD td, boolean alt)
	{
		td.setClass(rowClass(alt));
	}

	public static final LabelledInput labelledInput(String label, String value, boolean checked, String name)
	{
		// Unlike the three-argument overload, this one lets the caller choose the field value and
		// leaves the disabled state unchanged.
		return FormFields.labelledInput(label, value, checked, name);
	}

	public static final Element primarySpan(String content)
	{
		// Uses the same pool entry as the class of the error list built by errorList, so both
		// carry the same class.
		return classSpan(decodeString(13601, -7996), content);
	}

	public static final Element secondarySpan(String content)
	{
		return classSpan(decodeString(13686, -6771), content);
	}

	private static final Element classSpan(String style, String content)
	{
		return new Span(content).setClass(style);
	}

	public static final Element form(UrlBuilder queryUrl, String button)
	{
		// The URL's path becomes the form action, and its query parameters are carried as hidden
		// fields; a parameter with several values yields one hidden field per value, in order.
		Form form = new Form(queryUrl.path, decodeString(13632, -9174));
		for (final Map.Entry<String, String[]> e : queryUrl.getParameters().entrySet()) {
			for (String value : e.getValue()) {
				form.addElement(FormFields.hiddenField(e.getKey(), value));
			}
		}
		// The button text is the value of a text input with a fixed pool name.
		form.addElement(textInput(button, decodeString(13622, 6205)));
		return form;
	}

	public static final Element form(String uri, String button)
	{
		// Parses the string into path and parameters first, so a query string in the URI becomes
		// hidden fields.
		return form(UrlBuilder.parse(uri), button);
	}

    public static final Input submitButton(ResourceBundle bundle)
	{
		// Static variant: the label comes from the given bundle and is set as the value of a text
		// input with a fixed name.
		return textInput(bundle.getString(decodeString(13650, -9222)), decodeString(13617, 13275));
	}

	public final Element errorList(List<ErrorMessage> messages)
	{
		// Converts to an array for the varargs overload; an empty list gives an empty list
		// element.
		return errorList(messages.toArray(new ErrorMessage[messages.size()]));
	}

	public final Element errorList(ErrorMessage... errors)
	{
		return errorList(bundle, errors);
	}

    /**
     * Each message is localized for the bundle's locale, so the bundle must be non-null even when
     * there are no errors.
     */
    public static final Element errorList(ResourceBundle bundle, ErrorMessage... errors)
	{
		UL ul = new UL();
		ul.setClass(decodeString(13601, -7996));
		for (ErrorMessage e : errors) {
			ul.addElement(new LI(e.localize(bundle.getLocale())));
		}
		return ul;
	}

	/** An error message as an element: its text, escaped, in a span of the class "error". */
	public static final Element toErrorElement(String message)
	{
		org.apache.ecs.html.Span span = new org.apache.ecs.html.Span();
		span.setClass("error");
		span.addElement(StringEscapeUtils.escapeHtml4(message));
		return span;
	}

	/** Error elements in a block of the class "errorBlock". */
	public static final Div wrapErrorBlock(Element error)
	{
		Div div = new Div();
		div.setClass("errorBlock");
		div.addElement(error);
		return div;
	}

	public final Element checkbox(boolean checked)
	{
		// The checked flag is passed on as textInput's disabled argument.
		return new Div().addElement(textInput(bundle.getString(decodeString(13676, -11060)), decodeString(13611, -3775), checked));
	}

	public static final Input localeInput(Locale locale)
	{
		// The label is looked up through LocaleMessages for the given locale rather than through a
		// bundle.
		return textInput(LocaleMessages.getString(decodeString(13618, -30320), locale), decodeString(13653, -28649));
	}

	public static final Element wrapDiv(Element element)
	{
		Div div = styledDiv();
		div.addElement(element);
		return div;
	}

	public static final Div styledDiv()
	{
		Div div = new Div();
		// Other helpers such as tableOf and localeSection pass the same pool key and salt, so
		// their containers share this class.
		div.setClass(decodeString(13637, -17074));
		return div;
	}

	public final Element localizedForm(String uri)
	{
		// The button label comes from this instance's bundle; the URI is parsed as in form(String,
		// String).
		return form(uri, bundle.getString(decodeString(13683, 32099)));
	}

	public static final Link link(String uri)
	{
		Link link = new Link();
		// A null URI becomes an empty href, and the href is HTML-escaped.
		link.setHref(StringEscapeUtils.escapeHtml4(StringUtils.defaultString(uri)));
		link.setRel(decodeString(13654, 16324));
		link.setType(decodeString(13659, -6242));
		return link;
	}

	public final Link contextLink(String uri)
	{
		Link link = new Link();
		// Unlike link, the href is the context path followed by the URI, without escaping; a null
		// URI gives just the context path.
		link.setHref(contextPath + StringUtils.defaultString(uri));
		link.setRel(decodeString(13654, 16324));
		link.setType(decodeString(13659, -6242));
		return link;
	}

	public static final IMG image(ViewContext context, String name, String uri)
	{
		IMG img = new IMG();
		// The alt text is a fixed bundle entry, while the title is the given name; the source is
		// resolved by UserImages against the view context.
		img.setAlt(context.getBundle().getString(decodeString(13620, 21758)));
		img.setClass(decodeString(13694, 15250));
		img.setTitle(name);
		img.setSrc(UserImages.imageSource(context, uri));
		return img;
	}

    public static final ColoredLink htmlLink(String alt, String uri)
    {
        return htmlLink(alt, uri, null, null);
    }

	public static final ColoredLink htmlLink(String alt, String uri, String width, String height)
	{
		ColoredLink image = new ColoredLink(uri, alt);
		// Width and height are set only when given, so the two-argument overload produces an image
		// without either.
		if (width != null) {
			image.setWidth(width);
		}
		if (height != null) {
			image.setHeight(height);
		}
		image.setClass(decodeString(13661, 5767));
		return image;
	}

	/**
	 * Get a sorting header cell with a link for sorting.
	 * @param title the column title
	 * @param key the sorting key
	 * @return a sorting header cell
	 */
	public final HeaderCell sortHeader(String title, String key, ResourceBundle bundle)
	{
		// Delegates with auto set to true and no anchor class.
		return sortHeader(title, key, true, bundle);
	}

	public final HeaderCell sortHeader(String title, String key, boolean auto, ResourceBundle bundle)
	{
		// Passes true for auto regardless of the argument, and false for anchor.
		return sortHeader(title, key, true, bundle, false);
	}

	public final HeaderCell sortHeader(String title, String key, boolean auto, ResourceBundle bundle, boolean anchor)
	{
		        // Sort links appear only when the display settings enable sorting and this factory
		        // is not compact; otherwise a plain header cell holding the title is returned.
		        if (config.getDisplaySettings().isSortingEnabled() && !compact) {
				org.apache.ecs.html.A a = sortLink(title, key, auto, bundle, anchor);
				HeaderCell cell = new HeaderCell(a);

				// The aria-sort value depends on the key: one pool string gives ascending, another
				// gives descending, any other non-null key adds no attribute, and a null key marks
				// the column as sortable.
				if (key != null) {
						if (key.equalsIgnoreCase(decodeString(13646, 19011))) {
							cell.addAttribute(decodeString(13651, 14565), ColumnSorting.ASC.getAriaSort());
						} else if (key.equalsIgnoreCase(decodeString(13685, 17649))) {
							cell.addAttribute(decodeString(13651, 14565), ColumnSorting.DESC.getAriaSort());
						}
				} else {
						cell.addAttribute(decodeString(13651, 14565), ColumnSorting.SORTABLE.getAriaSort());
				}
                cell.addClass(decodeString(13614, -18787));
				return cell;
       }
				HeaderCell cell = new HeaderCell(title);
       cell.addClass(decodeString(13614, -18787));
		return cell;

	}

	public final org.apache.ecs.html.A sortLink(String title, String key, ResourceBundle bundle)
	{
		return sortLink(title, key, true, bundle);
	}

	public final org.apache.ecs.html.A sortLink(String title, String key, boolean auto, ResourceBundle bundle)
	{
		return sortLink(title, key, auto, bundle, false);
	}

	/**
	 * The onclick handler joins a fixed prefix, the decorated path of an icon name and a fixed
	 * suffix. Its three choices mirror sortIconName, so the key strings must be changed in both
	 * places together; a null key behaves like an unmatched one.
	 */
	public final org.apache.ecs.html.A sortLink(String title, String key, boolean auto, ResourceBundle bundle, boolean anchor)
	{
		org.apache.ecs.html.A a = new org.apache.ecs.html.A("");

			if (key != null) {
			if (key.equalsIgnoreCase(decodeString(13646, 19011))) {
				a.setOnClick(decodeString(13671, -1338) + layout.decoratePath(context, decodeString(13626, -8943)) + decodeString(13664, 13025));
			} else if (key.equalsIgnoreCase(decodeString(13685, 17649))) {
				a.setOnClick(decodeString(13671, -1338) + layout.decoratePath(context, decodeString(13678, -32243)) + decodeString(13664, 13025));
			} else {
				a.setOnClick(decodeString(13671, -1338) + layout.decoratePath(context, decodeString(13610, -14970)) + decodeString(13664, 13025));
			}
			} else {
					a.setOnClick(decodeString(13671, -1338) + layout.decoratePath(context, decodeString(13610, -14970)) + decodeString(13664, 13025));
			}

		// A blank title leaves the link without icon, text or attributes, and only the anchor
		// class may still be added.
		if (!Validate.isBlank(title)) {
			addSortAttributes(a, title, key, bundle, anchor);
		}
		if (anchor) {
			a.setClass(decodeString(13634, 17609));
		}
		return a;
	}

	private final void addSortAttributes(MultiPartElement element, String title, String key, ResourceBundle bundle, boolean anchor)
	{
		// Contents go in order: the icon span, the title, then the screen-reader label when both a
		// bundle and anchor are present. The three attributes are added only when a bundle is
		// given.
		element.addElementToRegistry(sortIcon(key));
    	element.addElementToRegistry(title);
		if (bundle != null) {
			if (anchor) {
				element.addElementToRegistry(sortLabel(title));
			}
			element.addAttribute(decodeString(13690, -2894), title);
			element.addAttribute(decodeString(13602, 29136), decodeString(13628, -14242));
			element.addAttribute(decodeString(13665, -21582), decodeString(13644, 6202));
		}
	}

	private final Element sortIcon(String key)
	{
		Span span = new Span();
		span.setClass(decodeString(13662, 4550));
		span.addElement(decodeString(13639, -5505));
		// The span holds the same fixed text used in the filler cell of elementTable, followed by
		// the icon image.
		span.addElement(sortIconImage(sortIconName(key)));
		return span;
	}

	private final Element sortLabel(String title)
	{
		Span span = new Span();
		span.setClass(decodeString(13656, 4970));
		// The label text comes from this instance's bundle, not the bundle passed to sortLink,
		// with the title inserted as argument {0} by MessageFormat; single quotes in the pattern
		// are treated as quoting.
		span.addElement(MessageFormat.format(bundle.getString(decodeString(13692, -31697)), title));
		return span;
	}

	private static final String sortIconName(String key)
	{
		// Calling equalsIgnoreCase on the constant handles a null key, which falls through to the
		// default icon name.
		if (decodeString(13646, 19011).equalsIgnoreCase(key)) {
			return decodeString(13626, -8943);
		} else if (decodeString(13685, 17649).equalsIgnoreCase(key)) {
			return decodeString(13678, -32243);
		} else {
			return decodeString(13610, -14970);
		}
	}

	private final Element sortIconImage(String name)
	{
		// The image path is the decorated path followed by the icon name, at a fixed 9 by 18 size.
		return new ColoredLink(layout.decoratePath(context, name) + name, 0, decodeString(13641, -20242))
			.setWidth(9).setHeight(18);
	}

	public static final TR labelRow(String label, String content)
	{
		return labelRow(label, content, 1);
	}

	public static final TR labelRow(String label, String detail, int span)
	{
		TR tr = row(false);
		tr.addElement(new TD(label));
		// A null detail becomes an empty cell, and the span applies only to the detail cell.
		tr.addElement(new TD(StringUtils.defaultString(detail)).setColSpan(span));
		return tr;
	}

	public static final TR listRow(String label, String[] details)
	{
		return listRow(label, details, 1);
	}

	public static final TR listRow(String label, String[] details, int span)
	{
		StringBuilder text = new StringBuilder(100);
		// A null or empty array gives a single space. Otherwise each non-empty detail is placed
		// between a fixed prefix and suffix, so for {"a", null, ""} only "a" appears; if every
		// detail is null or empty, the text is empty rather than a space.
		if (details == null || details.length == 0) {
			text.append(" ");
		} else {
			for (String detail : details) {
				if (detail != null && detail.length() > 0) {
					text.append(decodeString(13688, 19017)).append(detail).append(decodeString(13608, -6163));
				}
			}
		}
		return labelRow(label, text.toString(), span);
	}

	public final Input cancelButton()
	{
		// The label comes from this instance's bundle, and the onclick script is a fixed pool
		// string.
		Input input = FormFields.button(decodeString(13636, -3260), bundle.getString(decodeString(13625, -25907)));
		input.setOnClick(decodeString(13635, -25040));
		return input;
	}

	public static final Table styledTable()
	{
		Table table = new Table();
		table.setClass(decodeString(13621, 15649));
		return table;
	}

	@Deprecated
	public static final ColoredLink htmlLink(String uri)
	{
		// Delegates with a null alt and no size.
		return htmlLink(null, uri);
	}


    /**
     * The includes every page's head carries (see createHeadIncludes), from this factory's context path.
     */
    public final ElementContainer headElement()
    {
        return createHeadIncludes(contextPath);
    }

    public final String getContextPath()
    {
        return contextPath;
    }

    /**
     * The href is the argument followed by two fixed pool strings, escaped by link before it is
     * wrapped.
     */
    public static final Link wrappedLink(String href)
    {
    	return LinkWrapper.wrap(link(href + decodeString(13687, -16288) + decodeString(13673, 21812)));
    }

    public final Link homeLink()
    {
        return homeLink(false);
    }

    public final Link homeLink(boolean withContextPath)
    {
    	// With true, the context path is placed in front of the home path; the same fixed suffix
    	// is added in both cases.
    	if (withContextPath) {
    		return LinkWrapper.wrap(link(contextPath + info.getHomePath() + decodeString(13633, 25425)));
    	} else {
    		return LinkWrapper.wrap(link(info.getHomePath() + decodeString(13633, 25425)));
    	}
    }

    public final Link rootLink()
    {
		// Unlike homeLink, the result is not passed through LinkWrapper.
		return link(info.getHomePath() + decodeString(13604, -14335));
    }

    public final Link helpLink()
    {
        return createHelpLink(info.getHelpPath());
    }

    public static Link createHelpLink(String helpPath)
    {
        // Appends the same separator string used by wrappedLink, then a help-specific suffix.
        return link(helpPath + decodeString(13687, -16288) + decodeString(13623, -10602));
    }

	public final boolean isCompact()
	{
		return compact;
	}

	public void setCompact(boolean compact)
	{
		this.compact = compact;
	}

	public final boolean isVisible()
	{
		return visible;
	}

	public final void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public static TD spannedCell(int cells, Element cell)
	{
		// The span is applied exactly as given; it is not checked against the table's width.
		return new TD(cell).setColSpan(cells);
	}

	public static Input checkbox(String name, boolean checked)
	{
		// The submitted value is always the string "true", so a checked box posts name=true and an
		// unchecked one posts nothing.
		Input input = new Input(decodeString(13647, -4353), name, Boolean.toString(true));
		input.setChecked(checked);
		return input;
	}

	public static ElementFragment elementFragment(String name, Iterable<Element> elements)
	{
		return new ElementList(name, elements);
	}

	public static Element form(String uri, String method, Element ... elements)
	{
		Form form = new Form(uri, method);
		for (Element e : elements) {
			form.addElement(e);
		}
		return form;
	}

	public static Label label(Element ... content)
	{
		Label label = new Label();
		for (Element e : content) {
			label.addElement(e);
		}
		return label;
	}

	public static final LI listItem(Element ... elem)
	{
		LI li = new LI();
		for (Element e : elem) {
			li.addElement(e);
		}
		return li;
	}

	public static Body body(Element ... element)
	{
		return body(Arrays.asList(element));
	}

	public static Body body(Iterable<Element> element)
	{
		Body body = new Body();
		for (Element e : element) {
			body.addElement(e);
		}
		return body;
	}

	public static UL unorderedList(Iterable<LI> items)
	{
		// Copies the items into an array for the UL constructor, so the iterable is read once and
		// later changes to it do not reach the list.
		return new UL(Iterables.toArray(items, LI.class));
	}

	public static org.apache.ecs.html.A anchor(String text, String target, String content)
	{
		// The arguments are passed to the A constructor in the order text, content, and the target
		// is set afterwards.
		return new org.apache.ecs.html.A(text, content).setTarget(target);
	}

	public static final Element rawElement(StringBuilderWriter<StringBuilder> text)
	{
		// The writer's contents are captured into a fresh builder and placed in a ClearElement,
		// which is output as it is; the caller is responsible for any escaping.
		StringBuilder builder = new StringBuilder();
		text.write(builder);
		return new ClearElement(builder.toString());
	}

    public final Element checkboxRow(boolean checked)
    {
        return checkboxRow(bundle, checked);
    }

    public static final Element checkboxRow(ResourceBundle bundle, boolean checked)
    {
        // Two text inputs separated by a space; the checked flag is passed as the first input's
        // disabled argument, and the second input's label is looked up through LocaleMessages
        // using the bundle's locale.
        return new Div().addElement(textInput(bundle.getString(decodeString(13676, -11060)), decodeString(13611, -3775), checked))
            .addElement(" ").addElement(textInput(bundle.getString(decodeString(13618, -30320)), decodeString(13653, -28649)));
    }

    public static final Document document(Html html)
    {
        // Defaults to the HTML 4.01 Transitional doctype.
        return document(new Doctype.Html401Transitional(), html);
    }

    public static Document document(Doctype version, Html html)
    {
        return new Document().setDoctype(version).setHtml(html);
    }

	public static final Element tableOf(Element[] elements)
	{
		TR tr = new TR();
		// All elements go into one row, one cell each; the table and its enclosing div get the
		// same class.
		for (Element e : elements) {
			tr.addElement(new TD(e));
		}
		return new Div().addElement(new Table().addElement(tr).setClass(decodeString(13637, -17074))).setClass(decodeString(13637, -17074));
	}

	public static final Element localeSection(Locale locale)
	{
		Div div = new Div();
		div.addElement(textInput(LocaleMessages.getString(decodeString(13650, -9222), locale), decodeString(13617, 13275)));
		div.addElement(localeCheckbox(locale, false));
		return div.setClass(decodeString(13637, -17074));
	}

	public static final Element localeSection(Locale locale, boolean elementSelect, String id)
	{
		Div div = new Div();
		// The label's third argument is a fixed prefix followed by the given id; elementSelect is
		// passed on to localeCheckbox as its checked flag.
		Element text = FormFields.createLabel(decodeString(13617, 13275), LocaleMessages.getString(decodeString(13650, -9222), locale), decodeString(13670, 996) + id + "");
		div.addElement(text);
		div.addElement(localeCheckbox(locale, elementSelect));
		return div.setClass(decodeString(13637, -17074));
	}


	public static final Input checkbox(ResourceBundle bundle, boolean checked)
	{
		return textInput(bundle.getString(decodeString(13660, -28179)), decodeString(13607, -12149), checked);
	}

	public static final Input inputWithValue(String name, String value)
	{
		return new Input(decodeString(13613, 8873), name, value);
	}

	public static final Input namedInput(String name)
	{
		return new Input(decodeString(13616, 25805), name);
	}

	public static final Input localeTextInput(Locale locale)
	{
		return textInput(LocaleMessages.getString(decodeString(13650, -9222), locale), decodeString(13617, 13275));
	}

	private static final Input localeCheckbox(Locale locale, boolean checked)
	{
		// Passes the flag to textInput as its disabled argument.
		return textInput(LocaleMessages.getString(decodeString(13660, -28179), locale), decodeString(13668, 10828), checked);
	}

	public static final Input localeCheckbox(Locale locale)
	{
		return localeCheckbox(locale, false);
	}
	
	public static final Element dataTable(Iterable<String> header, Iterable<? extends Iterable<String>> data) {
	    Table table = new Table();
	    table.addElement(headerRow(header));
	    boolean alternate = false;
	    // Rows alternate their class starting with the non-alternate style: rows 0, 1 and 2 get
	    // false, true and false. Empty data yields a table holding only the header row.
	    for (Iterable<String> row : data) {
	        table.addElement(dataRow(row, alternate));
	        alternate=!alternate;
	    }
        return table;
	}

    private static final TR dataRow(Iterable<String> row, boolean alternate) {
        TR tr = row(alternate);
        for (String data : row) {
            // Cell texts are passed to TD as they are, without escaping.
            tr.addElement(new TD(data));
        }
        return tr;
    }

    private static final TR headerRow(Iterable<String> row) {
        TR tr = new TR();
        for (String data : row) {
            tr.addElement(new TH(data));
        }
        return tr;
    }

    public static final Element helpSection(Locale locale)
    {
        // Looks up the same LocaleMessages key as localizedForm looks up in the bundle, for use as
        // a text input's value.
        return textInput(LocaleMessages.getString(decodeString(13683, 32099), locale), decodeString(13624, -17055));
    }

    public static Doctype defaultDoctype()
    {
        return new DefaultDoctype();
    }

    public static Meta siteMeta(SiteInfo siteInfo)
    {
        return siteMeta(siteInfo.getSiteName());
    }

    public static Meta siteMeta(String site)
    {
        Meta meta = new Meta();
        meta.addAttribute(decodeString(13609, 7492), decodeString(13695, -15842));
        // The content is a fixed prefix directly followed by the site name, with no separator
        // added.
        meta.addAttribute(decodeString(13679, -7718), decodeString(13684, -16258) + site);
        return meta;
    }

    public static P anchorParagraph(ResourceBundle bundle)
    {
		// The anchor gets a bundle text and a fixed id, and its paragraph gets the PARAGRAPH_ID
		// value; page places it first in the page when body is true.
		org.apache.ecs.html.A a = new org.apache.ecs.html.A(decodeString(13605, 12326), bundle.getString(decodeString(13689, -11403))); a.setID(decodeString(13645, -9730));
        P p = paragraph(a);
        p.setID(decodeString(13642, -16669));
        return p;
    }


    public static P pageLink(ResourceBundle bundle, String value)
    {
		// The anchor has an empty href and text, and the value is placed in an extra attribute;
		// the paragraph gets the same id as anchorParagraph.
		org.apache.ecs.html.A a = new org.apache.ecs.html.A("", ""); a.addAttribute(decodeString(13669, -8563), value);
        P p = paragraph(a);
        p.setID(decodeString(13642, -16669));
        return p;
    }

    public static Span titleSpan(String title)
    {
        Span span = new Span(title);
        span.setClass(decodeString(13658, 32125));
        return span;
    }

    public static Span titleSpan(ResourceBundle bundle)
    {
        // The title is a fixed bundle entry, so a missing key throws before the span is built.
        return titleSpan(bundle.getString(decodeString(13600, 15903)));
    }

    public static Meta defaultMeta()
    {
        Meta meta = new Meta();
        meta.setName(decodeString(13627, 24047));
        meta.setContent(decodeString(13657, -25512));
        return meta;
    }

    /**
     * What the head of every page includes: the default meta tag and the base scripts,
     * under the given document root.
     */
    public static ElementContainer createHeadIncludes(String root)
    {
        // Order is the default meta tag, then the BASE script, then JQUERY_INIT. A trailing slash
        // is removed from the root before each module URI is appended, so a root of "/app/" and of
        // "/app" give the same script sources, and a null root gives the bare module URIs.
        ElementContainer includes = new ElementContainer();
        includes.addElement(defaultMeta());
        for (JSModule module : new JSModule[] { JSModule.BASE, JSModule.JQUERY_INIT }) {
            includes.addElement(new Script().setSrc(StringUtils.removeEnd(StringUtils.defaultString(root), "/") + module.getUri()));
        }
        return includes;
    }

	public static void setCurrentToken(String token) {
		// Plain static write with no synchronization; every thread and every instance sees the
		// last value written.
		currentToken = token;
	}

	public static  String getCurrentToken() {
		return currentToken;
	}

// Decodes an entry of the string pool and caches the result.
private static String decodeString(int key, int salt) {
	int cacheIdx = (key ^ 0x357C) & 0xFFFF;
	if (decodedCache[cacheIdx] == null) {
		String encoded = stringPool[cacheIdx];
		char[] raw = encoded.toCharArray();
		int cipher;
		switch (raw[0] & 0xFF) {
			case 0: cipher = 86; break;
			case 1: cipher = 228; break;
			case 2: cipher = 97; break;
			case 3: cipher = 20; break;
			case 4: cipher = 5; break;
			case 5: cipher = 230; break;
			case 6: cipher = 45; break;
			case 7: cipher = 99; break;
			case 8: cipher = 181; break;
			case 9: cipher = 145; break;
			case 10: cipher = 140; break;
			case 11: cipher = 3; break;
			case 12: cipher = 28; break;
			case 13: cipher = 199; break;
			case 14: cipher = 109; break;
			case 15: cipher = 35; break;
			case 16: cipher = 251; break;
			case 17: cipher = 248; break;
			case 18: cipher = 186; break;
			case 19: cipher = 254; break;
			case 20: cipher = 167; break;
			case 21: cipher = 255; break;
			case 22: cipher = 242; break;
			case 23: cipher = 172; break;
			case 24: cipher = 124; break;
			case 25: cipher = 211; break;
			case 26: cipher = 115; break;
			case 27: cipher = 63; break;
			case 28: cipher = 104; break;
			case 29: cipher = 198; break;
			case 30: cipher = 16; break;
			case 31: cipher = 143; break;
			case 32: cipher = 126; break;
			case 33: cipher = 114; break;
			case 34: cipher = 39; break;
			case 35: cipher = 94; break;
			case 36: cipher = 4; break;
			case 37: cipher = 247; break;
			case 38: cipher = 253; break;
			case 39: cipher = 194; break;
			case 40: cipher = 213; break;
			case 41: cipher = 90; break;
			case 42: cipher = 201; break;
			case 43: cipher = 157; break;
			case 44: cipher = 101; break;
			case 45: cipher = 238; break;
			case 46: cipher = 82; break;
			case 47: cipher = 66; break;
			case 48: cipher = 122; break;
			case 49: cipher = 170; break;
			case 50: cipher = 92; break;
			case 51: cipher = 128; break;
			case 52: cipher = 202; break;
			case 53: cipher = 222; break;
			case 54: cipher = 151; break;
			case 55: cipher = 88; break;
			case 56: cipher = 219; break;
			case 57: cipher = 249; break;
			case 58: cipher = 72; break;
			case 59: cipher = 159; break;
			case 60: cipher = 179; break;
			case 61: cipher = 239; break;
			case 62: cipher = 191; break;
			case 63: cipher = 166; break;
			case 64: cipher = 206; break;
			case 65: cipher = 184; break;
			case 66: cipher = 241; break;
			case 67: cipher = 180; break;
			case 68: cipher = 34; break;
			case 69: cipher = 189; break;
			case 70: cipher = 0; break;
			case 71: cipher = 217; break;
			case 72: cipher = 138; break;
			case 73: cipher = 44; break;
			case 74: cipher = 68; break;
			case 75: cipher = 65; break;
			case 76: cipher = 116; break;
			case 77: cipher = 19; break;
			case 78: cipher = 176; break;
			case 79: cipher = 8; break;
			case 80: cipher = 240; break;
			case 81: cipher = 188; break;
			case 82: cipher = 24; break;
			case 83: cipher = 234; break;
			case 84: cipher = 215; break;
			case 85: cipher = 164; break;
			case 86: cipher = 31; break;
			case 87: cipher = 70; break;
			case 88: cipher = 25; break;
			case 89: cipher = 152; break;
			case 90: cipher = 252; break;
			case 91: cipher = 47; break;
			case 92: cipher = 121; break;
			case 93: cipher = 64; break;
			case 94: cipher = 153; break;
			case 95: cipher = 226; break;
			case 96: cipher = 46; break;
			case 97: cipher = 245; break;
			case 98: cipher = 161; break;
			case 99: cipher = 200; break;
			case 100: cipher = 10; break;
			case 101: cipher = 204; break;
			case 102: cipher = 87; break;
			case 103: cipher = 27; break;
			case 104: cipher = 85; break;
			case 105: cipher = 18; break;
			case 106: cipher = 106; break;
			case 107: cipher = 250; break;
			case 108: cipher = 95; break;
			case 109: cipher = 117; break;
			case 110: cipher = 147; break;
			case 111: cipher = 220; break;
			case 112: cipher = 233; break;
			case 113: cipher = 62; break;
			case 114: cipher = 105; break;
			case 115: cipher = 127; break;
			case 116: cipher = 237; break;
			case 117: cipher = 37; break;
			case 118: cipher = 53; break;
			case 119: cipher = 103; break;
			case 120: cipher = 14; break;
			case 121: cipher = 32; break;
			case 122: cipher = 163; break;
			case 123: cipher = 102; break;
			case 124: cipher = 73; break;
			case 125: cipher = 129; break;
			case 126: cipher = 232; break;
			case 127: cipher = 12; break;
			case 128: cipher = 141; break;
			case 129: cipher = 169; break;
			case 130: cipher = 23; break;
			case 131: cipher = 11; break;
			case 132: cipher = 17; break;
			case 133: cipher = 113; break;
			case 134: cipher = 55; break;
			case 135: cipher = 84; break;
			case 136: cipher = 100; break;
			case 137: cipher = 111; break;
			case 138: cipher = 156; break;
			case 139: cipher = 212; break;
			case 140: cipher = 227; break;
			case 141: cipher = 223; break;
			case 142: cipher = 133; break;
			case 143: cipher = 57; break;
			case 144: cipher = 96; break;
			case 145: cipher = 193; break;
			case 146: cipher = 38; break;
			case 147: cipher = 33; break;
			case 148: cipher = 149; break;
			case 149: cipher = 225; break;
			case 150: cipher = 130; break;
			case 151: cipher = 175; break;
			case 152: cipher = 218; break;
			case 153: cipher = 112; break;
			case 154: cipher = 36; break;
			case 155: cipher = 76; break;
			case 156: cipher = 78; break;
			case 157: cipher = 56; break;
			case 158: cipher = 52; break;
			case 159: cipher = 168; break;
			case 160: cipher = 15; break;
			case 161: cipher = 120; break;
			case 162: cipher = 79; break;
			case 163: cipher = 236; break;
			case 164: cipher = 158; break;
			case 165: cipher = 6; break;
			case 166: cipher = 137; break;
			case 167: cipher = 182; break;
			case 168: cipher = 160; break;
			case 169: cipher = 119; break;
			case 170: cipher = 235; break;
			case 171: cipher = 60; break;
			case 172: cipher = 144; break;
			case 173: cipher = 162; break;
			case 174: cipher = 205; break;
			case 175: cipher = 42; break;
			case 176: cipher = 135; break;
			case 177: cipher = 231; break;
			case 178: cipher = 59; break;
			case 179: cipher = 26; break;
			case 180: cipher = 1; break;
			case 181: cipher = 118; break;
			case 182: cipher = 155; break;
			case 183: cipher = 58; break;
			case 184: cipher = 177; break;
			case 185: cipher = 190; break;
			case 186: cipher = 195; break;
			case 187: cipher = 108; break;
			case 188: cipher = 197; break;
			case 189: cipher = 48; break;
			case 190: cipher = 83; break;
			case 191: cipher = 50; break;
			case 192: cipher = 246; break;
			case 193: cipher = 29; break;
			case 194: cipher = 178; break;
			case 195: cipher = 51; break;
			case 196: cipher = 80; break;
			case 197: cipher = 224; break;
			case 198: cipher = 40; break;
			case 199: cipher = 110; break;
			case 200: cipher = 148; break;
			case 201: cipher = 22; break;
			case 202: cipher = 69; break;
			case 203: cipher = 2; break;
			case 204: cipher = 187; break;
			case 205: cipher = 30; break;
			case 206: cipher = 183; break;
			case 207: cipher = 81; break;
			case 208: cipher = 229; break;
			case 209: cipher = 54; break;
			case 210: cipher = 77; break;
			case 211: cipher = 154; break;
			case 212: cipher = 214; break;
			case 213: cipher = 131; break;
			case 214: cipher = 134; break;
			case 215: cipher = 74; break;
			case 216: cipher = 207; break;
			case 217: cipher = 165; break;
			case 218: cipher = 221; break;
			case 219: cipher = 71; break;
			case 220: cipher = 132; break;
			case 221: cipher = 146; break;
			case 222: cipher = 243; break;
			case 223: cipher = 209; break;
			case 224: cipher = 216; break;
			case 225: cipher = 41; break;
			case 226: cipher = 98; break;
			case 227: cipher = 185; break;
			case 228: cipher = 174; break;
			case 229: cipher = 89; break;
			case 230: cipher = 49; break;
			case 231: cipher = 192; break;
			case 232: cipher = 91; break;
			case 233: cipher = 7; break;
			case 234: cipher = 125; break;
			case 235: cipher = 208; break;
			case 236: cipher = 203; break;
			case 237: cipher = 21; break;
			case 238: cipher = 107; break;
			case 239: cipher = 139; break;
			case 240: cipher = 123; break;
			case 241: cipher = 67; break;
			case 242: cipher = 171; break;
			case 243: cipher = 244; break;
			case 244: cipher = 150; break;
			case 245: cipher = 13; break;
			case 246: cipher = 142; break;
			case 247: cipher = 9; break;
			case 248: cipher = 43; break;
			case 249: cipher = 75; break;
			case 250: cipher = 61; break;
			case 251: cipher = 136; break;
			case 252: cipher = 210; break;
			case 253: cipher = 196; break;
			case 254: cipher = 173; break;
			default: cipher = 93; break;
		}
		// The salt is masked to 16 bits first; for salt -7996 this gives 0xE0C4, so the low byte
		// is 196 and the high byte 224 before the cipher byte is subtracted.
		int lo = (salt & 0xFF) - cipher;
		if (lo < 0) lo += 256;
		int hi = ((salt & 0xFFFF) >>> 8) - cipher;
		if (hi < 0) hi += 256;
		// Even and odd positions use separate running keys. After each character the key is
		// rotated right by 3 bits within a byte, so 0x01 becomes 0x20, and then XORed with the
		// decoded character; each character therefore depends on all earlier characters at the
		// same parity.
		for (int idx = 0; idx < raw.length; idx++) {
			if (idx % 2 == 0) {
				raw[idx] = (char) (raw[idx] ^ lo);
				lo = ((lo >>> 3) | (lo << 5)) & 0xFF;
				lo = (lo ^ (int) raw[idx]) & 0xFF;
			} else {
				raw[idx] = (char) (raw[idx] ^ hi);
				hi = ((hi >>> 3) | (hi << 5)) & 0xFF;
				hi = (hi ^ (int) raw[idx]) & 0xFF;
			}
		}
		decodedCache[cacheIdx] = new String(raw).intern();
	}
	return decodedCache[cacheIdx];
}
  /**
   * Builds the same row layout as elementTable, using its own pool keys for classes and images.
   * When a ViewContext is current it replaces the shared tokenMask with a new one-element array,
   * which is the opposite condition to the one elementTable checks for currentToken.
   */
  public final Table wrapInTable(Element content) {

    final TR row = new TR();
    addSpacer(row, 18);
    final Span contentSpan = new Span().addElement(content);
    contentSpan.setClass(decodeString(4624, -8472));
    addCell(row, true, contentSpan);
    addSpacer(row, 1);
    row.addElement(
        new TD(new ColoredLink(layout.getEditorImage(decodeString(4716, -26905)), 0, "").setWidth(26)
            .setHeight(18)).setNoWrap(true).setClass(decodeString(4627, -966)));
    row.addElement(new TD(decodeString(4706, -11211)).setWidth(decodeString(4613, 4424))
        .setClass(decodeString(4608, -6605)));
    final Table t = new Table(0).setWidth(decodeString(4613, 4424)).setCellSpacing(0).setCellPadding(0)
        .addElement(row);
    if (ViewContext.current() != null)
      setTokenMask(new int[1]);
    return t;
  }

  public static final Option optionOf(String memberName, String caption, boolean selected) {
    // Builds the same element as option(String, String, boolean): the caption is both label and
    // content, and selected is set only when true.
    final Option option = new Option(caption, memberName).addElement(caption);
    if (selected)
      option.setSelected(true);
    return option;
  }

  public static final org.apache.ecs.html.P paragraphOf(Element content) {
    // Same as paragraph(Element): a paragraph with a forced closing tag holding the content.
    final org.apache.ecs.html.P e = paragraph();
    e.addElement(content);
    return e;
  }

  public static final org.apache.ecs.html.P textParagraph(String content) {
    return paragraphOf(new StringElement(content));
  }

  public static final Input hiddenInput(String name, String value) {
    // The type comes from a pool string, with the name and value given as they are.
    return new Input(decodeString(4733, 15858), name, value);
  }

  public static void setTokenMask(int[] tokenMask) {
    // Stores the caller's array itself, not a copy, in a static field shared by all instances and
    // threads.
    HtmlFactory.tokenMask = tokenMask;
  }

  private static int[] tokenMask;
}
