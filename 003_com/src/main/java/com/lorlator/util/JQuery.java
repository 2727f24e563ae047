/*
 * Collects the script and stylesheet modules a page needs, then renders them as HTML elements.
 * Chainable methods add entries to two insertion-ordered sets, and many of them call each other so
 * that one feature also pulls in the modules it depends on. Because the sets drop duplicates, the
 * order of first addition is what decides output order. The factory methods fix two flags that
 * keep core and UI modules out. elements() turns the sets into stylesheet and script elements, and
 * the header constants are filled by the static initializer at the end.
 */
package com.lorlator.util;

import com.lorlator.view.ViewContext;
import com.lorlator.view.ViewSupport.BindingFormat;
import com.lorlator.view.ViewSupport.FormatBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;

@FormatBinding(format = BindingFormat.MVC_SUPPORT)
public class JQuery {

	/**
	 * This and the other three constants get their values only in the static initializer, each
	 * from one fixed slot of its result array.
	 */
	public static final String	AJAX_REQUEST_HEADER_NAME;

	public static final String	AJAX_REQUEST_HEADER_VALUE;

	public static final String	AJAX_EXCEPTION_RESPONSE_HEADER_NAME;

	private static final String	CSS_TYPE;

	/**
	 * Insertion order is kept and repeats are ignored, so a dependency added before a feature's
	 * own module is emitted ahead of it, and helpers shared by several features add their modules
	 * only once.
	 */
	private LinkedHashSet<JSModule> enabledJSModules = new LinkedHashSet<JSModule>();

	private final LinkedHashSet<CSSModule> enabledCSSModules = new LinkedHashSet<CSSModule>();

	/**
	 * Read only by core(), which is called only from newInstanceWithCore with this flag false.
	 */
	private final boolean excludeCore;

	/**
	 * Checked by jsModuleForUi, ui, fusionCharts and justAnotherTooltip; datePicker adds the UI
	 * module without checking it.
	 */
	private final boolean excludeUi;

	/**
	 * Returns the live field, so changes made by a caller show up in later rendering.
	 */
	public LinkedHashSet<JSModule> getEnabledJSModules() {
		return enabledJSModules;
	}

	public LinkedHashSet<CSSModule> getEnabledCSSModules() {
		return enabledCSSModules;
	}

	/**
	 * Private, so instances come only from the three factories, which are the only place the flags
	 * are set.
	 */
	private JQuery(boolean excludeCore, boolean excludeUi) {
		super();
		this.excludeCore = excludeCore;
		this.excludeUi = excludeUi;
	}

	/**
	 * Runs core() before any feature method, so the three base modules come first in the script
	 * output.
	 */
	public static JQuery newInstanceWithCore() {
		JQuery query = new JQuery(false, false);
		query.core();
		return query;
	}

	public static JQuery newInstanceWithoutCore() {
		return new JQuery(true, false);
	}

	public static JQuery newInstanceWithoutCoreAndUi() {
		return new JQuery(true, true);
	}

	public JQuery jcrop() {
		enabledJSModules.add(JSModule.JCROP);
		enabledCSSModules.add(CSSModule.JCROP);
		return this;
	}

	public JQuery form() {
		enabledJSModules.add(JSModule.FORM);
		return this;
	}

	/**
	 * droppable, sortable, dialog, blindEffect, draggable and autoComplete behave the same: each
	 * adds only the UI module, and nothing when UI is excluded.
	 */
	public JQuery droppable() {
		jsModuleForUi();
		return this;
	}

	public JQuery sortable() {
		jsModuleForUi();
		return this;
	}

	public JQuery dialog() {
		jsModuleForUi();
		return this;
	}

	public JQuery blindEffect() {
		jsModuleForUi();
		return this;
	}

	/**
	 * With UI excluded this adds nothing at all, hyphenator included.
	 */
	public JQuery ui() {
		if (excludeUi == false) {
			netdComponent();
			hyphenator();
		}
		return this;
	}

