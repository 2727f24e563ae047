package com.lorlator.util;

import org.apache.ecs.Element;
import org.apache.ecs.html.Link;

/**
 * The style sheets that go with the script modules of {@link JQuery}.
 */
public enum CSSModule
{
	AREA_SELECTOR("/css/jquery/area-selector.css"),
	CONDENSE("/css/jquery/condense.css"),
	CONTEXTMENU("/css/jquery/contextmenu.css"),
	CUSTOMIZE_COLUMNS("/css/jquery/customize-columns.css"),
	DATATABLES("/css/jquery/datatables.css"),
	DYNATREE("/css/jquery/dynatree.css"),
	FLEXBOX("/css/jquery/flexbox.css"),
	JCROP("/css/jquery/jcrop.css"),
	JORGCHART("/css/jquery/jorgchart.css"),
	JQPLOT("/css/jquery/jqplot.css"),
	JQUERY_BAR_RATING("/css/jquery/jquery-bar-rating.css"),
	MESSAGE_BAR("/css/jquery/message-bar.css"),
	TIME_PICKER("/css/jquery/time-picker.css"),
	TOKENINPUT("/css/jquery/tokeninput.css"),
	VIDEOJS("/css/jquery/videojs.css");

	private final String uri;

	CSSModule(String uri)
	{
		this.uri = uri;
	}

	/** The path of the style sheet, relative to the document root. */
	public String getUri()
	{
		return uri;
	}

	/** The link element that loads the style sheet. */
	public Element getElement(String contextPath)
	{
		// contextPath is joined as is and every uri begins with a slash, so contextPath must not
		// end in one: "/app" gives "/app/css/jquery/datatables.css".
		return new Link().setRel("stylesheet").setType("text/css").setHref(contextPath + uri);
	}
}
