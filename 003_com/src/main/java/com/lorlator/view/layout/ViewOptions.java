/*
 * Holds the construction options of a view as public fields, filled once by a single constructor;
 * ViewFactory builds one and hands it to each view class. Parameter names and field names do not
 * line up, so the mapping is purely positional: the exception parameter becomes strict, rowStyle
 * becomes cached, buttons becomes sortable, and includeHeader becomes saved. Only languages is
 * final; every other field can be changed after construction.
 */
package com.lorlator.view.layout;

import com.lorlator.appl.attributes.AttributeCategory;
import com.lorlator.appl.attributes.PageLookup;
import com.lorlator.appl.language.SystemLanguage;

import java.util.Collection;
import java.util.List;

public class ViewOptions {

	public ViewOptions(String name, boolean visible, AttributeCategory type,
			boolean secure, boolean seamless, boolean isForm,
			int classId, int lengthD, float lengthX, float lengthY,
			int maxRows, int position, String story, boolean enabled,
			int flags, PageLookup data, List<String> itemTypeId,
			String headerTitle, String footerTitle,
			List<String> iTPFId,
			Collection<SystemLanguage> columnLabel,
			String urlreference,
			boolean includeHeader,
			boolean includeFooter,
			String expressionString,
			boolean buttons,
			boolean rowStyle, boolean exception,
			PageLookup parent2) {
		
		this.title = name;
		this.visible =  visible;
		this.status = type;
		this.readOnly = secure;
		this.showHeader = seamless;
		this.compact = isForm;
		this.kind = classId;
		// The maxRows field takes the lengthD parameter, while the parameter named maxRows goes to
		// minWidth below.
		this.maxRows = lengthD;
		this.scaleX = lengthX;
		this.scaleY = lengthY;
		// Here maxRows is the constructor parameter, which shadows the field.
		this.minWidth = maxRows;
		this.minHeight = position;
		this.caption = story;
		this.enabled = enabled;
		this.priority = flags;
		this.owner = data;
		this.tags = itemTypeId;
		this.header = headerTitle;
		this.footer = footerTitle;
		this.labels = iTPFId;
		this.languages = columnLabel;
		this.tooltip = urlreference;
		this.saved = includeHeader;
		this.locked = includeFooter;
		this.path = expressionString;
		this.sortable =  buttons;
		this.cached =  rowStyle;
		// From ViewFactory this slot carries the opener flag, not an exception setting.
		this.strict =  exception;
		this.parent = parent2;
	}

	public String title;
	public boolean visible;
	public AttributeCategory status;
	public boolean readOnly;
	public boolean showHeader;
	public boolean compact;
	public int kind;
	public int maxRows;
	public float scaleX;
	public float scaleY;
	public int minWidth;
	public int minHeight;
	public String caption;
	public boolean enabled;
	public int priority;
	public PageLookup owner;
	public List<String> tags;
	public String header;
	public String footer;
	public List<String> labels;
	/**
	 * The only final field, so it is fixed at construction; any holder may reassign every other
	 * field.
	 */
	public final Collection<SystemLanguage> languages;
	public String tooltip;
	public boolean saved;
	public String path;
	public boolean sortable;
	public boolean cached;
	public boolean strict;
	public boolean locked;
	public PageLookup parent;
}