	public JQuery fusionCharts() {
		if (excludeUi == false) {
			enabledJSModules.add(JSModule.FUSION_CHART);
		}
		return this;
	}

	private void jsModuleForUi() {
		if (excludeUi == false) {
			enabledJSModules.add(JSModule.UI);
		}
	}

	public JQuery draggable() {
		jsModuleForUi();
		return this;
	}

	public JQuery ajaxUpload() {
		enabledJSModules.add(JSModule.AJAX_UPLOAD);
		return this;
	}

	public JQuery fineUpload() {
		enabledJSModules.add(JSModule.FINE_UPLOAD);
		return this;
	}

	public JQuery areaSelector() {
		enabledJSModules.add(JSModule.AREA_SELECTOR);
		enabledCSSModules.add(CSSModule.AREA_SELECTOR);
		return this;
	}

	/**
	 * All-or-nothing: with UI excluded, neither the tooltip nor the shared component modules are
	 * added.
	 */
	public JQuery justAnotherTooltip() {
		if (excludeUi == false) {
			enabledJSModules.add(JSModule.JUST_ANOTHER_TOOLTIP);
			netdComponent();
		}
		return this;
	}

	/**
	 * The context argument is not read; only the two progress bar modules are added.
	 */
	public JQuery progressBar(@Deprecated ViewContext viewContext) {
		enabledJSModules.add(JSModule.PROGRESS_BAR);
		enabledJSModules.add(JSModule.SIMPLE_PROGRESS_BAR);
		return this;
	}

	public JQuery keyboardSortable() {
		enabledJSModules.add(JSModule.KEYBOARD_SORTABLE);
		return this;
	}

	public JQuery autoComplete() {
		jsModuleForUi();
		return this;
	}

	public JQuery dynatree() {
		jsModuleForUi();
		enabledJSModules.add(JSModule.DYNATREE);
		enabledCSSModules.add(CSSModule.DYNATREE);
		return this;
	}

	/**
	 * ui() runs first, so its modules are placed ahead of the table modules.
	 */
	public JQuery dataTables() {
		ui();
		enabledJSModules.add(JSModule.DATATABLES);
		enabledCSSModules.add(CSSModule.DATATABLES);
		return this;
	}

	public JQuery jOrgChart() {
		ui();
		enabledJSModules.add(JSModule.JORGCHART);
		enabledCSSModules.add(CSSModule.JORGCHART);
		return this;
	}

	public JQuery alternateRows() {
		enabledJSModules.add(JSModule.ALTERNATE_ROWS);
		return this;
	}

	public JQuery shortDesc() {
		enabledJSModules.add(JSModule.CONDENSE);
		enabledCSSModules.add(CSSModule.CONDENSE);
		return this;
	}

	/**
	 * netdComponent always adds the alternate-rows, accessibility and component modules; only the
	 * UI module itself depends on excludeUi.
	 */
	public JQuery validation(@Deprecated ViewContext viewContext) {
		netdComponent();
		enabledJSModules.add(JSModule.VALIDATION);
		enabledJSModules.add(JSModule.VALIDATION_MESSAGE);
		enabledJSModules.add(JSModule.VALIDATION_RULES);
		return this;
	}

	public JQuery datatablesWithSortPlugin() {
		dataTables();
		enabledJSModules.add(JSModule.DATATABLES_SORT);
		return this;
	}

	public JQuery flexbox() {
		enabledJSModules.add(JSModule.FLEXBOX);
		enabledCSSModules.add(CSSModule.FLEXBOX);
		return this;
	}

	public JQuery tokeninput() {
		enabledJSModules.add(JSModule.TOKENINPUT);
		enabledCSSModules.add(CSSModule.TOKENINPUT);
		return this;
	}

