package com.lorlator.view.component.panel;

import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;

/**
 * A panel of form elements, one after another, ended before it is written to the page; an ended
 * panel that is closed shows folded.
 */
public class Panel {

	private final Div div;
	private boolean ended;

	private Panel(String name) {
		this.div = new Div();
		div.setID(name);
	}

	public static Panel create(String name, String baseUrl, ResourceBundle bundle) {
		return new Panel(name);
	}

	public Panel add(Element element) {
		div.addElement(element);
		return this;
	}

	public Panel addBreak() {
		div.addElement(new BR());
		return this;
	}

	public void end(boolean closed) {
		if (closed) {
			// Only a closed panel gets a class; end(false) leaves the class as it was.
			div.setClass("closed");
		}
		ended = true;
	}

	/** The panel's element; an unended panel is ended open. */
	public Element generate() {
		// An unended panel is ended open here, so a panel shows folded only when end(true) is
		// called first.
		if (!ended) {
			end(false);
		}
		return div;
	}
}
