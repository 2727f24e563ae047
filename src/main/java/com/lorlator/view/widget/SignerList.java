package com.lorlator.view.widget;

import com.lorlator.view.ViewContext;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Span;

/**
 * The languages a certificate may be signed in, each with its title, checked where chosen.
 */
public class SignerList {

	private final Map<String, String> titles;
	private final Collection<String> selected;
	private final String id;
	private final String name;

	/**
	 * @param context the page it is written on
	 * @param titles the titles by language tag
	 * @param selected the tags chosen
	 */
	public SignerList(ViewContext context, Map<String, String> titles, Collection<String> selected, String id, String name) {
		this.titles = titles;
		this.selected = selected;
		this.id = id;
		this.name = name;
	}

	public Element render() {
		final Span list = new Span();
		list.setID(id);
		// Boxes follow the map's iteration order and all share the given name.
		for (Map.Entry<String, String> entry : titles.entrySet()) {
			final Input box = new Input(Input.CHECKBOX, name, entry.getKey());
			// A null selected collection checks nothing.
			box.setChecked(selected != null && selected.contains(entry.getKey()));
			final Label label = new Label();
			// The box sits inside its label, so clicking the title toggles it; a null title shows
			// the tag.
			label.addElement(box).addElement(StringEscapeUtils.escapeHtml4(entry.getValue() == null ? entry.getKey() : entry.getValue()));
			list.addElement(label);
		}
		return list;
	}
}