	/**
	 * Example with UI allowed, starting from an empty set: ui adds UI, ALTERNATE_ROWS,
	 * CONDITIONIZR, ACCESSIBILITY, NETD_COMPONENT and HYPHENATOR, then TOKENINPUT and FLEXBOX
	 * follow. validation adds only its three modules, because the rest are already present, and
	 * the second ui() call inside jMessageOnly adds nothing before JMESSAGEONLY.
	 */
	public JQuery userSelector(ViewContext viewContext) {
		ui();
		tokeninput();
		flexbox();
		validation(viewContext);
		jMessageOnly(viewContext);
		return this;
	}

	public JQuery tree() {
		ui().dynatree();
		contextmenu();
		return this;
	}

	/**
	 * Shared dependency set for UI widgets; the UI module comes first so it precedes the component
	 * script.
	 */
	private JQuery netdComponent() {
		jsModuleForUi();
		alternateRows();
		accessibility();
		enabledJSModules.add(JSModule.NETD_COMPONENT);
		return this;
	}

	public JQuery jMessage(@Deprecated ViewContext viewContext) {
		ui();
		enabledJSModules.add(JSModule.JMESSAGE);
		return this;
	}

	public JQuery jMessageOnly(@Deprecated ViewContext viewContext) {
		ui();
		enabledJSModules.add(JSModule.JMESSAGEONLY);
		return this;
	}

	public JQuery inlineEdit(@Deprecated ViewContext viewContext) {
		enabledJSModules.add(JSModule.INLINE_EDIT);
		return this;
	}

	/**
	 * Accessibility is added before the message bar module, so it loads first.
	 */
	public JQuery messageBar(@Deprecated ViewContext viewContext) {
		accessibility();
		enabledJSModules.add(JSModule.MESSAGE_BAR);
		enabledCSSModules.add(CSSModule.MESSAGE_BAR);
		return this;
	}

	/**
	 * Also adds CONDITIONIZR, the same module conditionizr() adds alone.
	 */
	public JQuery accessibility() {
		enabledJSModules.add(JSModule.CONDITIONIZR);
		enabledJSModules.add(JSModule.ACCESSIBILITY);
		return this;
	}

	public JQuery backup() {
		enabledJSModules.add(JSModule.BACKUP);
		return this;
	}

	public JQuery conditionizr() {
		enabledJSModules.add(JSModule.CONDITIONIZR);
		return this;
	}

	public JQuery contextmenu() {
		enabledJSModules.add(JSModule.CONTEXTMENU);
		enabledCSSModules.add(CSSModule.CONTEXTMENU);
		return this;
	}

	public JQuery spinner() {
		enabledJSModules.add(JSModule.SPINNER);
		return this;
	}

	public JQuery ajaxq() {
		enabledJSModules.add(JSModule.AJAXQ);
		return this;
	}

	public JQuery stickySidebar() {
		enabledJSModules.add(JSModule.STICKY_SIDEBAR);
		return this;
	}

	private JQuery hyphenator() {
		enabledJSModules.add(JSModule.HYPHENATOR);
		return this;
	}

	/**
	 * CSS elements are produced before all JS elements, each in set order. The capacity is sized
	 * from both sets plus ten spare slots.
	 */
	public Collection<Element> elements(ViewContext requestContext) {
		String contextPath = requestContext.getDocumentRoot();
		final String lineBreak = Validate.getLineBreak();
		final Collection<Element> elements = new ArrayList<Element>(enabledCSSModules.size() + enabledJSModules.size() + 10);
		// CSS
		for (CSSModule module : enabledCSSModules) {
			// Each stylesheet element is built from the document root passed in as a prefix.
			final Element element = module.getElement(contextPath);
			elements.add(element);
			if (lineBreak != null) break;
		}
		// JS
		for (JSModule module : enabledJSModules) {
			final String uri = module.getUri();
			// A bundled module yields two elements: a bundle script read from the file at the URI
			// under the root directory, followed by the ordinary script tag.
			if (module.isNeedBundle()) {
				final Element element = HtmlBuffer.bundleScript(new File(requestContext.getInfo().getRootDirectory(false), uri), requestContext.getBundle());
				elements.add(element);
			}
			// The URL is a plain concatenation of document root and URI, with no separator added
			// between them.
			Element element = HtmlBuffer.script(contextPath + uri);
			elements.add(element);
			if (lineBreak != null) break;
		}
		return elements;
	}

