/*
 * Lists the script modules a page may load, pairing each constant with a fixed path and a flag
 * telling whether the script's texts come from the user's bundle. Every path lies under
 * /js/jquery/. Both values are set once, when the constant is created, and are read back only
 * through the two getters, so the constants never change.
 */
package com.lorlator.util;

/**
 * The script modules a page can load, each a file under the document root.
 * Some of them read their texts from the user's bundle: these are written
 * with the bundle in front of them.
 */
public enum JSModule
{
	/**
	 * Each path follows one pattern: /js/jquery/ and then the constant's name in lower case, with
	 * hyphens for underscores. The second argument is the bundle flag.
	 */
	ACCESSIBILITY("/js/jquery/accessibility.js", false),
	AJAXQ("/js/jquery/ajaxq.js", false),
	AJAX_UPLOAD("/js/jquery/ajax-upload.js", false),
	ALTERNATE_ROWS("/js/jquery/alternate-rows.js", false),
	AREA_SELECTOR("/js/jquery/area-selector.js", false),
	BACKUP("/js/jquery/backup.js", false),
	BASE("/js/jquery/base.js", false),
	CONDENSE("/js/jquery/condense.js", false),
	CONDITIONIZR("/js/jquery/conditionizr.js", false),
	CONTEXTMENU("/js/jquery/contextmenu.js", false),
	CUSTOMIZE_COLUMNS("/js/jquery/customize-columns.js", false),
	D3("/js/jquery/d3.js", false),
	DATATABLES("/js/jquery/datatables.js", false),
	DATATABLES_SORT("/js/jquery/datatables-sort.js", false),
	DYNATREE("/js/jquery/dynatree.js", false),
	/**
	 * Six constants set the flag: this one, JMESSAGE, JMESSAGEONLY, MESSAGE_BAR, NETD_CALENDAR and
	 * VALIDATION_MESSAGE. A new module that reads texts from the bundle needs true here as well.
	 */
	ESIGN("/js/jquery/esign.js", true),
	FINE_UPLOAD("/js/jquery/fine-upload.js", false),
	FLEXBOX("/js/jquery/flexbox.js", false),
	FORM("/js/jquery/form.js", false),
	FUSION_CHART("/js/jquery/fusion-chart.js", false),
	HYPHENATOR("/js/jquery/hyphenator.js", false),
	INLINE_EDIT("/js/jquery/inline-edit.js", false),
	JCROP("/js/jquery/jcrop.js", false),
	JMESSAGE("/js/jquery/jmessage.js", true),
	JMESSAGEONLY("/js/jquery/jmessageonly.js", true),
	JORGCHART("/js/jquery/jorgchart.js", false),
	JQPLOT("/js/jquery/jqplot.js", false),
	JQPLOT_BAR("/js/jquery/jqplot-bar.js", false),
	JQPLOT_CANVASAXISLABELRENDER("/js/jquery/jqplot-canvasaxislabelrender.js", false),
	JQPLOT_CANVASAXISTICKRENDER("/js/jquery/jqplot-canvasaxistickrender.js", false),
	JQPLOT_CANVASTEXTRENDER("/js/jquery/jqplot-canvastextrender.js", false),
	JQPLOT_CATEGORYAXISRENDER("/js/jquery/jqplot-categoryaxisrender.js", false),
	JQPLOT_CURSOR("/js/jquery/jqplot-cursor.js", false),
	JQPLOT_DONUT("/js/jquery/jqplot-donut.js", false),
	JQPLOT_EXCANVAS("/js/jquery/jqplot-excanvas.js", false),
	JQPLOT_HIGHLIGHTER("/js/jquery/jqplot-highlighter.js", false),
	JQPLOT_POINTLABEL("/js/jquery/jqplot-pointlabel.js", false),
	JQUERY_BAR_RATING("/js/jquery/jquery-bar-rating.js", false),
	JQUERY_INIT("/js/jquery/jquery-init.js", false),
	JQUERY_MIGRATE("/js/jquery/jquery-migrate.js", false),
	JUST_ANOTHER_TOOLTIP("/js/jquery/just-another-tooltip.js", false),
	KEYBOARD_SORTABLE("/js/jquery/keyboard-sortable.js", false),
	MESSAGE_BAR("/js/jquery/message-bar.js", true),
	MOMENT("/js/jquery/moment.js", false),
	NETD_CALENDAR("/js/jquery/netd-calendar.js", true),
	NETD_COMPONENT("/js/jquery/netd-component.js", false),
	PROGRESS_BAR("/js/jquery/progress-bar.js", false),
	SIMPLE_PROGRESS_BAR("/js/jquery/simple-progress-bar.js", false),
	SPINNER("/js/jquery/spinner.js", false),
	STICKY_SIDEBAR("/js/jquery/sticky-sidebar.js", false),
	TIME_PICKER("/js/jquery/time-picker.js", false),
	TOKENINPUT("/js/jquery/tokeninput.js", false),
	UI("/js/jquery/ui.js", false),
	VALIDATION("/js/jquery/validation.js", false),
	VALIDATION_MESSAGE("/js/jquery/validation-message.js", true),
	VALIDATION_RULES("/js/jquery/validation-rules.js", false),
	VIDEOJS("/js/jquery/videojs.js", false),
	/**
	 * The semicolon ends the list of constants; the fields and the constructor must come after it.
	 */
	VIDEOJS_IE8("/js/jquery/videojs-ie8.js", false);

	/**
	 * Stored as given, with no check for null or for a leading slash.
	 */
	private final String uri;
	private final boolean needBundle;

	/**
	 * Enum constructors are implicitly private, so only the constants above are ever created.
	 */
	JSModule(String uri, boolean needBundle)
	{
		this.uri = uri;
		this.needBundle = needBundle;
	}

	/** The path of the script, relative to the document root. */
	public String getUri()
	{
		return uri;
	}

	/** Whether the script needs the texts of the user's bundle. */
	public boolean isNeedBundle()
	{
		return needBundle;
	}
}