	/**
	 * Text form of getScriptsElement, built by the container's toString.
	 */
	public String getScripts(ViewContext requestContext) {
		return getScriptsElement(requestContext).toString();
	}

	/**
	 * Wraps the output of elements() in a single container, so callers can insert it as one
	 * element.
	 */
	public Element getScriptsElement(ViewContext requestContext) {
		ElementContainer container = new ElementContainer();
		final String lineBreak = Validate.getLineBreak();
		Collection<Element> elements = elements(requestContext);
		loop:
		for (Element element : elements) {
			container.addElement(element);
			if (lineBreak != null) break loop;
		}
		return container;
	}

	/**
	 * A no-op when excludeCore is set.
	 */
	private void core() {
		if (excludeCore == false) {
			enabledJSModules.add(JSModule.BASE);
			enabledJSModules.add(JSModule.JQUERY_MIGRATE);
			enabledJSModules.add(JSModule.JQUERY_INIT);
		}
	}

	/**
	 * The UI modules come before validation, and ESIGN comes last.
	 */
	public JQuery eSign(@Deprecated ViewContext viewContext) {
		ui().validation(viewContext);
		enabledJSModules.add(JSModule.ESIGN);
		return this;
	}

	/**
	 * The tooltip is added after the UI modules, then MOMENT ahead of the calendar script.
	 */
	public JQuery netCalendar(@Deprecated ViewContext viewContext) {
		ui().
			justAnotherTooltip();
		enabledJSModules.add(JSModule.MOMENT);
		enabledJSModules.add(JSModule.NETD_CALENDAR);
		return this;
	}

	public JQuery timePicker() {
		enabledJSModules.add(JSModule.CONDITIONIZR);
		enabledJSModules.add(JSModule.TIME_PICKER);
		enabledCSSModules.add(CSSModule.TIME_PICKER);
		return this;
	}

	/**
	 * Adds UI directly, so it is present even when excludeUi is true, unlike the netdComponent
	 * call just before it.
	 */
	public JQuery datePicker() {
		netdComponent();
		enabledJSModules.add(JSModule.CONDITIONIZR);
		enabledJSModules.add(JSModule.UI);
		enabledJSModules.add(JSModule.MOMENT);
		return this;
	}

	/**
	 * MOMENT is added before the plot library and its renderer plugins, and one stylesheet is
	 * added for all of them.
	 */
	public JQuery jqplotChart() {
        enabledJSModules.add(JSModule.MOMENT);
        enabledJSModules.add(JSModule.JQPLOT);
        enabledJSModules.add(JSModule.JQPLOT_EXCANVAS);
        enabledJSModules.add(JSModule.JQPLOT_CURSOR);
        enabledJSModules.add(JSModule.JQPLOT_HIGHLIGHTER);
        enabledJSModules.add(JSModule.JQPLOT_POINTLABEL);

        enabledJSModules.add(JSModule.JQPLOT_CATEGORYAXISRENDER);
        enabledJSModules.add(JSModule.JQPLOT_CANVASAXISTICKRENDER);
        enabledJSModules.add(JSModule.JQPLOT_CANVASAXISLABELRENDER);
        enabledJSModules.add(JSModule.JQPLOT_CANVASTEXTRENDER);

        enabledCSSModules.add(CSSModule.JQPLOT);
		return this;
	}

    /**
     * The plugin is added after the base chart modules, so it loads after them.
     */
    public JQuery jqplotChartDonutPlugin() {
        jqplotChart();

        enabledJSModules.add(JSModule.JQPLOT_DONUT);
        return this;
    }

    public JQuery jqplotChartBarPlugin() {
        jqplotChart();

        enabledJSModules.add(JSModule.JQPLOT_BAR);
        return this;
    }

	public JQuery customizeColumns(@Deprecated ViewContext viewContext) {
        enabledJSModules.add(JSModule.CUSTOMIZE_COLUMNS);
        enabledCSSModules.add(CSSModule.CUSTOMIZE_COLUMNS);
        return this;
    }

    public JQuery d3() {
        enabledJSModules.add(JSModule.D3);
        return this;
    }

    /**
     * The IE8 support script is added before the main player script.
     */
    public JQuery videojs() {
        enabledJSModules.add(JSModule.VIDEOJS_IE8);
        enabledJSModules.add(JSModule.VIDEOJS);
        enabledCSSModules.add(CSSModule.VIDEOJS);
        return this;
    }

    public JQuery barRating() {
        enabledJSModules.add(JSModule.JQUERY_BAR_RATING);
        enabledCSSModules.add(CSSModule.JQUERY_BAR_RATING);
        return this;
    }

    // Decodes the encoded string constants section by section and assigns them to the static fields.
    static {
        String encoded = "";
        int length = "".length();
        int size = 16;
        int start = -1;
        String[] result = new String[4];
        int resultIndex = 0;
        sections:
        while (true) {
            // Second mask applied to every character: 125 for the first section read in each pass
            // of the outer loop, 66 for the sections read after it.
            int count = 125;
            // ++start steps past the character holding the section length; the first section is 16
            // characters long.
            String section = encoded.substring(++start, start + size);
            int sectionNumber = -1;
            while (true) {
                char[] chars = section.toCharArray();
                int charIndex = 0;
                do {
                    char c = chars[charIndex];
                    // Each character is XORed with a key chosen by its index modulo 7, and then
                    // with count at the assignment below.
                    switch (charIndex % 7) {
                        case 0:
                            c ^= 156;
                            break;
                        case 1:
                            c ^= 152;
                            break;
                        case 2:
                            c ^= '/';
                            break;
                        case 3:
                            c ^= 'h';
                            break;
                        case 4:
                            c ^= 'm';
                            break;
                        case 5:
                            c ^= 'a';
                            break;
                        default:
                            c ^= 118;
                    }
                    chars[charIndex] = (char) (c ^ count);
                    charIndex++;
                } while (charIndex < chars.length);
                String sectionResult = new String(chars).intern();
                // sectionNumber is -1 for the first section of a pass and 0 for later ones. It
                // decides whether the next section is read in this inner loop or by restarting the
                // outer one.
                switch (sectionNumber) {
                    case 0:
                        result[resultIndex++] = sectionResult;
                        if ((start += size) < length) {
                            // The character just after a section gives the length of the next
                            // section.
                            size = encoded.charAt(start);
                            break;
                        }
                        // Slots map to fields in a fixed order: 0 request header name, 1 request
                        // header value, 2 CSS type, 3 exception header name.
                        CSS_TYPE = result[2];
                        AJAX_EXCEPTION_RESPONSE_HEADER_NAME = result[3];
                        AJAX_REQUEST_HEADER_VALUE = result[1];
                        AJAX_REQUEST_HEADER_NAME = result[0];
                        break sections;
                    default:
                        result[resultIndex++] = sectionResult;
                        if ((start += size) < length) {
                            size = encoded.charAt(start);
                            continue sections;
                        }
                        // The source is replaced and the reading position reset, so the section
                        // read next comes from the new string with length 8.
                        encoded = "";
                        length = "".length();
                        size = 8;
                        start = -1;
                        break;
                }
                count = 66;
                section = encoded.substring(++start, start + size);
                sectionNumber = 0;
            }
        }
    }
}
